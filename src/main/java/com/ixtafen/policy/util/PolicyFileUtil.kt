package com.ixtafen.policy.util

import android.content.Context
import androidx.annotation.RawRes

object PolicyFileUtil {

    /** The raw resource as UTF-8 text, or null when it can't be read. */
    fun readRawFile(context: Context, @RawRes id: Int): String? = try {
        // use closes the stream even when reading throws. Any exception gives null.
        context.resources.openRawResource(id).bufferedReader(Charsets.UTF_8).use { it.readText() }
    } catch (e: Exception) {
        null
    }
}

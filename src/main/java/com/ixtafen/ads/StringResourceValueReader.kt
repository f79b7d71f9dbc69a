package com.ixtafen.ads

import android.content.Context

/** Reads the app's string resources by name. */
class StringResourceValueReader(context: Context) {
    private val resources = context.resources
    private val packageName = context.packageName

    /** The string named [name], or null when the app has none. */
    fun getString(name: String): String? {
        // 0 means the package has no string of that name.
        val id = resources.getIdentifier(name, "string", packageName)
        return if (id == 0) null else resources.getString(id)
    }
}

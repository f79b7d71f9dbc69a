/*
 * Reads the app's display label and sends the user to a store listing, trying the market: scheme
 * first.
 */
package com.zaldelia.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

object PackageUtils {
    /** The application's label. */
    @JvmStatic
    fun getAppName(context: Context): String =
        context.applicationInfo.loadLabel(context.packageManager).toString()

    /** Opens the store page of [packageName]: the store app, else its web page. */
    @JvmStatic
    fun rateGoogleStore(context: Context, packageName: String) {
        // NEW_TASK lets a non-activity context start it; if no app handles market:, the catch
        // retries with the web URL, whose own failure is not caught.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}

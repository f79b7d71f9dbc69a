/*
 * Shares a local file and/or text through an ACTION_SEND chooser, optionally narrowed to one
 * installed app. Each shareTo checks that the app is installed, sets the MIME type from the file
 * extension (or text/plain for text only), and attaches the file as a stream Uri and the text as
 * EXTRA_TEXT. It then opens a chooser limited to the first resolved activity whose package or
 * class name contains pkg, or an open chooser when pkg is empty. Exceptions while building or
 * starting the share yield false.
 */
package com.zaldelia.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import androidx.core.content.FileProvider
import java.io.File

object ShareUtil {

    val MOST = ""
    /**
     * Package names meant as pkg for shareTo, matched by substring against resolved activities.
     */
    val FACEBOOK = "com.facebook.katana"
    val INS = "com.instagram.android"
    val TWITTER = "com.twitter.android"
    val TIKTOK = "com.zhiliaoapp.musically"

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, which
     * maps to false.
     */
    private fun isExistPk(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getApplicationInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    @SuppressLint("DefaultLocale")
    fun shareTo(
        context: Context,
        fileProvider: String,
        pkg: String,
        title: String,
        path: String?,
        text: String?,
    ): Boolean {
        // An empty pkg skips the install check; a non-empty pkg that is not installed returns
        // false before any intent is built.
        if (TextUtils.isEmpty(pkg) || isExistPk(context, pkg)) {
            try {
                val intent = Intent(Intent.ACTION_SEND)
                if (!TextUtils.isEmpty(path)) {
                    // Extensions match case-insensitively: "clip.MP4" gives video/mp4, while an
                    // unlisted one such as ".gif" leaves the type unset.
                    if (path!!.endsWith(".jpg", true) || path.endsWith(
                            ".png", true
                        ) || path.endsWith(".jpeg", true) || path.endsWith(".webp", true)
                    ) {
                        intent.type = "image/*"
                    } else if (path.endsWith(".mp4", true)) {
                        intent.type = "video/mp4"
                    }
                } else if (!TextUtils.isEmpty(text)) {
                    // text/plain is used only when there is no path; with both, the file's type
                    // wins and the text rides along as an extra.
                    intent.type = "text/plain"
                }
                if (!TextUtils.isEmpty(path)) {
                    // getUriForFile throws if the authority has no provider or the file lies
                    // outside its configured paths; the catch turns that into false.
                    val uri = FileProvider.getUriForFile(context, fileProvider, File(path!!))
                    // The read grant lets the receiving app open the content Uri. NEW_TASK on the
                    // chooser lets a non-Activity context start it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.putExtra(Intent.EXTRA_STREAM, uri)
                }
                if (!TextUtils.isEmpty(text)) {
                    intent.putExtra(Intent.EXTRA_TEXT, text)
                }
                val pm = context.packageManager
                if (!TextUtils.isEmpty(pkg)) {
                    val infos = pm.queryIntentActivities(intent, 0)
                    if (!infos.isEmpty()) {
                        var matched = false
                        // The activity's package and class names are lowercased and tested for
                        // containing pkg as given, so "com.a.b" also matches a package
                        // "com.a.b.lite"; the first hit wins.
                        infos.toEach {
                            if (it.activityInfo.packageName.lowercase()
                                    .contains(pkg) || it.activityInfo.name.lowercase()
                                    .contains(pkg)
                            ) {
                                intent.setPackage(it.activityInfo.packageName)
                                matched = true
                                context.startActivity(Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                                // toEach is inline, so this return leaves shareTo itself and stops
                                // the loop.
                                return true
                            }
                            false
                        }
                        // Reached only when no activity matched, so this yields false.
                        return matched
                    } else {
                        // No activity on the device resolves the intent, so nothing is started.
                        return false
                    }
                }
                // Empty pkg: the chooser lists every app that handles the intent.
                context.startActivity(Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                return true
            } catch (e: java.lang.Exception) {
            }
        }
        return false
    }

    /**
     * Same flow as the overload above; isOutPath picks how the file Uri is built.
     */
    @SuppressLint("DefaultLocale")
    fun shareTo(
        context: Context,
        fileProvider: String?,
        pkg: String,
        title: String,
        path: String?,
        text: String?,
        isOutPath : Boolean
    ): Boolean {
        if (TextUtils.isEmpty(pkg) || isExistPk(context, pkg)) {
            try {
                val intent = Intent(Intent.ACTION_SEND)
                if (!TextUtils.isEmpty(path)) {
                    if (path!!.endsWith(".jpg", true) || path.endsWith(
                            ".png", true
                        ) || path.endsWith(".jpeg", true) || path.endsWith(".webp", true)
                    ) {
                        intent.type = "image/*"
                    } else if (path.endsWith(".mp4", true)) {
                        intent.type = "video/mp4"
                    }
                } else if (!TextUtils.isEmpty(text)) {
                    intent.type = "text/plain"
                }
                if (!TextUtils.isEmpty(path)) {
                    val file = File(path!!)
                    val uri = if (isOutPath){
                        Uri.fromFile(file)
                    }else{
                        FileProvider.getUriForFile(context, fileProvider!!, file)
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.putExtra(Intent.EXTRA_STREAM, uri)
                }
                if (!TextUtils.isEmpty(text)) {
                    intent.putExtra(Intent.EXTRA_TEXT, text)
                }
                val pm = context.packageManager
                if (!TextUtils.isEmpty(pkg)) {
                    val infos = pm.queryIntentActivities(intent, 0)
                    if (!infos.isEmpty()) {
                        var matched = false
                        infos.toEach {
                            if (it.activityInfo.packageName.lowercase()
                                    .contains(pkg) || it.activityInfo.name.lowercase()
                                    .contains(pkg)
                            ) {
                                intent.setPackage(it.activityInfo.packageName)
                                matched = true
                                context.startActivity(Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                                return true
                            }
                            false
                        }
                        return matched
                    } else {
                        return false
                    }
                }
                context.startActivity(Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                return true
            } catch (e: java.lang.Exception) {
            }
        }
        return false
    }
}

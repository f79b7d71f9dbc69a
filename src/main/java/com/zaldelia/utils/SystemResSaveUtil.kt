/*
 * Registers an already written image or video file with MediaStore so it shows in the device's
 * media collections. Each save builds ContentValues for the file, picks the external collection
 * Uri for the running SDK, inserts a row, updates that row with the same values, and broadcasts a
 * media scan. From Android Q the row points at the file through RELATIVE_PATH, and earlier through
 * the absolute DATA path. Exceptions inside each save are printed, not rethrown.
 */
package com.zaldelia.utils

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File

object SystemResSaveUtil  {

    //设置图片的存储内容值
    private fun getImageContentValues(context: Context, file: File): ContentValues {
        // The app name from PackageUtils labels the title and description.
        val appName = PackageUtils.getAppName(context)
        val values = ContentValues()
        values.put(MediaStore.Images.Media.TITLE, "$appName image")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, getRelativePath(file))
        } else {
            values.put(MediaStore.Images.Media.DATA, file.path)
        }
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        values.put(MediaStore.Images.Media.DESCRIPTION, "$appName Gaming image.")
        return values
    }

    private fun getImageExternalContentUri() : Uri{
        var insertImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // On Q and later the primary external volume is named explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            insertImageUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        }
        return insertImageUri
    }

    private fun getVideoContentValues(context: Context, file: File,createTime : Long) : ContentValues {
        val appName = PackageUtils.getAppName(context)
        val values = ContentValues()
        values.put(MediaStore.Video.Media.TITLE, "$appName Video")
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        values.put(MediaStore.Video.Media.DESCRIPTION, "$appName Gaming Video.")
        values.put(MediaStore.Video.Media.DATE_TAKEN, createTime)
        values.put(MediaStore.Video.Media.DATE_MODIFIED, createTime)
        values.put(MediaStore.Video.Media.DATE_ADDED, createTime)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Video.Media.RELATIVE_PATH, getRelativePath(file))
        } else {
            values.put(MediaStore.Video.Media.DATA, file.path)
        }
        // File.length() is 0 when the file does not exist.
        values.put(MediaStore.Video.Media.SIZE,file.length())
        return values
    }

    /**
     * Parent directory relative to the external storage root: /storage/emulated/0/DCIM/App/a.png
     * gives "DCIM/App" when the root is /storage/emulated/0.
     */
    private fun getRelativePath(file: File): String =
        file.absoluteFile.parentFile!!.relativeTo(Environment.getExternalStorageDirectory()).path

    private fun getVideoExternalContentUri() : Uri {
        var insertVideoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            insertVideoUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        }
        return insertVideoUri
    }

    fun saveLocalImg(context: Context, outPath: String){
        try {
            val file = File(outPath)
            val values = getImageContentValues(context, file)
            val insertImageUri = getImageExternalContentUri()
            // insert returns null when the provider refuses the row; update then rewrites the same
            // values on the new row.
            val imageUri = context.contentResolver.insert(insertImageUri, values)
            if (imageUri != null) {
                context.contentResolver.update(imageUri,values,null,null)
            }
            //发送媒体扫描广播
            context.sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    imageUri
                )
            )
        }catch (e:Exception){
            e.printStackTrace()
        }
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(
            File(outPath)
        )))
    }

    fun saveLocalVideo(context: Context, outPath: String){
        try {
            val file = File(outPath)
            val resolver: ContentResolver = context.contentResolver
            // One timestamp stamps DATE_TAKEN, DATE_MODIFIED and DATE_ADDED alike.
            val createTime = System.currentTimeMillis()
            val values = getVideoContentValues(context, file, createTime)
            val insertVideoUri = getVideoExternalContentUri()
            val videoUri = resolver.insert(insertVideoUri, values)
            // Unlike saveLocalImg, the content-Uri scan is sent only when insert returned a row.
            if (videoUri != null) {
                resolver.update(videoUri,values,null,null)
                context.sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        videoUri
                    )
                )
            }
        }catch (e:Exception){
            e.printStackTrace()
            // The file-path scan is a fallback sent only after an exception.
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(
                File(outPath)
            )))
        }
    }


}

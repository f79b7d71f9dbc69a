/*
 * Reports whether the device has back or front cameras and how far a saved photo is rotated. The
 * public camera checks use the camera2 CameraManager, scanning each camera id for a lens facing
 * that matches the requested constant. A private variant does the same lookup through the older
 * Camera API. readPictureDegree reads the EXIF orientation tag of an image file. ORIENTATIONS is
 * filled once, when the object initialises.
 */
package com.zaldelia.utils

import android.content.Context
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.SparseIntArray

import androidx.annotation.RequiresApi
import androidx.exifinterface.media.ExifInterface

import java.io.IOException

object CameraUtil {
    private const val CAMERA_BACK = -1
    private const val CAMERA_FONT = 1
    /**
     * Keys 0 to 3 map to 90, 0, 270 and 180. It is a public mutable SparseIntArray, so every
     * caller shares this one instance.
     */
    val ORIENTATIONS = SparseIntArray()

    init {
        ORIENTATIONS.append(0,90)
        ORIENTATIONS.append(1,0)
        ORIENTATIONS.append(2,270)
        ORIENTATIONS.append(3,180)
    }

    @Suppress("DEPRECATION")
    private fun isSupportCamera1Id(cameraId: Int): Boolean {
        // Any id other than CAMERA_BACK, including CAMERA_FONT, is treated as front-facing here.
        val type = if (cameraId == CAMERA_BACK) Camera.CameraInfo.CAMERA_FACING_BACK else Camera.CameraInfo.CAMERA_FACING_FRONT
        val info = Camera.CameraInfo()
        val cameraCount = Camera.getNumberOfCameras()
        for (i in 0 until cameraCount) {
            Camera.getCameraInfo(i, info)
            if (info.facing == type) {
                return true
            }
        }
        return false
    }

    @RequiresApi(21)
    private fun isSupportCamera2Id(context: Context, cameraId: Int): Boolean {
        val cameraSystemService = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val cameraIdList = cameraSystemService.cameraIdList
        if (cameraIdList.isNotEmpty()) {
            for (id in cameraIdList) {
                val cameraCharacteristics = cameraSystemService.getCameraCharacteristics(id)
                val facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING)
                // Only the two constants can match. Any other cameraId value returns false once
                // the whole list has been scanned.
                if ((cameraId == CAMERA_BACK && facing == CameraCharacteristics.LENS_FACING_BACK) || (cameraId == CAMERA_FONT && facing == CameraCharacteristics.LENS_FACING_FRONT)) {
                    return true
                }
            }
            return false;
        } else {
            return false
        }

    }


    fun isSupporCamera(context: Context): Boolean {
        return isSupportBackCamera(context) || isSupportFontCamera(context)
    }

    fun isSupportBackCamera(context: Context): Boolean {
        return isSupportCamera2Id(context, CAMERA_BACK)
    }


    fun isSupportFontCamera(context: Context): Boolean {
        return isSupportCamera2Id(context, CAMERA_FONT)
    }


    fun readPictureDegree(path: String): Int {
        var degree = 0
        try {
            val exifInterface = ExifInterface(path)
            // A missing tag defaults to ORIENTATION_NORMAL. Any value other than the three rotate
            // cases, mirrored ones included, leaves degree at 0, and an IOException when opening
            // the file also gives 0.
            val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return degree
    }
}

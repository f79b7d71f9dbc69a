/*
 * Plays a one-shot phone vibration through the system vibrator service. It only acts when the
 * VIBRATE permission is granted and the device reports a vibrator. Otherwise the calls do nothing.
 * Both methods check the permission first and fetch the service from the application context.
 */
package com.zaldelia.utils.device

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

import androidx.core.content.ContextCompat

/**
 * 记录手机震动工具类
 */
object VibratorUtil {

    /**
     * 判断改设备是否具备震动能力
     */
    fun hasVibrator(context: Context): Boolean {
        // 获取权限
        if (ContextCompat.checkSelfPermission(context.applicationContext, Manifest.permission.VIBRATE)
            == PackageManager.PERMISSION_GRANTED
        ) {
            val vibrator = context.applicationContext?.getSystemService(Context
                .VIBRATOR_SERVICE) as Vibrator
            return vibrator.hasVibrator()
        }
        // Without the permission the service is never queried, and the device is reported as able
        // to vibrate.
        return true
    }

    /**
     * Shorthand that vibrates for a fixed 100 ms.
     */
    fun vibrator(context: Context) {
        vibrator(context, 100L)
    }

    fun vibrator(context: Context, milliseconds: Long) {
        // 获取权限
        if (ContextCompat.checkSelfPermission(context.applicationContext, Manifest.permission.VIBRATE) == PackageManager
                .PERMISSION_GRANTED
        ) {
            val vibrator = context.applicationContext?.getSystemService(Context
                .VIBRATOR_SERVICE) as Vibrator
            if (vibrator.hasVibrator()) {
                // 震动毫秒数
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // The pattern {0, ms} means no delay, then ms of vibration; repeat index -1
                    // plays it once.
                    vibrator.vibrate(longArrayOf(0, milliseconds), -1)
                } else {
                    // If building or playing the effect throws, the same pattern is retried
                    // through the older API.
                    try {
                        vibrator.vibrate(
                            VibrationEffect.createWaveform(
                                longArrayOf(0, milliseconds), -1
                            )
                        )
                    } catch (e: Exception) {
                        vibrator.vibrate(longArrayOf(0, milliseconds), -1)
                    }
                }
            }
        }
    }
}

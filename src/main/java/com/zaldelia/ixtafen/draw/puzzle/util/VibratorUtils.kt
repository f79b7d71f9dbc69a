/*
 * Vibrates the device for the given milliseconds only when the vibration switch in SPConfig is on.
 */
package com.zaldelia.ixtafen.draw.puzzle.util

import android.content.Context
import com.zaldelia.ixtafen.draw.puzzle.config.SPConfig
import com.zaldelia.utils.device.VibratorUtil

object VibratorUtils {

    fun vibrator(context: Context, milliseconds: Long) {
        if (SPConfig.IS_OPEN_VIBRATE.value) {
            VibratorUtil.vibrator(context, milliseconds)
        }
    }
}

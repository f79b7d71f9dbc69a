package com.zaldelia.utils

import android.graphics.Color

object ColorUtil {
    fun intToStringHex(color: Int, addAlpha: Boolean = false): String {
        val a = color shr 24 and 255
        val r = color shr 16 and 255
        val g = color shr 8 and 255
        val b = color shr 0 and 255
        var color16 = "#"

        // Values above 0xFFFFFF and negative ints below full opacity carry a printed alpha byte;
        // opaque ARGB colours fall to the else branch and print alpha only when addAlpha is set.
        if (color > 16777215 || (color < 0 && a != 255)) {
            val temp = Integer.toHexString(a)
            // Each byte is padded to two hex digits, e.g. 0x0A becomes "0a".
            color16 += if (temp.length == 2) {
                temp
            } else {
                "0$temp"
            }
        } else {
            if (addAlpha)
                color16 += "FF"
        }


        val sr = Integer.toHexString(r)
        val sg = Integer.toHexString(g)
        val sb = Integer.toHexString(b)

        color16 += if (sr.length == 2) sr else "0$sr"

        color16 += if (sg.length == 2) sg else "0$sg"

        color16 += if (sb.length == 2) sb else "0$sb"

        if (color16.length < 7 || color16.length > 9) {
            throw Exception("color err  255  $color  $color16  $a  $r  $g  $b")
        }

        return color16

    }

    fun isLightColor(color: Int): Boolean {
        // Weights red, green and blue by perceived brightness; darkness under 0.5 counts as light.
        val darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255
        // It's a light color
        return darkness < 0.5
    }
}

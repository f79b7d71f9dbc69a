/*
 * Splits a millisecond duration into zero-padded hours, minutes and seconds, either joined by a
 * separator or returned as a three-element array.
 */
package com.zaldelia.utils

object FormatUtil {

    fun getFormatTime(flag: String, time: Long): String {
        val stringBuilder = StringBuilder()
        // For example, 3723000 ms gives hour 1, minute 2 and second 3, printed as "01:02:03" when
        // flag is ":". Hours above 99 keep all their digits, and leftover milliseconds are
        // dropped.
        val hour = (time / 1000) / 60 / 60
        stringBuilder.append(if (hour < 10) "0" else "")
                .append(hour).append(flag)
        val minute = (time - hour * 60 * 60 * 1000) / 1000 / 60
        stringBuilder.append(if (minute < 10) "0" else "")
                .append(minute).append(flag)
        val second = (time - hour * 60 * 60 * 1000 - minute * 60 * 1000) / 1000
        stringBuilder.append(if (second < 10) "0" else "")
                .append(second)
        return stringBuilder.toString()
    }


    fun getFormatTime(time: Long): Array<String> {
        val hour = (time / 1000) / 60 / 60
        val hs = "${if (hour < 10) "0" else ""}${hour}"
        val minute = (time - hour * 60 * 60 * 1000) / 1000 / 60

        val ms = "${if (minute < 10) "0" else ""}${minute}"

        val second = (time - hour * 60 * 60 * 1000 - minute * 60 * 1000) / 1000
        val ss = "${if (second < 10) "0" else ""}${second}"
        return arrayOf<String?>(hs, ms, ss).requireNoNulls()
    }
}

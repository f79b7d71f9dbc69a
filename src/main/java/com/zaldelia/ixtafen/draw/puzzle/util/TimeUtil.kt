/*
 * Formats a millisecond duration as hours, minutes and seconds joined by flag, each padded to two
 * digits; hours do not wrap at 24 and leftover milliseconds are dropped, so 3723000 with ":" gives
 * 01:02:03.
 */
package com.zaldelia.ixtafen.draw.puzzle.util

object TimeUtil {

    fun getFormatTime(flag: String, time: Long): String{
        val builder = StringBuilder()
        //计算几时
        val hour = time / 1000 / 60 / 60
        builder.append(if (hour  < 10) 0 else "")
            .append(hour)
        //计算剩余的毫秒数，得分钟
        val minute = (time - hour * 60 * 60 * 1000) / 1000 / 60
        builder.append(flag)
            .append(if (minute < 10) 0 else "")
            .append(minute)
        //计算剩余的毫秒数，得秒数
        val second = (time - hour * 60 * 60 * 1000 - minute * 60 * 1000) / 1000
        builder.append(flag)
            .append(if (second < 10) 0 else "")
            .append(second)
        //返回
        return builder.toString()
    }

}

/*
 * Classifies a timestamp as an earlier day, today or a later day than now, comparing only year,
 * month and day of month in the default time zone.
 */
package com.zaldelia.ixtafen.draw.puzzle.util

import java.util.Calendar

object CalendarUtil {
    const val TYPE_AFTER = 4
    const val TYPE_BEFORE = 2
    const val TYPE_TODAY = 1

    //indexTime is before,After or today
    fun getTimeState(indexTime: Long): Int {
        // 首先,取得需要判断的日期与现在日期的年份，月份，日。
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = indexTime
        val startYear = calendar[Calendar.YEAR]
        val startMonth = calendar[Calendar.MONTH]
        val startDay = calendar[Calendar.DAY_OF_MONTH]
        val instance = Calendar.getInstance()
        val endYear = instance[Calendar.YEAR]
        val endMonth = instance[Calendar.MONTH]
        val endDay = instance[Calendar.DAY_OF_MONTH]

        // 然后,比较两个日期之间的关系。
        if (startYear < endYear) {
        } else if (startYear <= endYear) {

            if (startMonth < endMonth) {
            } else if (startMonth <= endMonth) {
                if (startDay < endDay) {
                } else if (startDay <= endDay) {
                    // Hours and minutes are ignored, so 00:01 and 23:59 today both give
                    // TYPE_TODAY.
                    return TYPE_TODAY
                } else {
                    return TYPE_AFTER
                }
            } else {
                return TYPE_AFTER
            }
        } else {
            return TYPE_AFTER
        }
        // Reached for an earlier year, an earlier month in the same year, or an earlier day in the
        // same month; any time yesterday gives TYPE_BEFORE.
        return TYPE_BEFORE
    }

}

package com.zaldelia.utils

import java.util.Calendar

object CalendarUtil {

    /**
     * 今天之前
     * @see TYPE_BEFORE
     * */
    const val TYPE_BEFORE: Int = 2

    /**
     * 今天
     * @see TYPE_TODAY
     * */
    const val TYPE_TODAY: Int = 1

    /**
     * 今天之后
     * @see TYPE_AFTER
     * */
    const val TYPE_AFTER: Int = 4


    /**
     * 与今天对比。。。判断指定时间与今天的对比结果
     * @param indexTime 指定时间
     * @see Long
     * @return Int  @see TYPE_BEFORE   @see TYPE_AFTER  @see TYPE_TODAY
     */
    fun getTimeState(indexTime: Long): Int {
        // Compares by calendar fields in the default time zone, so any two instants on the same
        // local date count as today.
        var cI = java.util.Calendar.getInstance()
        cI.timeInMillis = indexTime//判断是否是这一天
        val year: Int = cI.get(java.util.Calendar.YEAR)//年
        val month = cI.get(java.util.Calendar.MONTH)//月
        val day = cI.get(java.util.Calendar.DAY_OF_MONTH)//日
        val c = java.util.Calendar.getInstance()

        val cy: Int = c.get(java.util.Calendar.YEAR)//年
        val cm = c.get(java.util.Calendar.MONTH)//月
        val cd = c.get(java.util.Calendar.DAY_OF_MONTH)//日

        // 计算是否是过去的和未来的天
        if (year < cy) {
            return TYPE_BEFORE
        } else if (year > cy) {
            return TYPE_AFTER
        } else {
            //判断过去
            //判断未来
            return if (month < cm) {
                TYPE_BEFORE
            } else if (month > cm) {
                TYPE_AFTER
            } else {//判断这个月的
                if (day < cd) {//这一天早于今天
                    TYPE_BEFORE
                } else if (day > cd) {
                    TYPE_AFTER
                } else {
                    TYPE_TODAY
                }
            }
        }
    }


}

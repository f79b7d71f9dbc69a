package com.zaldelia.utils.notch

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics

/**
 * 刘海屏的实现 接口
 */
abstract class BaseNotch {

    /**
     * 是否为刘海屏手机
     * @param context Context
     * @return Boolean
     */
    abstract fun isNotchPhone(context: Context): Boolean

    /**
     * 是否应该按刘海屏来设置
     * @param context Context
     * @return Boolean
     */
    abstract fun isNotchMode(context: Context): Boolean

    /**
     * 获取刘海高度
     * @param context Context
     * @return Int
     */
    abstract fun getNotchHeight(context: Context): Int

    /**
     * 获取刘海宽度
     * @param context Context
     * @return Int
     */
    abstract fun getNotchWidth(context: Context): Int

    /**
     * 设置窗口使用刘海区
     * 如果设置成功了,Activity的DecorView会全屏填充
     * @param activity Activity
     * @return Boolean
     */
    abstract fun setWindowNotchMode(activity: Activity): Boolean

    /**
     * 清除窗口使用刘海区标志
     * 如果设置成功了,Activity的DecorView下移
     * @param activity Activity
     * @return Boolean
     */
    abstract fun clearWindowNotchMode(activity: Activity): Boolean

    /**
     * Throws NullPointerException if the resources report no display metrics.
     */
    fun getDensity(context: Context): Float {
        val metrics: DisplayMetrics? =
            context.resources.displayMetrics
        return metrics!!.density
    }

    /**
     * Scales dp by density with no rounding; at density 2.75, 27dp gives 74.25, which callers
     * using toInt truncate to 74.
     */
    fun dp2px(context: Context, size: Float): Float {
        return size * getDensity(context)
    }

}

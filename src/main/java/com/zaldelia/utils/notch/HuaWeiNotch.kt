/*
 * Answers the BaseNotch questions on devices that ship the vendor classes HwNotchSizeUtil and
 * LayoutParamsEx. Both classes are reached only by reflection. Size and presence lookups fall back
 * to zero or false when a class or method is missing. The window calls report such a failure by
 * returning false.
 */
package com.zaldelia.utils.notch

import android.app.Activity
import android.content.Context
import android.view.ViewGroup

object HuaWeiNotch : BaseNotch() {

    private const val FLAG_NOTCH_SUPPORT = 0x00010000

    /**
     * Calls the static getNotchSize on the vendor class and copies the IntArray into an
     * Array<Int>. The receiver passed to invoke is ignored for a static method. On any Throwable
     * the two-zero array is returned, so both width and height read 0.
     */
    private fun getNotchSize(context: Context): Array<Int> {
        val integers = Array<Int>(2) { 0 }
        try {
            val clazz =
                context.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            val method = clazz.getMethod("getNotchSize")
            return (method.invoke(clazz) as IntArray).toTypedArray()
        } catch (e: Throwable) {
        }
        return integers
    }

    // 判断设备是否有刘海
    override fun isNotchPhone(context: Context): Boolean {
        try {
            val clazz =
                context.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            val method = clazz.getMethod("hasNotchInScreen")
            return method.invoke(clazz) as Boolean
        } catch (e: Throwable) {
        }
        return false
    }

    override fun isNotchMode(context: Context) = isNotchPhone(context)

    // 获取刘海区域的width
    override fun getNotchWidth(context: Context) = getNotchSize(context)[0]

    // 获取刘海区域的height
    override fun getNotchHeight(context: Context) = getNotchSize(context)[1]

    // 设置app使用刘海区
    override fun setWindowNotchMode(activity: Activity): Boolean {
        val attr = activity.window.attributes

        try {
            val layoutParams = Class.forName("com.huawei.android.view.LayoutParamsEx")
            val ctor = layoutParams.getConstructor(ViewGroup.LayoutParams::class.java)
            val obj = ctor.newInstance(attr)
            // The wrapper is built around the window's own attributes. The flag is then added
            // through it, using the primitive int signature of addHwFlags.
            val method = layoutParams.getMethod("addHwFlags", Int::class.javaPrimitiveType)
            method.invoke(obj, FLAG_NOTCH_SUPPORT)
        } catch (e: Exception) {
            return false
        }
        return true
    }

    // 取消app使用刘海区
    override fun clearWindowNotchMode(activity: Activity): Boolean {
        val attr = activity.window.attributes
        try {
            val layoutParams = Class.forName("com.huawei.android.view.LayoutParamsEx")
            val ctor =
                layoutParams.getConstructor(ViewGroup.LayoutParams::class.java)
            val obj = ctor.newInstance(attr)
            // Mirrors setWindowNotchMode, but removes the same flag through clearHwFlags instead
            // of adding it.
            val method = layoutParams.getMethod("clearHwFlags", Int::class.javaPrimitiveType)
            method.invoke(obj, FLAG_NOTCH_SUPPORT)
        } catch (e: Exception) {
            return false
        }
        return true
    }

}

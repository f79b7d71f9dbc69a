/*
 * Reads Android system properties through reflection on the hidden android.os.SystemProperties
 * class, returning defaultValue when the class or method can't be reached or the call throws.
 */
package com.zaldelia.utils

import android.annotation.SuppressLint

object SystemProperties {
    @SuppressLint("PrivateApi")
    operator fun get(key: String, defaultValue: String): String {
        return try {
            val spClass = Class.forName("android.os.SystemProperties")
            val method = spClass.getMethod("get", String::class.java, String::class.java)
            // get is static, so the spClass receiver passed to invoke is ignored.
            method.invoke(spClass, key, defaultValue) as String
        } catch (e: Exception) {
            e.printStackTrace()
            defaultValue
        } catch (e: Throwable) {
            defaultValue
        }
    }

    @SuppressLint("PrivateApi")
    operator fun get(key:String,defaultValue:Int):Int{
        return try {
            val spClass = Class.forName("android.os.SystemProperties")
            // Int::class.java is the primitive int, matching getInt(String, int).
            val method = spClass.getMethod("getInt", String::class.java, Int::class.java)
            method.invoke(spClass, key, defaultValue) as Int
        } catch (e:Exception){
            e.printStackTrace()
            defaultValue
        } catch (e: Throwable) {
            defaultValue
        }
    }
}

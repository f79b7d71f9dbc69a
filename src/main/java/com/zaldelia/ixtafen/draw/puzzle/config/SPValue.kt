/*
 * Wraps one SharedPreferences key. Every access to value opens the file through
 * MainApplication.CONTEXT, so that context must be set before the first read or write. The
 * extension functions at the end give getter-style and call-style access to the same property.
 */
package com.zaldelia.ixtafen.draw.puzzle.config

import android.content.Context
import android.content.SharedPreferences
import com.zaldelia.ixtafen.draw.puzzle.MainApplication

/**
 * One stored setting: a SharedPreferences key with its default, read and written through [value].
 * The type of the default decides how it is stored.
 */
class SPValue<T>(private val file: String, val key: String, private val default: T) {

    private val prefs: SharedPreferences
        get() = MainApplication.CONTEXT.getSharedPreferences(file, Context.MODE_PRIVATE)

    @Suppress("UNCHECKED_CAST")
    var value: T
        get() = with(prefs) {
            // The type of the default picks the getter, and a null default falls through to
            // getString, so such a value may read back null.
            when (default) {
                is Boolean -> getBoolean(key, default)
                is Int -> getInt(key, default)
                is Long -> getLong(key, default)
                is Float -> getFloat(key, default)
                else -> getString(key, default as String?)
            } as T
        }
        set(v) {
            prefs.edit().apply {
                // The setter dispatches on the value written, not on the default. Writing null
                // reaches putString(key, null), which removes the key, so the next read returns
                // the default.
                when (v) {
                    is Boolean -> putBoolean(key, v)
                    is Int -> putInt(key, v)
                    is Long -> putLong(key, v)
                    is Float -> putFloat(key, v)
                    else -> putString(key, v as String?)
                }
            }.apply()
        }
}

fun <T> SPValue<T>.getValue(): T = value

fun <T> SPValue<T>.setValue(v: T) {
    value = v
}

fun <T> SPValue<T>.value(): T = value

fun <T> SPValue<T>.value(v: T) {
    value = v
}

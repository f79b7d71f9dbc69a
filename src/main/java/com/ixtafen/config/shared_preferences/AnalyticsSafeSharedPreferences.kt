/*
 * Wraps a SharedPreferences instance so typed reads do not throw: opt accessors give null and get
 * accessors give the caller's default when a key is absent or cannot be read as the requested
 * type. All of them go through optValue or getValue, which check contains first and catch any
 * Exception from the read lambda.
 */
package com.ixtafen.config.shared_preferences

import android.content.SharedPreferences

class AnalyticsSafeSharedPreferences(private val instance: SharedPreferences) {
    fun contains(key: String) = instance.contains(key)

    fun edit(): SharedPreferences.Editor = instance.edit()

    fun optBoolean(key: String) = optValue(key) { prefs, k -> prefs.getBoolean(k, false) }

    fun getBoolean(key: String, defValue: Boolean) = getValue(key, defValue) { prefs, k, v -> prefs.getBoolean(k, v) }

    fun optFloat(key: String) = optValue(key) { prefs, k -> prefs.getFloat(k, 0f) }

    fun getFloat(key: String, defValue: Float) = getValue(key, defValue) { prefs, k, v -> prefs.getFloat(k, v) }

    fun optInt(key: String) = optValue(key) { prefs, k -> prefs.getInt(k, 0) }

    fun getInt(key: String, defValue: Int) = getValue(key, defValue) { prefs, k, v -> prefs.getInt(k, v) }

    fun optLong(key: String) = optValue(key) { prefs, k -> prefs.getLong(k, 0L) }

    fun getLong(key: String, defValue: Long) = getValue(key, defValue) { prefs, k, v -> prefs.getLong(k, v) }

    fun optString(key: String) = optValue(key) { prefs, k -> prefs.getString(k, "") }

    /**
     * The elvis keeps the non-null String return type by substituting defValue if the platform
     * read yields null.
     */
    fun getString(key: String, defValue: String) = getValue(key, defValue) { prefs, k, v -> prefs.getString(k, v) ?: v }

    // Returns null when the key is missing or the read fails (e.g. stored with another type).
    fun <T> optValue(key: String, call: (SharedPreferences, String) -> T?): T? {
        // Checking contains first means an absent key yields null rather than the lambda's
        // placeholder (false, 0, empty string), so callers can tell unset from a stored zero.
        return if (instance.contains(key)) {
            try {
                call(instance, key)
            } catch (e: Exception) {
                null
            }
        } else null
    }

    // Returns defValue when the key is missing or the read fails (e.g. stored with another type).
    fun <T> getValue(key: String, defValue: T, call: (SharedPreferences, String, T) -> T): T {
        return if (instance.contains(key)) {
            try {
                call(instance, key, defValue)
            } catch (e: Exception) {
                defValue
            }
        } else defValue
    }
}

/*
 * Wraps a SharedPreferences so that typed reads never throw. Each get method passes its key and
 * default to getValue along with a private function object that calls the matching
 * SharedPreferences getter. Each opt method does the same through optValue, which yields null
 * instead of a default. Both helpers check contains first, and they swallow any exception from the
 * getter, such as a ClassCastException when the key holds another type. Writes go straight through
 * edit to the wrapped instance.
 */
package com.ixtafen.policy.util

import android.content.SharedPreferences

class PolicySafeSharedPreferences(private val instance: SharedPreferences) {

    fun contains(key: String): Boolean {
        return instance.contains(key)
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return getValue(key, defValue, BooleanGetter)
    }

    fun getFloat(key: String, defValue: Float): Float {
        return getValue(key, defValue, FloatGetter)
    }

    fun getInt(key: String, defValue: Int): Int {
        return getValue(key, defValue, IntGetter)
    }

    fun getLong(key: String, defValue: Long): Long {
        return getValue(key, defValue, LongGetter)
    }

    fun getString(key: String, defValue: String): String {
        return getValue(key, defValue, StringGetter)
    }

    // Falls back to defValue when the key is missing or reading it fails (e.g. stored under another type)
    fun <T> getValue(key: String, defValue: T, call: (SharedPreferences, String, T) -> T): T {
        // The getter only runs for present keys, so defValue is returned for a missing key without
        // touching the platform getter.
        if (instance.contains(key)) {
            try {
                return call(instance, key, defValue)
            } catch (ignored: Exception) { }
        }
        return defValue
    }

    fun optBoolean(key: String): Boolean? {
        return optValue(key, OptBooleanGetter)
    }

    fun optFloat(key: String): Float? {
        return optValue(key, OptFloatGetter)
    }

    fun optInt(key: String): Int? {
        return optValue(key, OptIntGetter)
    }

    fun optLong(key: String): Long? {
        return optValue(key, OptLongGetter)
    }

    fun optString(key: String): String? {
        return optValue(key, OptStringGetter)
    }

    /**
     * Returns null both for a missing key and for a failed read, so callers cannot tell these
     * apart; e.g. optInt on a key holding a String gives null.
     */
    fun <T> optValue(key: String, call: (SharedPreferences, String) -> T): T? {
        // Without this check the opt getters' placeholder defaults (false, 0, empty string) would
        // come back for absent keys instead of null.
        if (instance.contains(key)) {
            try {
                return call(instance, key)
            } catch (ignored: Exception) { }
        }
        return null
    }

    /**
     * Edits are not type-checked here; writing a key under one type and reading it with another
     * getter later yields the default or null.
     */
    fun edit(): SharedPreferences.Editor {
        return instance.edit()
    }

    private object BooleanGetter: (SharedPreferences, String, Boolean) -> Boolean {

        override fun invoke(prefs: SharedPreferences, key: String, defValue: Boolean) =
            prefs.getBoolean(key, defValue)
    }

    private object FloatGetter: (SharedPreferences, String, Float) -> Float {

        override fun invoke(prefs: SharedPreferences, key: String, defValue: Float) =
            prefs.getFloat(key, defValue)
    }

    private object IntGetter: (SharedPreferences, String, Int) -> Int {

        override fun invoke(prefs: SharedPreferences, key: String, defValue: Int) =
            prefs.getInt(key, defValue)
    }

    private object LongGetter: (SharedPreferences, String, Long) -> Long {

        override fun invoke(prefs: SharedPreferences, key: String, defValue: Long) =
            prefs.getLong(key, defValue)
    }

    private object StringGetter: (SharedPreferences, String, String) -> String {

        /**
         * The platform getter is declared nullable, so the elvis keeps this method's non-null
         * String result.
         */
        override fun invoke(prefs: SharedPreferences, key: String, defValue: String) =
            prefs.getString(key, defValue) ?: defValue
    }

    private object OptBooleanGetter: (SharedPreferences, String) -> Boolean {

        /**
         * false is only a placeholder, because optValue calls this after contains succeeded, so
         * either the stored value is read or the cast throws and null results.
         */
        override fun invoke(prefs: SharedPreferences, key: String) =
            prefs.getBoolean(key, false)
    }

    private object OptFloatGetter: (SharedPreferences, String) -> Float {

        override fun invoke(prefs: SharedPreferences, key: String) =
            prefs.getFloat(key, 0f)
    }

    private object OptIntGetter: (SharedPreferences, String) -> Int {

        override fun invoke(prefs: SharedPreferences, key: String) =
            prefs.getInt(key, 0)
    }

    private object OptLongGetter: (SharedPreferences, String) -> Long {

        override fun invoke(prefs: SharedPreferences, key: String) =
            prefs.getLong(key, 0L)
    }

    private object OptStringGetter: (SharedPreferences, String) -> String? {

        /**
         * The result type is nullable so that a null from getString passes through optValue
         * unchanged.
         */
        override fun invoke(prefs: SharedPreferences, key: String) =
            prefs.getString(key, "")
    }
}

/*
 * Picks a remote config backend and offers typed reads on top of it. The constructor maps the
 * requested source id to one the app supports, then builds the matching Platform. Subclasses
 * supply get and updateValueHandler. The typed getters here all go through a private generic get,
 * which converts the string value and falls back to the caller's default. The companion holds the
 * shared override lookups, with the debug console checked first and the adb system property
 * second.
 */
package com.ixtafen.config.core

import com.ixtafen.config.EwConfigSDK.ValueSource
import com.ixtafen.config.debugger.Debugger
import com.ixtafen.config.platform.EmptyPlatform
import com.ixtafen.config.platform.FirebasePlatform
import com.ixtafen.config.platform.Platform
import com.ixtafen.config.platform.SdkXPlatform
import com.ixtafen.config.platform.UmengPlatform
import com.ixtafen.config.platform.YifanPlatform
import com.ixtafen.config.util.ConfigLibCheck
import com.ixtafen.config.util.ConfigSystemProperty
import com.ixtafen.config.value.InnerRemoteValue
import com.ixtafen.config.value.RemoteValue
import com.ixtafen.config.value.RemoteValueImp
import com.ixtafen.debugger.DebuggerDataManager
import com.ixtafen.pool.StateValue

internal abstract class DataManager(@RemoteSource remoteSource: Int) {

    @RemoteSource
    internal val source = when (remoteSource) {
        // A known source whose library check fails becomes NOT_SUPPORT, so UMENG (2) with
        // supportUmeng false yields 6, while an unknown id such as 9 passes through unchanged.
        FIREBASE -> if (ConfigLibCheck.supportFirebase) FIREBASE else NOT_SUPPORT
        UMENG -> if (ConfigLibCheck.supportUmeng) UMENG else NOT_SUPPORT
        YIFAN -> if (ConfigLibCheck.supportYifan) YIFAN else NOT_SUPPORT
        SDKX -> if (ConfigLibCheck.supportSdkX) SDKX else NOT_SUPPORT
        else -> remoteSource
    }

    /**
     * This is built once from the resolved source, so NOT_SUPPORT or any unknown id gets
     * EmptyPlatform.
     */
    protected val platform: Platform = when (source) {
        FIREBASE -> FirebasePlatform()
        UMENG -> UmengPlatform()
        YIFAN -> YifanPlatform()
        SDKX -> SdkXPlatform()
        else -> EmptyPlatform()
    }

    companion object {
        const val FIREBASE = 1
        const val UMENG = 2
        const val YIFAN = 3
        const val SDKX = 4
        const val NOT_SUPPORT = 6

        const val LOADING = 1
        const val LOADED = 2
        const val NOT_SUPPORT_LOAD_STATE = 3

        /**
         * This is read once when the companion is initialised, so setting the property later in
         * the process does not enable the adb lookups below.
         */
        private val adbConfig =
            ConfigSystemProperty.getBoolProperty("debug.ewanalytics.config")

        /**
         * Returns an override wrapper or null: a non-blank debug console entry under config_<key>
         * wins over a non-blank adb property, and blank values count as absent so the caller falls
         * through to the platform.
         */
        internal fun getForceConfig(key: String): InnerRemoteValue? {
            if (Debugger.debuggerEnable) {
                val debugValue = DebuggerDataManager.POOL.getValue("config_$key", true).asString()
                if (!debugValue.isNullOrBlank()) {
                    return RemoteValueImp(ValueSource.FORCE_DEBUG, debugValue)
                }
            }
            if (adbConfig) {
                ConfigSystemProperty.getProperty("debug.ewanalytics.config.$key")
                    ?.ifBlank { null }.let {
                        if (it != null) {
                            return RemoteValueImp(ValueSource.FORCE_ADB, it)
                        }
                    }
            }
            return null
        }

        /**
         * Applies the same override precedence directly to stateValue and returns true when one
         * was written, or false when neither source has a non-blank value.
         */
        internal fun updateForceConfig(stateValue: StateValue<String, Any>): Boolean {
            if (Debugger.debuggerEnable) {
                val debugValue = DebuggerDataManager.POOL.getValue("config_${stateValue.key}", true).asString()
                if (!debugValue.isNullOrBlank()) {
                    // source level of a debug console override
                    stateValue.setValue(debugValue, 700, false)
                    return true
                }
            }
            if (adbConfig) {
                val adbValue =
                    ConfigSystemProperty.getProperty("debug.ewanalytics.config.${stateValue.key}")
                if (!adbValue.isNullOrBlank()) {
                    // source level of an adb override
                    stateValue.setValue(adbValue, 600, false)
                    return true
                }
            }
            return false
        }
    }

    @Retention(AnnotationRetention.RUNTIME)
    annotation class RemoteSource
    @Retention(AnnotationRetention.RUNTIME)
    annotation class LoadState
    abstract fun get(key: String, def: String? = null): RemoteValue
    abstract fun updateValueHandler(stateValue: StateValue<String, Any>, firstLoad: Boolean)

    fun getIntValue(key: String, def: Int = 0): Int {
        return get(key, def) { it.asInt() }
    }

    fun getLongValue(key: String, def: Long = 0): Long {
        return get(key, def) { it.asLong() }
    }

    fun getFloatValue(key: String, def: Float = 0f): Float {
        return get(key, def) { it.asFloat() }
    }

    fun getDoubleValue(key: String, def: Double = 0.0): Double {
        return get(key, def) { it.asDouble() }
    }

    fun getBooleanValue(key: String, def: Boolean = false): Boolean {
        return get(key, def) { it.asBoolean() }
    }

    fun getStringValue(key: String, default: String = ""): String {
        return get(key, default) { it.asString() }
    }

    @LoadState
    fun loadState(): Int {
        return platform.getLoadState()
    }

    // Falls back to def when only the static default is available or the conversion fails.
    private fun <T> get(key: String, def: T, call: (RemoteValue) -> T): T {
        // The default is passed on as a string so the subclass can wrap it as a STATIC value, and
        // in that case def is returned unparsed, so getIntValue(k, 5) yields 5 rather than
        // converting "5".
        val strValue = get(key, def.toString())
        return if (strValue.source == ValueSource.STATIC) def else try {
            call(strValue)
        } catch (e: Exception) {
            def
        }
    }

    /**
     * These are no-op hooks that subclasses may override, and loadValue returns null here.
     */
    open fun saveValue(key: String, value: String) {

    }

    open fun loadValue(key: String): String? {
        return null
    }
}

/*
 * The default DataManager resolves each read in a fixed order: an override first, then a non-blank
 * platform value, then a STATIC wrapper around the caller's default. It then announces the value
 * to the SDK listeners, logs its source and registers it with the debugger. Updates follow the
 * same override-then-platform order on a StateValue.
 */
package com.ixtafen.config.core

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.EwConfigSDK.ValueSource
import com.ixtafen.config.debugger.Debugger
import com.ixtafen.config.log.ConfigLog
import com.ixtafen.config.value.RemoteValue
import com.ixtafen.config.value.RemoteValueImp
import com.ixtafen.pool.StateValue

internal class DataManagerDefault(@DataManager.RemoteSource type: Int) :
    DataManager(type) {

    override fun get(key: String, def: String?): RemoteValue {
        return (getForceConfig(key) ?: platform.get(key)?.run {
            if (asString().isBlank()) {
                null
            } else {
                this
            }
        } ?: RemoteValueImp(ValueSource.STATIC, def)).apply {
            // resetAble is true only while the two listener callbacks run, with FORCE_APP set as
            // the reset source during that window.
            resetAble = true
            resetValueSource = ValueSource.FORCE_APP
            EwConfigSDK.onParamChangeListener?.onParamInit(key, this)
            @Suppress("DEPRECATION")
            EwConfigSDK.onParamsListener?.onParamsInit(key, this)
            resetAble = false
            // The value is logged after the listeners have run, and because this when has no else
            // branch, any new ValueSource constant needs its own branch here.
            ConfigLog.i?.info(
                "$key=${asString()}",
                when (source) {
                    ValueSource.STATIC -> "来源(Def):默认值"
                    ValueSource.STATIC_FOR_USE -> "来源(Def):默认使用值"
                    ValueSource.LOCAL_CONFIG -> "来源(Def):本地配置"
                    ValueSource.LOCAL_SAVED -> "来源(Def):本地记录"
                    ValueSource.REMOTE -> "来源(Def):服务器(${platform.getName()})"
                    ValueSource.CONDITION -> "来源(Def):服务器条件匹配(${platform.getName()})"
                    ValueSource.FORCE_ADB -> "来源(Def):adb命令设置"
                    ValueSource.FORCE_APP -> "来源(Def):应用限制"
                    ValueSource.FORCE_REMOTE -> "来源(Def):服务器限制(${platform.getName()})"
                    ValueSource.FORCE_DEBUG -> "来源(Def):控制台限制"
                }
            )
            platform.afterGetValue(key, this, true)
        }.also {
            Debugger.addParamValueToDebugger(key, it)
        }
    }

    override fun updateValueHandler(stateValue: StateValue<String, Any>, firstLoad: Boolean) {
        // The Boolean result is ignored, so platform.update always runs after any override has
        // been written.
        updateForceConfig(stateValue)
        platform.update(stateValue)
        ConfigLog.i?.info(
            "获取在线参数",
            "[${stateValue.key}:${stateValue.asString()}]",
            stateValue.sourceLevel,
            platform.getName()
        )
        platform.afterUpdate(stateValue, firstLoad)
        Debugger.addParamValueToDebugger(stateValue)
    }
}

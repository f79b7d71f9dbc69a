package com.ixtafen.lib.event;

import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.ixtafen.lib.core.manager.SdkManager;
import com.ixtafen.lib.log.IxtafenLog;

import java.util.HashMap;
import java.util.Map;

/** The library's events: sent to the Yifan data agent when that plugin is on. */
public class IxtafenEvent {

    public static void event(String name, Map<String, ?> params) {
        // Every event is logged in debug mode, even when the tracker is off.
        IxtafenLog.logEvent("IxtafenEvent", name, params);
        if (SdkManager.canYFEvent()) {
            // The params are copied into a new HashMap<String, Object>; null params stay null.
            YFDataAgent.trackEvents(name, params == null ? null : new HashMap<String, Object>(params));
        }
    }
}

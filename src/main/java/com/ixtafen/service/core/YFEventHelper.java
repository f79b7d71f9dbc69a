/*
 * Forwards analytics events to a lazily created YFDataAgent and logs each forwarded event. event
 * calls init itself, so callers need not call init first.
 */
package com.ixtafen.service.core;

import com.ixtafen.lib.log.IxtafenLog;
import com.fineboost.sdk.dataacqu.YFDataAgent;

import java.util.Map;

public class YFEventHelper {
    private static YFDataAgent mYfDataAgent;

    public static void event(String event, Map<String, Object> parameters) {
        init();
        if (mYfDataAgent != null) {
            mYfDataAgent.event(event, parameters);
            IxtafenLog.logEvent("YF-多实例", event, parameters);
        }
    }

    public static void init() {
        if (mYfDataAgent == null) {
            mYfDataAgent = YFDataAgent.sharedInstance("YOUR_YF_APP_ID");
        }
    }

}

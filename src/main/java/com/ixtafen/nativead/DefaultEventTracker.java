/*
 * Sends tracking events to the YFDataAgent analytics agent. The constructor tries to get the
 * agent, and each onEvent tries again while that has failed. Events that arrive before the agent
 * is ready are dropped, and errors from the agent are printed, not thrown.
 */
package com.ixtafen.nativead;

import com.fineboost.sdk.dataacqu.YFDataAgent;

import java.util.Map;

/**
 * 默认的埋点实现
 */
class DefaultEventTracker implements EventTracker {

    private YFDataAgent agent;
    private boolean initialized = false;

    public DefaultEventTracker() {
        initAgent();
    }

    @Override
    public void onEvent(String key, Map values) {
        if (!initialized) {
            initAgent();
        }
        // Checked again because the retry just above can also fail.
        if (initialized) {
            try {
                agent.event(key, values);
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

    private void initAgent() {
        try {
            if (AdLog.debugEnabled) {
                YFDataAgent.setLogSwitch(true);
            }
            agent = YFDataAgent.sharedInstance("YOUR_YFDATA_APP_KEY");
            initialized = true;
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }
}

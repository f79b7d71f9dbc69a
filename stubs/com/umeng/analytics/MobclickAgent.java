// Stand-in for Umeng's com.umeng.analytics.MobclickAgent (not served by any registry here). Nothing
// is sent anywhere: events reported after UMConfigure.init are kept in `sentEvents`, in order;
// events reported before it are dropped, as the SDK drops them.
package com.umeng.analytics;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    public static final List<String> sentEvents = Collections.synchronizedList(new ArrayList<>());

    public static void onEvent(Context context, String eventId) {
        if (UMConfigure.isInit()) sentEvents.add(eventId);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        if (UMConfigure.isInit()) sentEvents.add(eventId);
    }

    /**
     * Empty here; Umeng counts sessions from onResume and onPause.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onKillProcess(Context context) {
    }
}

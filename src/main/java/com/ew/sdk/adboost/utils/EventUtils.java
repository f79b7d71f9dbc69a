/*
 * Thin wrappers over AnalyticsAgent that report ad events, push-message events and app exit.
 */
package com.ew.sdk.adboost.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ew.sdk.adboost.model.SelfAdData;
import com.fineboost.analytics.AnalyticsAgent;
import com.fineboost.analytics.utils.YiException;
import com.fineboost.core.plugin.PluginConfig;

import java.util.concurrent.ConcurrentHashMap;

public class EventUtils {
    public static final String CLICK = "click";
    public static final String SHOW = "show";
    public static final String CLOSE = "close";
    public static final String INSTALL = "install";

    /**
     * With null data, res and package are sent empty. An empty pubId is replaced by
     * PluginConfig.defaultPubId. msg is passed before result, and the source tag is always
     * "fineadboost".
     */
    public static void event(String type, String result, String msg, SelfAdData data) {
        String pubId = "";
        String res = "";
        String packageName = "";
        if (data != null) {
            packageName = data.pkgname;
            pubId = data.ad_pubid;
            res = data.res;
        }
        AnalyticsAgent.adEvent(type, res, msg, result, packageName
                , TextUtils.isEmpty(pubId) ? PluginConfig.defaultPubId : pubId, "fineadboost");
    }

    /**
     * Sends "app_msg_push" with etype converted to a string; a YiException is printed, not
     * rethrown.
     */
    public static void eventPush(int etype) {
        ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>(1);
        map.put("etype", String.valueOf(etype));
        try {
            AnalyticsAgent.customEvent("app_msg_push", map);
        } catch (YiException e) {
            e.printStackTrace();
        }
    }

    public static void exit(Context context) {
        AnalyticsAgent.exit(context);
    }
}

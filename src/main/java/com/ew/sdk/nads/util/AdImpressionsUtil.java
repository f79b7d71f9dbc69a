/*
 * Saves and restores an ad's had_impressions count in the plugin preferences. The key combines
 * type, name, adId and the current day, so each calendar day starts a fresh count.
 */
package com.ew.sdk.nads.util;

import com.ew.sdk.nads.model.AdsData;
import com.fineboost.core.plugin.PluginContext;
import com.fineboost.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AdImpressionsUtil {
    private static final String TAG = "NGAds_AdImpressionsUtil";
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    public static void save(AdsData adData){
        // Does nothing until preferences are available; setHadImpressions follows the same rule.
        if (PluginContext.preferences != null) {
            String key = buildImpressionKey(adData);
            // Overwrites today's stored count with the in-memory value.
            PluginContext.preferences.putInt(key, adData.current_impressions.had_impressions);
            if (LogUtils.isDebug()) {
                LogUtils.debug(TAG+"_save_" + key +"___"+ adData.current_impressions.had_impressions);
            }
        }
    }

    public static void setHadImpressions(AdsData adData) {
        if (PluginContext.preferences != null) {
            String key = buildImpressionKey(adData);
            // Reads today's count, defaulting to 0 when nothing has been saved yet, e.g. on the
            // first call of a new day.
            adData.current_impressions.had_impressions = PluginContext.preferences.getInt(key ,0);
            if (LogUtils.isDebug()) {
                LogUtils.debug(TAG+"_setHadImpressions_" + key +"____"+ adData.current_impressions.had_impressions);
            }
        }
    }

    private static String buildImpressionKey(AdsData adData){
        // The date part is the device clock formatted as yyyyMMdd, so a save and a restore made on
        // different days use different keys.
        return adData.type + "_" + adData.name + "_" + adData.adId + "_" + dateFormat.format(new Date());
    }
}

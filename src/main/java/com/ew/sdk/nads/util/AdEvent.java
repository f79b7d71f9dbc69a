/*
 * Fires a tracking token when a shown or clicked ad matches a rule in the ad_event_collect
 * preference. The preference holds rules separated by ';', each with four comma fields: network,
 * type, an id count, and event:token. For a matching rule, the code gathers the first count ads of
 * that network and type, in AdConfigService.allAdDatas order. It tracks the token only if the
 * reported ad's id is among them.
 */
package com.ew.sdk.nads.util;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.model.AdsData;
import com.ew.sdk.nads.service.AdConfigService;
import com.fineboost.analytics.tracking.EventTracker;
import com.fineboost.core.plugin.PluginContext;
import com.fineboost.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class AdEvent {
    
    /**
     * idSize, adNet and adType hold the fields of the last rule parsed; they are overwritten for
     * each rule on every report.
     */
    public static String idSize = "";
    private static String adEventConfig = "";
    public static String adNet = "";
    public static String adType = "";

    public static void event(AdBase obj , String eventName){
        reportEvent(obj,eventName);
    }

    private static void reportEvent(AdBase obj,String eventName){
        try {
            // Only the show and click events are considered; any other event returns at once.
            if (!"show".equals(eventName) && !"click".equals(eventName)) return;
            int typeHash = obj.type.hashCode();
            // Declared outside the rule loop, so ids gathered for one matching rule stay in the
            // list for later matching rules.
            List<String> adId_list = new ArrayList<>();
            String adEvents = PluginContext.preferences.getString("ad_event_collect");
            if (adEvents == null){
                if (LogUtils.isDebug()){
                    LogUtils.debug("adjust ad_event_collect is null !! ->return");
                }
                return;
            }

            String allAdEvents[] = adEvents.split("\\;");

            if ( allAdEvents != null && allAdEvents.length > 0 ){
                for(String s : allAdEvents){
                    String[] adData = s.split("\\,");
                    if ( adData != null && adData.length == 4){

                        adNet = adData[0];
                        adType = adData[1];
                        idSize = adData[2];
                        adEventConfig = adData[3];

                        // A non-numeric count throws NumberFormatException, which is caught below
                        // and ends processing of all later rules.
                        int adId_size = Integer.parseInt(idSize);

                        String[] adEventData = adEventConfig.split("\\:");

                        if(adEventData != null && adEventData.length == 2){
                            String adEvent = adEventData[0];
                            String token = adEventData[1];
                            // Example: the rule "net1,banner,2,show:tk" matches an obj with name
                            // net1 and type banner on a show event; if the banner list holds net1
                            // ads with ids a, b, c, only a and b are gathered, so tk fires for a
                            // or b but not for c.
                            if(adNet.equals(obj.name) && adType.equals(obj.type) && adEvent.equals(eventName)) {
                                // The list is looked up by the hash of obj.type; if no list is
                                // stored there, the resulting exception is caught below.
                                for (AdsData adsData : AdConfigService.getInstance().allAdDatas.get(typeHash)) {
                                    if ( adNet.equals(adsData.name) && adType.equals(adsData.type)){
                                        if (adId_size > 0){
                                            adId_list.add(adsData.adId);
                                            adId_size --;
                                        }
                                    }
                                }

                                for (int i = 0; i < adId_list.size(); i++) {
                                    if (adId_list.get(i).equals(obj.adId)){
                                        LogUtils.debug("adNet:"+obj.name+" /adType: "+obj.type+" /idSize: "+idSize+" /adEvents: "+adEvent+" /token:"+token+" /adId: "+obj.adId);
                                        // Tracked once for each occurrence of the id in the
                                        // gathered list.
                                        EventTracker.trackEvent(token);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e){
            // A failure is only logged; no event is tracked from the failing rule onward.
            LogUtils.logException(e);
        }

    }

}

/*
 * Receives lifecycle callbacks for one ad object, writes a debug log line for each, and forwards
 * some of them as event strings through reportEvent. Every callback that takes an AdBase drops a
 * null ad with a warning before doing anything else. Init, load, fetched, failed, show, click and
 * close are reported. View, view end and both reward callbacks are only logged. reportEvent is the
 * single point that decides whether an event reaches AdEvent.
 */
package com.ew.sdk.nads.listener;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.util.AdEvent;
import com.fineboost.utils.LogUtils;

/**
 * Holds no fields, so each callback depends only on its arguments and any instance behaves the
 * same.
 */
public class AdsListener {

    public void onAdInit(AdBase adBase) {
        if (adBase == null) {
            LogUtils.warn("ad is null!");
            return;
        }
        if(LogUtils.isDebug()){
            // Log calls are wrapped in isDebug so the message strings are not built when debug
            // logging is off.
            LogUtils.logAd("AdsListener", "onAdInit", adBase.name, adBase.type, null, "init ad, id==>" + adBase.adId);
        }
        reportEvent(adBase,"init");
    }

    public void onAdStartLoad(AdBase adBase) {
        if (adBase == null) {
            LogUtils.warn("ad is null!");
            return;
        }
        if(LogUtils.isDebug()){
            LogUtils.logAd("AdsListener", "onAdStartLoad", adBase.name, adBase.type, null, "load ad, id = " + adBase.adId);
        }
        reportEvent(adBase,"load");
    }

    public void onAdLoadSucceeded(AdBase adBase) {
        if (adBase == null) {
            LogUtils.warn("ad is null!");
            return;
        }
        if(LogUtils.isDebug()){
            LogUtils.logAd("AdsListener", "onAdLoadSucceeded", adBase.name, adBase.type, null, "cache success!");
        }
        reportEvent(adBase,"fetched");
    }

    public void onAdNoFound(AdBase adBase) {
        if (adBase == null) {
            LogUtils.warn("ad is null!");
            return;
        }
        if(LogUtils.isDebug()){
            LogUtils.logAd("AdsListener", "onAdNoFound", adBase.name, adBase.type, null, "no filled!");
        }
        reportEvent(adBase,"failed");
    }

    /**
     * Checks three cases in order. With an exception, only the error is logged, and no event is
     * reported even when adBase is present. Without one, a non-null ad is logged and reported as
     * failed, the same event string onAdNoFound sends. With neither, only a warning is written.
     */
    public void onAdError(AdBase adBase, String msg, Exception e) {
        if (e != null) {
            LogUtils.error(msg,e);
        } else if (adBase != null) {
            if(LogUtils.isDebug()){
                LogUtils.logAd("AdsListener", "onAdError", adBase.name, adBase.type, null, "error:" + msg);
            }
            reportEvent(adBase,"failed");
        } else {
            LogUtils.warn("ad is null!");
        }
    }

    public void onAdShow(AdBase adBase) {
        if (adBase == null) {
            LogUtils.warn("ad is null!");
            return;
        }
        if(LogUtils.isDebug()){
            // From this callback on, the ad's page is passed to the log; the load-stage callbacks
            // pass null in that slot.
            LogUtils.logAd("AdsListener", "onAdShow", adBase.name, adBase.type, adBase.page, "ad show!");
        }
        reportEvent(adBase,"show");
    }

    /**
     * Logged only; unlike onAdShow, no event is reported for a view or, below, for a view end.
     */
    public void onAdView(AdBase adBase) {
        if (adBase == null) {
            LogUtils.warn("ad is null!");
            return;
        }
        if(LogUtils.isDebug()){
            LogUtils.logAd("AdsListener", "onAdView", adBase.name, adBase.type, adBase.page, "ad view!");
        }
    }

    public void onAdClicked(AdBase adBase) {
        if (adBase == null) {
            LogUtils.warn("ad is null!");
            return;
        }
        if(LogUtils.isDebug()){
            LogUtils.logAd("AdsListener", "onAdClicked", adBase.name, adBase.type, adBase.page, "ad clicked!");
        }
        reportEvent(adBase,"click");
    }

    public void onAdViewEnd(AdBase adBase) {
        if (adBase == null) {
            LogUtils.warn("ad is null!");
            return;
        }
        if(LogUtils.isDebug()){
            LogUtils.logAd("AdsListener", "onAdViewEnd", adBase.name, adBase.type, adBase.page, "view end!");
        }
    }

    public void onAdClosed(AdBase adBase) {
        if (adBase == null) {
            LogUtils.warn("ad is null!");
            return;
        }
        if(LogUtils.isDebug()){
            LogUtils.logAd("AdsListener", "onAdClosed", adBase.name, adBase.type, adBase.page, "ad closed!");
        }
        reportEvent(adBase,"close");
    }

    /**
     * Neither reward overload reports an event; in the second, the balance appears only in the
     * debug message.
     */
    public void onRewarded(AdBase adBase) {
        if (adBase == null) {
            LogUtils.warn("ad is null!");
            return;
        }
        if(LogUtils.isDebug()){
            LogUtils.logAd("AdsListener", "onRewarded", adBase.name, adBase.type, adBase.page, "ad rewarded!");
        }
    }

    public void onRewarded(AdBase adBase, int balance) {
        if (adBase == null) {
            LogUtils.warn("ad is null!");
            return;
        }
        if(LogUtils.isDebug()){
            LogUtils.logAd("AdsListener", "onRewarded", adBase.name, adBase.type, adBase.page, "balance: " + balance);
        }
    }

    /**
     * Ads whose name equals this literal never reach AdEvent; all others do. adBase is
     * dereferenced without a check, which holds because every caller has already rejected null.
     */
    private void reportEvent(AdBase adBase,String eventType){
        if(!"fineadboost".equals(adBase.name)){
            AdEvent.event(adBase,eventType);
        }
    }
}

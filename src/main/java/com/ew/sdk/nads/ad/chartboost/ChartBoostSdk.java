/*
 * Starts the Chartboost SDK from manifest metadata and routes Chartboost callbacks back to the ad
 * adapters. initAd registers one delegate, applies GDPR consent and then starts the SDK. Only the
 * delegate's didInitialize sets the static init flag. Most ad callbacks rebuild the AdBase for
 * their location and kind through getAdBase and ask AdManager for the adapter created for it. They
 * then update that adapter's ready and loading flags where the event changes them and forward the
 * event to its adsListener. getPlacement turns an ad id into the location string that the adapters
 * pass to the SDK.
 */
package com.ew.sdk.nads.ad.chartboost;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.ad.AdAdapter;
import com.ew.sdk.nads.service.AdConfigService;
import com.fineboost.core.plugin.ConsentSettings;
import com.fineboost.core.plugin.ContextHolder;
import com.fineboost.utils.LogUtils;

/**
 * All state is static, and the interstitial and video adapters share it. Those adapters are never
 * held directly; they are found again through AdManager on each callback.
 */
public class ChartBoostSdk {

    /***
     * set to true once Chartboost reports it is initialized
     */
    public static boolean init = false;
    /**
     * The delegate is registered before startWithAppId, so didInitialize has a receiver. The app
     * id and signature are read through ContextHolder.activity, and context is used only for
     * consent and start. Exceptions are logged and swallowed, so a failed start gives the caller
     * no signal and leaves init false.
     */
    public static void initAd(Context context){
        try{
            //set Delegate
            Chartboost.setDelegate(createDelegate());
            // Either value is null when the activity, its metadata bundle or the key is missing,
            // because getManifestString catches those failures.
            String appId = getManifestString(ContextHolder.activity,"ChartboostAppId");
            String appSignature = getManifestString(ContextHolder.activity,"ChartboostAppSignature");
            //set GDPR
            if(ConsentSettings.gdprEnabled){
                if(ConsentSettings.consentGranted){
                    Chartboost.setPIDataUseConsent(context, Chartboost.CBPIDataUseConsent.YES_BEHAVIORAL );
                }
            }
            // isEmpty treats null and zero-length alike, so a missing entry skips startWithAppId
            // entirely and writes only a debug line.
            if (TextUtils.isEmpty(appSignature)||TextUtils.isEmpty(appId)) {
                LogUtils.debug( "ChartBoostSdk init error: signature or ");
            } else {
                Chartboost.startWithAppId(context, appId, appSignature);
            }
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.error("ChartBoostSdk init error:"
                    + e.getMessage());
        }
    }

    /**
     * Reads a string from the application's manifest meta-data. A null activity, an unknown
     * package or a missing bundle throws inside the try, is logged at error level and becomes a
     * null result.
     */
    private static String getManifestString(Activity context, String key) {
        try {
            String pkgName = context.getPackageName();
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            // Bundle.getString returns null when the key is absent or holds a non-string value.
            String msg = appInfo.metaData.getString(key);
            if (LogUtils.isDebug()) {
                // only report whether the value is present, never the value itself
                LogUtils.debug( "ChartBoostSdk " + key + ":" + (TextUtils.isEmpty(msg) ? "empty" : "set"));
            }
            return msg;
        } catch (Exception e) {
            LogUtils.error("ChartBoostSdk getManifestInfo:"
                    + e.getMessage());
        }
        return null;
    }

    /***
     * name of a Chartboost impression or click error, or an empty string
     */
    public static String getErrorMsg(Object o) {
        // The enum constant name is returned, so callers can match on it with contains, as
        // didFailToLoadInterstitial does. A null error gives an empty string, never null.
        String eStr;
        if (o != null) {
            if (o instanceof CBError.CBImpressionError) {
                eStr = ((CBError.CBImpressionError) o).name();
            }
            else if(o instanceof CBError.CBClickError){
                eStr = ((CBError.CBClickError) o).name();
            }
            else {
                eStr = "";
            }
        } else {
            eStr = "";
        }
        return eStr;
    }

    /***
     * create Chartboost delegate
     */
    private static ChartboostDelegate createDelegate() {
        // One anonymous delegate serves both ad kinds. Callbacks tell them apart only by the type
        // string, interstitial or video, that they pass to getAdBase with the location.
        return new ChartboostDelegate() {
            /********************* interstitial *********************************/
            @Override
            public boolean shouldRequestInterstitial(String location) {
                if (LogUtils.isDebug())
                    LogUtils.debug("ChartBoostSdk" + location
                            + " interstitial"
                            + " shouldRequestInterstitial");
                // Logs and defers to the base class, so request and display decisions stay with
                // the SDK's defaults.
                return super.shouldRequestInterstitial(location);
            }

            @Override
            public boolean shouldDisplayInterstitial(String location) {
                if (LogUtils.isDebug())
                    LogUtils.debug("ChartBoostSdk" + location
                            + " interstitial"
                            + " shouldDisplayInterstitial");
                return super.shouldDisplayInterstitial(location);
            }

            /**
             * cached: report load success or no fill
             */
            @Override
            public void didCacheInterstitial(String location) {
                super.didCacheInterstitial(location);
                // If no config entry or no created adapter matches the location, the event is only
                // logged, and the trailing _false in the log shows the miss.
                AdBase adBase = getAdBase(location, "interstitial");
                AdAdapter adAdapter = AdManager.getInstance().getCreatedAdAdapter(adBase);
                if (adAdapter != null) {
                    // Rechecks the cache instead of trusting the callback, so a location with no
                    // ad held is reported as no fill. The listener runs before loading and ready
                    // change, so listener code still sees the previous flags.
                    if (Chartboost.hasInterstitial(location)) {
                        adAdapter.adsListener.onAdLoadSucceeded(adBase);
                        adAdapter.loading = false;
                        adAdapter.ready = true;
                    } else {
                        adAdapter.adsListener.onAdNoFound(adBase);
                        adAdapter.loading = false;
                        adAdapter.ready = false;
                    }
                }
                if (LogUtils.isDebug())
                    LogUtils.debug("ChartBoostSdk" + location
                            + " interstitial"
                            + " didCacheInterstitial"
                            +"_"+(adAdapter != null));
            }

            /**
             * load failed
             */
            @Override
            public void didFailToLoadInterstitial(String location, CBError.CBImpressionError cbError) {
                super.didFailToLoadInterstitial(location, cbError);
                String errorStr = getErrorMsg(cbError);
                AdBase adBase = getAdBase(location, "interstitial");
                AdAdapter adAdapter = AdManager.getInstance().getCreatedAdAdapter(adBase);
                if (adAdapter != null) {
                    // The error name gets an error: prefix, so a null error reaches the listener
                    // as the bare prefix.
                    adAdapter.adsListener.onAdError(adBase, "error: "+errorStr, null);
                    adAdapter.loading = false;
                    adAdapter.ready = false;
                    // When the error name contains NO_HOST_ACTIVITY, a close follows the error, so
                    // the listener gets both onAdError and onAdClosed for one failure.
                    if(errorStr.contains("NO_HOST_ACTIVITY")){
                        adAdapter.adsListener.onAdClosed(adBase);
                    }
                }
                // Logged at error level even when debug is off, unlike the video load failure.
                LogUtils.error("ChartBoostSdk" + location
                        + " interstitial"
                        + " didFailToLoadInterstitial"
                        + ",error:"
                        + errorStr
                        +"_"+(adAdapter != null));
            }

            /**
             * before show
             */
            @Override
            public void willDisplayInterstitial(String location) {
                super.willDisplayInterstitial(location);
                if (LogUtils.isDebug())
                    LogUtils.debug("ChartBoostSdk"+location + " interstitial"
                            + " willDisplayInterstitial");

            }

            /**
             * close
             */
            @Override
            public void didDismissInterstitial(String location) {
                super.didDismissInterstitial(location);
                AdBase adBase = getAdBase(location, "interstitial");
                AdAdapter adAdapter = AdManager.getInstance().getCreatedAdAdapter(adBase);
                if (adAdapter != null) {
                    adAdapter.adsListener.onAdClosed(adBase);
                    // Only ready is cleared; loading is left as it was, and no new load starts
                    // here.
                    adAdapter.ready =false;
                }
                if (LogUtils.isDebug())
                    LogUtils.debug("ChartBoostSdk" + location
                            + " interstitial"
                            + " didDismissInterstitial"
                            +" _"+(adAdapter != null));

            }

            /**
             * after close
             */
            @Override
            public void didCloseInterstitial(String location) {
                // Only logs; the adapter state for a closed interstitial is handled in
                // didDismissInterstitial.
                super.didCloseInterstitial(location);
                if (LogUtils.isDebug())
                    LogUtils.debug( "ChartBoostSdk" +location
                            + " interstitial"
                            + " didCloseInterstitial");
            }

            /**
             * click
             */
            @Override
            public void didClickInterstitial(String location) {
                super.didClickInterstitial(location);
                AdBase adBase = getAdBase(location, "interstitial");
                AdAdapter adAdapter = AdManager.getInstance().getCreatedAdAdapter(adBase);
                if (adAdapter != null) {
                    // Clicks are forwarded without touching ready or loading.
                    adAdapter.adsListener.onAdClicked(adBase);
                }
                if (LogUtils.isDebug())
                    LogUtils.debug("ChartBoostSdk" + location
                            + " interstitial"
                            + " didClickInterstitial"
                            +"_"+(adAdapter != null));

            }

            /**
             * shown
             */
            @Override
            public void didDisplayInterstitial(String location) {
                super.didDisplayInterstitial(location);
                AdBase adBase = getAdBase(location, "interstitial");
                AdAdapter adAdapter = AdManager.getInstance().getCreatedAdAdapter(adBase);
                if (adAdapter != null) {
                    // Flags are cleared before onAdShow, the reverse of the cache callback, so the
                    // listener already sees the adapter as not ready. For interstitials the show
                    // event fires after display; for video it fires in shouldDisplayRewardedVideo.
                    adAdapter.ready = false;
                    adAdapter.loading = false;
                    adAdapter.adsListener.onAdShow(adBase);
                }
                if (LogUtils.isDebug())
                    LogUtils.debug("ChartBoostSdk" + location
                            + " interstitial"
                            + " didDisplayInterstitial"
                            +"_"+(adAdapter != null));
            }

            /**
             * failed to record click
             */
            @Override
            public void didFailToRecordClick(String location, CBError.CBClickError error) {
                super.didFailToRecordClick(location, error);
                String errorStr = getErrorMsg(error);
                // The SDK's location is ignored here. String concatenation turns the null type
                // into the text null, so the key hashes chartboostchartboostnull, and an adapter
                // is found only if the config map holds that exact key.
                AdBase adBase = getAdBase("chartboost", null);
                AdAdapter adAdapter = AdManager.getInstance().getCreatedAdAdapter(adBase);
                if (adAdapter != null) {
                    adAdapter.adsListener.onAdError(adBase, errorStr, null);
                    adAdapter.loading = false;
                    adAdapter.ready = false;
                }
                LogUtils.error("ChartBoostSdk"
                        + " didFailToRecordClick"
                        + ",error:"
                        + errorStr
                        +"_"+(adAdapter != null));
            }

            /********************* video *********************************/
            /**
             * before show
             */
            @Override
            public boolean shouldDisplayRewardedVideo(String location) {
                // Reports onAdShow as soon as the SDK asks whether to display, before the video
                // appears and whatever super returns.
                AdBase adBase = getAdBase(location, "video");
                AdAdapter adAdapter = AdManager.getInstance().getCreatedAdAdapter(adBase);
                if (adAdapter != null) {
                    adAdapter.loading = false;
                    adAdapter.ready = false;
                    adAdapter.adsListener.onAdShow(adBase);
                }
                if (LogUtils.isDebug())
                    LogUtils.debug("ChartBoostSdk"+location
                            + " video"
                            + " shouldDisplayRewardedVideo");
                return super.shouldDisplayRewardedVideo(location);
            }

            @Override
            public void didCacheRewardedVideo(String location) {
                super.didCacheRewardedVideo(location);
                AdBase adBase = getAdBase(location, "video");
                AdAdapter adAdapter = AdManager.getInstance().getCreatedAdAdapter(adBase);
                if (adAdapter != null) {
                    // Uses the same recheck and listener-before-flags order as
                    // didCacheInterstitial, against the rewarded video cache.
                    if (Chartboost.hasRewardedVideo(location)) {
                        adAdapter.adsListener.onAdLoadSucceeded(adBase);
                        adAdapter.loading = false;
                        adAdapter.ready = true;
                    } else {
                        adAdapter.adsListener.onAdNoFound(adBase);
                        adAdapter.loading = false;
                        adAdapter.ready = false;
                    }
                }
                if (LogUtils.isDebug())
                    LogUtils.debug("ChartBoostSdk"+location
                            + " video"
                            + " didCacheRewardedVideo"
                            +"_"+(adAdapter != null));
            }

            @Override
            public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
                super.didFailToLoadRewardedVideo(location, error);
                String errorStr = getErrorMsg(error);
                AdBase adBase = getAdBase(location, "video");
                AdAdapter adAdapter = AdManager.getInstance().getCreatedAdAdapter(adBase);
                if (adAdapter != null) {
                    // The bare error name is passed with no prefix, and no close event is added
                    // for any error.
                    adAdapter.adsListener.onAdError(adBase, errorStr, null);
                    adAdapter.loading = false;
                    adAdapter.ready = false;
                }
                // Logged only in debug mode, though at error level.
                if (LogUtils.isDebug())
                    LogUtils.error( "ChartBoostSdk"+location
                            + " video"
                            + " didFailToLoadRewardedVideo"
                            + ",error:"
                            + errorStr
                            +"_"+(adAdapter != null));
            }

            @Override
            public void didDismissRewardedVideo(String location) {
                super.didDismissRewardedVideo(location);
                AdBase adBase = getAdBase(location, "video");
                AdAdapter adAdapter = AdManager.getInstance().getCreatedAdAdapter(adBase);
                if (adAdapter != null) {
                    adAdapter.adsListener.onAdClosed(adBase);
                    // As with interstitials, only ready is cleared on dismiss.
                    adAdapter.ready = false;
                }
                if (LogUtils.isDebug())
                    LogUtils.debug( "ChartBoostSdk"+location
                            + " video"
                            + " didDismissRewardedVideo"
                            +"_"+(adAdapter != null));
            }

            @Override
            public void didCloseRewardedVideo(String location) {
                super.didCloseRewardedVideo(location);
                if(LogUtils.isDebug()) {
                    LogUtils.debug("ChartBoostSdk"+location
                            + " video"
                            + " didCloseRewardedVideo");
                }
            }

            @Override
            public void didClickRewardedVideo(String location) {
                super.didClickRewardedVideo(location);
                AdBase adBase = getAdBase(location, "video");
                AdAdapter adAdapter = AdManager.getInstance().getCreatedAdAdapter(adBase);
                if (adAdapter != null) {
                    adAdapter.adsListener.onAdClicked(adBase);
                }
                if (LogUtils.isDebug())
                    LogUtils.debug("ChartBoostSdk"+location
                            + " video"
                            + " didClickRewardedVideo"
                            +"_"+(adAdapter != null));
            }

            /**
             * complete reward
             */
            @Override
            public void didCompleteRewardedVideo(String location, int reward) {
                super.didCompleteRewardedVideo(location, reward);
                AdBase adBase = getAdBase(location, "video");
                AdAdapter adAdapter = AdManager.getInstance().getCreatedAdAdapter(adBase);
                if (adAdapter != null) {
                    // The reward amount is only logged; onRewarded receives just the AdBase, so
                    // every completion looks the same to the listener.
                    adAdapter.adsListener.onRewarded(adBase);
                }
                if (LogUtils.isDebug())
                    LogUtils.debug("ChartBoostSdk"+location
                            + " video"
                            + " didCompleteRewardedVideo"
                            + ",rewards:"+reward
                            +"_"+(adAdapter != null));
            }

            /**
             * show success
             */
            @Override
            public void didDisplayRewardedVideo(String location) {
                super.didDisplayRewardedVideo(location);
                AdBase adBase = getAdBase(location, "video");
                AdAdapter adAdapter = AdManager.getInstance().getCreatedAdAdapter(adBase);
                if (adAdapter != null) {
                    // For video, onAdView marks the confirmed display, because onAdShow was
                    // already sent in shouldDisplayRewardedVideo.
                    adAdapter.adsListener.onAdView(adBase);
                }
                if (LogUtils.isDebug())
                    LogUtils.debug("ChartBoostSdk"+location
                            + " video"
                            + " didDisplayRewardedVideo"
                            +"_"+(adAdapter != null));
            }

            /**
             * before show
             */
            @Override
            public void willDisplayVideo(String location) {
                super.willDisplayVideo(location);
                if (LogUtils.isDebug())
                    LogUtils.debug("ChartBoostSdklocation + video willDisplayVideo");
            }

            @Override
            public void didInitialize() {
                super.didInitialize();
                // This is the only place init becomes true, and nothing resets it. It stays false
                // when initAd skipped the start or the SDK never calls back.
                init = true;
                if (LogUtils.isDebug())
                    LogUtils.debug("ChartBoostSdk"+" init");
            }

            /**
             * finalize  gc()
             */
            @Override
            protected void finalize() throws Throwable {
                if (LogUtils.isDebug())
                    LogUtils.debug( "ChartBoostSdk"+" finalize");
                super.finalize();
            }
        };
    }

    /***
     * get AdBase by the hash code of network name, location and type
     */
    static AdBase getAdBase(String location, String type) {
        AdBase adBase = null;
        if (!TextUtils.isEmpty(location)) {
            // For location default and type video, the key is the hashCode of
            // chartboostdefaultvideo, so a hit needs a map entry keyed the same way.
            int key = ("chartboost"+ location + type).hashCode();
            adBase = AdConfigService.getInstance().adDatas_AdIds.get(key);
        }
        return adBase;
    }

    /**
     * get location: the part of the ad id after the first "_"
     */
    public static String getPlacement(String adId) {
        if (!TextUtils.isEmpty(adId)) {
            String location = "";
            try {
                // Takes everything after the first underscore: cb_default gives default, and a_b_c
                // gives b_c. With no underscore, indexOf returns -1, the start index is 0 and the
                // whole id is returned.
                location = adId.substring(adId.indexOf("_") + 1);
            } catch (Exception e) {
                LogUtils.logException(e) ;
            }
            return location;
        } else {
            return "";
        }
    }

    /**
     * false when Chartboost handled the back press
     */
    public static boolean canBackPressed(){
        return !Chartboost.onBackPressed();
    }



}

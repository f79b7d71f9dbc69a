/*
 * Holds the shared Vungle setup used by the native and video adapters. initAd sets consent and
 * starts SDK initialization once an app id is configured, and a successful start leads to
 * cacheAvailableAds. That method asks AdManager to cache Vungle ads for each group of configs. The
 * adapters also use extractPlacementId to turn configured ad ids into placement ids, and
 * findAdData to map a placement id and ad type back to its config.
 */
package com.ew.sdk.nads.ad.vungle;

import android.text.TextUtils;
import android.util.SparseArray;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.model.AdsData;
import com.ew.sdk.nads.service.AdConfigService;
import com.fineboost.core.plugin.ConsentState;
import com.fineboost.core.plugin.ContextHolder;
import com.fineboost.utils.LogUtils;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.util.ArrayList;

public class VungleSDK {

    /**
     * 初始化 检查数据
     */
    public static void initAd(){
        // Calling this more than once is harmless: once the SDK reports itself initialized, it
        // logs and returns.
        if(Vungle.isInitialized()){
            if(LogUtils.isDebug())LogUtils.log("NGAds_VungleSDK_in isInitialized is true -> return!");
            return;
        }

        try {
            String vungleAppId = AdConfigService.getInstance().vungleAppId;
            // Without an app id, initialization never starts and adapters keep getting the
            // not-initialized error on each load.
            if(TextUtils.isEmpty(vungleAppId)){
                if(LogUtils.isDebug())LogUtils.log("NGAds_VungleSDK_vungleAppId is null!");
                return ;
            }

            // Opt-in is sent only when consent was both checked and granted; an unchecked state
            // counts as opted out. Consent is set before Vungle.init runs.
            if (ConsentState.consentChecked && ConsentState.consentGranted) {
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0");
            } else {
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0.0");
            }

            // The application context is passed rather than the holder's context itself; any
            // exception here is logged and not rethrown.
            Vungle.init(vungleAppId, ContextHolder.context.getApplicationContext(), createInitCallback());
            if(LogUtils.isDebug())LogUtils.log("NGAds_VungleSDK_start init");
        } catch (Exception e){
            e.printStackTrace();
            LogUtils.logException(e);
        }
    }


    /**
     * Builds the listener for initialization results; only success leads to more work.
     */
    private static InitCallback createInitCallback() {
        return new InitCallback() {
            @Override
            public void onSuccess() {
                if(LogUtils.isDebug())LogUtils.logAdEvent("NGAds_VungleSDK", "onSuccess", "vungle", null, null, "init success !");
                //This callback is received once the SDK has been initialized successfully.
                try{
                    // Caching starts only after initialization succeeds; failures inside it are
                    // logged so they do not escape the SDK callback.
                    cacheAvailableAds();
                }catch (Exception e){
                    LogUtils.logException(e);
                }
            }

            @Override
            public void onError(VungleException throwable) {
                // Failure is only logged; the next adapter load that finds the SDK uninitialized
                // calls initAd again.
                if(LogUtils.isDebug())LogUtils.logAdEvent("NGAds_VungleSDK", "onError", "vungle", null, null, throwable.getLocalizedMessage());
                //This callback is received if there was an error in initializing the SDK.
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {
                //Callback notifying that an auto-cached ad is available for a placement
                if(LogUtils.isDebug())LogUtils.logAdEvent("NGAds_VungleSDK", "onAutoCacheAdAvailable", "vungle", null, null, "auto-cached ad cache success! placement id = " + placementId);
            }
        };
    }

    /** 截取adId中第一个"_"之后的部分作为placementId，如果无法截取返回null **/
    protected static String extractPlacementId(String adId){
        // Returns everything after the first underscore, such as "P1" for "vg_P1" and "a_b_c"
        // giving "b_c".
        if(TextUtils.isEmpty(adId)){
            return null;
        }

        String result = null;
        int index =  adId.indexOf("_");
        // index > 0 rejects ids with no underscore (-1) and ids starting with one (0), so both
        // yield null.
        if(index > 0){
            try {
                result = adId.substring(index + 1);
            } catch (Exception e){
                LogUtils.logException(e);
            }

        }

        return result;
    }

    /** 通过placementId和广告类型找到对应广告配置 **/
    protected static AdBase findAdData(String adType, String placementId){
        if(!TextUtils.isEmpty(placementId)){
            // For placement "P1" and type "native" the key is the hash of "vungleP1native"; a
            // config is found only if the map was filled under that same hash.
            int key = ("vungle" + placementId + adType).hashCode();
            return AdConfigService.getInstance().adDatas_AdIds.get(key);
        }
        return null;
    }

    /**
     * Walks every group of ad configs and, in each group, asks AdManager to cache by the type of
     * the first Vungle entry that already has a created adapter.
     */
    static void cacheAvailableAds() {

        final SparseArray<ArrayList<AdsData>> allAdsData = AdConfigService.getInstance().allAdDatas;
        if(null != allAdsData) {
            int size = allAdsData.size();
            if (size > 0) {
                ArrayList<AdsData> tmpAdDatas = null;
                int nSize = 0;
                AdsData tmpAdData = null;
                for (int i = 0; i < size; i++) {
                    tmpAdDatas = allAdsData.valueAt(i);
                    if (null != tmpAdDatas) {
                        nSize = tmpAdDatas.size();
                        if (nSize > 0) {
                            for (int o = 0; o < nSize; o++) {
                                tmpAdData = tmpAdDatas.get(o);
                                if ("vungle".equals(tmpAdData.name) && AdManager.getInstance().getCreatedAdAdapter(tmpAdData) != null) {
                                    // 每种广告类型缓存一次
                                    AdManager.getInstance().cache(tmpAdData.type, "vungle");
                                    // Stopping after the first match makes at most one cache
                                    // request per group.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

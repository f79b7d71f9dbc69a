/*
 * Picks the ad adapter to show for a type and position and wraps the helper checks used around
 * showing. getAdAdapter applies the ad-control switch and mutual exclusion, then checkAdAdapter
 * tries platform ads and the ADBOOST self ad in an order that AdConfigService sets per position.
 * selectPlatformAd walks a sorted copy of the configured ads, bidding ads first, and binds the
 * chosen data to its adapter with setAdData before returning it. The other methods delegate to
 * frequency, mutex, init, load and timeout helper singletons; isReady also classifies loaded ads
 * for AdCacheManager.
 */
package com.ew.sdk.nads.service;

import android.text.TextUtils;
import android.util.SparseArray;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.AdPlatform;
import com.ew.sdk.nads.ad.AdAdapter;
import com.ew.sdk.nads.model.AdsData;
import com.ew.sdk.nads.model.FrequencyCondition;
import com.ew.sdk.nads.util.SparseArrayUtils;
import com.fineboost.core.condition.ConditionUtils;
import com.fineboost.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdCtrlManager {
    private AdCtrlManager() {
    }

    public static AdCtrlManager getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final AdCtrlManager instance = new AdCtrlManager();
    }

    /**
     * 广告控制处理【获取一个广告】
     * 过滤规则:
     * 1. AdCtrl开关配置
     * 2. AdMutex广告互斥
     * 3. 有广告数据
     * 4. 广告展示次数
     */
    public AdAdapter getAdAdapter(String adType, String adPosition) {

        //1.
        if (ConditionUtils.isAdCtrlBlocked(adType, adPosition, null)) {
            if (LogUtils.isDebug()) {
                LogUtils.log("NGAds_AdCtrlManager_getAdAdapter_AdCtrl:" + adType);
            }
            return null;
        }

        //原生广告没有互斥
        //2.
        if (!"native".equals(adType) && !AdMutexHelper.getInstance().checkAdMutex(adType, adPosition)) {
            if (LogUtils.isDebug()) {
                LogUtils.log("NGAds_AdCtrlManager_getAdAdapter_AdMutex:" + adType);
            }
            return null;
        }

        // Reached only when the ad-control switch does not block the pair and, for types other
        // than native, the mutex check passes.
        return checkAdAdapter(adType, adPosition);
    }

    /**
     * 【获取一个可用广告】规则:
     * <p>
     * 1. 自主广告【ADBOOST】
     * 2. 平台广告
     */
    public AdAdapter checkAdAdapter(String adType, String adPosition) {

        int adTypeInt = adType.hashCode();
        boolean isShowAd = AdConfigService.getInstance().isShowAd(adType, adPosition);

        // When platform ads are enabled they go first and the self ad is only a fallback; when
        // they are disabled, a self ad that is not ready still falls back to platform ads.
        if (isShowAd) {

            if (LogUtils.isDebug()) {
                LogUtils.log("NGAds_AdCtrlManager_getAdAdapter_Platform Ad:" + adType);
            }

            AdAdapter adapter = selectPlatformAd(adType, adPosition);
            if (adapter != null) {
                return adapter;
            }
        }

        //如有需要，则先判断自主广告是否可用；否则取平台广告
        if (AdConfigService.getInstance().canShowSelfAd(adType, adPosition)) {

            SparseArray<AdAdapter> adAdapterSparseArray = AdManager.getInstance().allAdApters.get(adTypeInt);
            if (adAdapterSparseArray != null) {
                AdAdapter adAdapter = adAdapterSparseArray.get(AdPlatform.NAME_ADBOOST_HASH);

                if (LogUtils.isDebug()) {
                    LogUtils.log("NGAds_AdCtrlManager_getAdAdapter_Self Ad:" + adType);
                }

                if (adAdapter != null && isReady(adAdapter.getAdData(), adAdapter, adType)) {

                    if (LogUtils.isDebug()) {
                        LogUtils.log("NGAds_AdCtrlManager_getAdAdapter_Self Ad: is ready!!!!" + adType);
                    }

                    return adAdapter;
                }
            }


            // Only when platform ads are disabled; if they were enabled they already returned null
            // above, so the method returns null.
            if (!isShowAd) {
                //如果自主广告不能用，也没有填充平台广告

                if (LogUtils.isDebug()) {
                    LogUtils.log("NGAds_AdCtrlManager_getAdAdapter_Self Ad is not filled, do paltform ads: " + adType);
                }

                return selectPlatformAd(adType, adPosition);
            }
        }

        if (LogUtils.isDebug()) {
            LogUtils.log("NGAds_AdCtrlManager_getAdAdapter_no able ad!!!!" + adType);
        }
        return null;
    }

    /**
     * 从平台广告里获取一个当前可用的广告
     * 3.检查广告的最大展示次数 - max_impressions
     * 4.检查广告的展示频率
     */
    private AdAdapter selectPlatformAd(String adType, String adPosition) {

        int adPlatformEnable = 0;
        // The first element of the weight array acts as the switch: a missing array or a value
        // below 1 closes platform ads for the position.
        int[] platformWeightArray = AdConfigService.getInstance().getAdWeightArray(adType, adPosition);
        if (platformWeightArray == null) {
            adPlatformEnable = 0;
        } else {
            adPlatformEnable = platformWeightArray[0];
        }

        if (adPlatformEnable < 1) {
            if (LogUtils.isDebug()) {
                LogUtils.log("NGAds_AdCtrlManager_selectPlatformAd_Platform Ad is closed " + adType);
            }
            return null;
        }

        int adTypeInt = adType.hashCode();
        if (!SparseArrayUtils.containsKey(AdConfigService.getInstance().allAdDatas, adTypeInt) || !SparseArrayUtils.containsKey(AdManager.getInstance().allAdApters, adTypeInt)) {
            return null;
        }

        //选择平台广告逻辑
        SparseArray<AdAdapter> sparseArray = AdManager.getInstance().allAdApters.get(adTypeInt);
        ArrayList<AdsData> adsDatas = new ArrayList<>(7);
        // Sorting a copy leaves the shared allAdDatas list in the stored order that AdCacheManager
        // walks.
        adsDatas.addAll(AdConfigService.getInstance().allAdDatas.get(adTypeInt));

        Collections.sort(adsDatas, AdCacheManager.getInstance().adsSort);

        AdsData adsData;

        final int size = adsDatas.size();

        int i = 0;

        //fbid 竞价广告先走
        while (i < size) {
            adsData = adsDatas.get(i);

            // First pass looks only at bidding ads, so a ready bidding ad wins over any platform
            // ad sorted ahead of it; isReady returns false if no adapter is found.
            if ("fbidding".equals(adsData.name)) {
                if (adsData.current_impressions.max_impressions <= adsData.current_impressions.had_impressions) {//3.检查广告的最大展示次数
                    if (LogUtils.isDebug()) {
                        LogUtils.log("NGAds_AdCtrlManager_getAdAdapter_isMaxShow: " + true + "_name: " + adsData.name +
                                "_type: " + adsData.type);
                    }
                    i++;
                    continue;
                }
                // Bidding ads skip the check that the adapter currently holds this ad, which the
                // second pass applies to most networks.
                boolean ret = AdShowHelper.getInstance().checkShow(adType, adPosition, adsData.name);//判断广告实例是否可展示
                if (ret) {
                    AdAdapter adAdapter = sparseArray.get(AdManager.getInstance().getAdapterSparseArrayKey(adsData));
                    if (isReady(adsData, adAdapter, adType)) {
                        adAdapter.setAdData(adsData);
                        return adAdapter;
                    }
                }
            }

            i++;
        }

        //platform 广告
        i = 0;
        // Second pass returns the first sorted ad with impressions left that checkShow allows,
        // whose adapter exists, holds it or is shared, and reports ready.
        while (i < size) {
            adsData = adsDatas.get(i);
            //3.检查广告的最大展示次数
            if (adsData.current_impressions.max_impressions <= adsData.current_impressions.had_impressions) {
                if (LogUtils.isDebug()) {
                    LogUtils.log("NGAds_AdCtrlManager_getAdAdapter_isMaxShow: " + true + "_name: " + adsData.name +
                            "_type: " + adsData.type);
                }
            } else {
                //4.检查广告的频率控制
                //检查广告位的单个广告频率是否放行
                boolean ret = AdShowHelper.getInstance().checkShow(adType, adPosition, adsData.name);
                if (ret) {

                    AdAdapter adAdapter = sparseArray.get(AdManager.getInstance().getAdapterSparseArrayKey(adsData));
                    if (adAdapter == null) {

                        if (LogUtils.isDebug()) {
                            LogUtils.log("NGAds_AdCtrlManager_getAdAdapter_adAdapter is null: " + "_name: " + adsData.name +
                                    "_type: " + adsData.type + "_adid: " + adsData.adId);
                        }

                        i++;
                        continue;
                    }

                    // Same shared-adapter rule as AdCacheManager.chooseAds: these networks skip
                    // the check that the adapter holds this ad.
                    boolean isMutex = "unityads".equals(adsData.name) ||
                            ("video".equals(adsData.type) && "ironsrc".equals(adsData.name)) ||
                            "vungle".equals(adsData.name);

                    //先判断是否是本广告
                    if (!isMutex && !adsData.isSameOne(adAdapter.getAdData())) {
                        i++;
                        continue;
                    }

                    boolean isAvailable = isReady(adsData, adAdapter, adType);

                    if (isAvailable) {
                        if (LogUtils.isDebug()) {
                            LogUtils.log("NGAds_AdCtrlManager_getAdAdapter_Platform Ad: " + adType + "_" + adsData.name + " is ready !!!!");
                        }

                        // The adapter is pointed at the chosen data before return, so a shared
                        // adapter shows this entry.
                        adAdapter.setAdData(adsData);
                        return adAdapter;
                    }
                }
            }
            i++;
        }

        //当平台广告都不可用，返回空广告
        return null;
    }


    /**
     * 广告频率控制
     * <p>
     * ★Notice: 注意该方法调用位置
     *
     * @param isReallyShow 是否真正展示Ad，而不是准备Show
     * @param needGapCtl   是否需要插屏间隔时间控制
     */
    public boolean check(String adType, String adPosition, boolean isReallyShow, boolean needGapCtl) {
        // When no frequency condition matches the type and position, the method returns false, so
        // an unconfigured pair never passes.
        int indexl = ConditionUtils.findConditionIndex((List) AdConfigService.getInstance().frequencyConditionList, adType, adPosition, null);
        if (indexl != -1) {
            FrequencyCondition item = AdConfigService.getInstance().frequencyConditionList.get(indexl);

            if (!TextUtils.isEmpty(item.expression)
                    && item.expression.contains("page_in")) {

                // Conditions whose expression mentions page_in register the "type_position" key
                // with AdFrequencyHelper on every call that reaches this point.
                AdFrequencyHelper.getInstance().frequencyList.add(adType + "_" + adPosition);
            }

            boolean isFrequencyPassed = AdFrequencyHelper.getInstance().checkFrequency(item.value, adType, adPosition, isReallyShow);

            boolean isGapPassed = true;
            // Gap control runs only on request; with needGapCtl false the frequency check alone
            // decides.
            if (needGapCtl) {
                isGapPassed = AdFrequencyHelper.getInstance().checkGap(item.ad_gap, adType);
            }

            if (LogUtils.isDebug()) {
                LogUtils.log("NGAds_AdManager_showInterstitial_needGapCtl: " + needGapCtl + "_GapCtrl: " + isGapPassed
                        + "_FrequencyCtrl:" + isFrequencyPassed);
            }

            // True only when both checks pass; frequency passed with gap failed gives false.
            return !isFrequencyPassed || !isGapPassed ? false : true;
        }

        return false;
    }

    /**
     * 重置FrequencyHelper的数值
     */
    public void resetShowFrequency(String adType, String adPosition) {
        AdFrequencyHelper.getInstance().resetShowFrequency(adType, adPosition);
    }

    /**
     * 广告互斥检测
     * <p>
     * 若返回true，则不允许
     */
    public boolean adsIsMutex(String adType, String adPosition, String adPlatform) {

        boolean canUse = AdMutexHelper.getInstance().unMutex(adType, adPosition, adPlatform);
        // Inverted so that true means the platform is blocked for this type and position.
        return !canUse;
    }

    /**
     * 检查广告是否初始化
     * <p>
     * 若返回true，则说明已初始化
     */
    public boolean checkInit(String adType, String adPlatform) {

        return AdInitHelper.getInstance().checkInit(adType, adPlatform);
    }

    /**
     * 检查广告是否可加载
     */
    public boolean checkLoad(String adType, String adPlatform,String  adId) {

        return AdLoadHelper.getInstance().checkLoad(adType,adPlatform,adId);
    }

    /**
     * 广告是否可用 主要用于对加载成功的广告判断是否过期或者已经使用过了
     *
     * @param currentAdapter 需要判断的广告
     */
    public boolean isReady(AdBase adData, AdAdapter currentAdapter, String adType) {
        // 判断广告是否可用 1.广告加载完成 2.广告是否使用过

        if (currentAdapter == null || currentAdapter.getAdData() == null) {

            if (LogUtils.isDebug()) {
                LogUtils.log("NGAds_AdCtrlManager_isReady false! adAdapter is null or ad data is null");
            }

            return false;
        }

        // An adapter with no data bound is never ready; otherwise AdTimeOutHelper decides using
        // the given adData, which for shared adapters may differ from the data the adapter holds.
        return AdTimeOutHelper.getInstance().isAdEffective(adData, currentAdapter, adType);
    }
}

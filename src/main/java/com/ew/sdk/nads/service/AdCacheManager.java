/*
 * Works out which configured ads of one type should be loaded next. getAbleAds reads the type's ad
 * list from AdConfigService and has chooseAds sort ads with existing adapters into loading, ready
 * and failed lists. It then drops bidding ads and compares the configured maximum fill with what
 * is already loading or ready. collectCandidates picks loadable ads in none of those lists,
 * keeping one per name; when no slot is free, only a single candidate outscoring every ready ad is
 * returned. The failed list belongs to the caller and carries state between calls.
 */
package com.ew.sdk.nads.service;

import android.text.TextUtils;
import android.util.SparseArray;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.ad.AdAdapter;
import com.ew.sdk.nads.ad.BiddingAdapter;
import com.ew.sdk.nads.ad.vungle.VungleSDK;
import com.ew.sdk.nads.model.AdsData;
import com.ew.sdk.nads.model.AdsSort;
import com.ew.sdk.nads.model.BidResponseAdBean;
import com.ew.sdk.nads.util.SparseArrayUtils;
import com.fineboost.core.condition.ConditionUtils;
import com.fineboost.utils.LogUtils;
import com.vungle.warren.Vungle;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告缓存管理器
 */
public class AdCacheManager {
    private AdCacheManager() {
    }

    /**
     * The holder class is initialised on first access, so the JVM creates exactly one instance
     * without explicit locking.
     */
    public static AdCacheManager getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final AdCacheManager instance = new AdCacheManager();
    }

    /**
     * Shared comparator; AdCtrlManager.selectPlatformAd sorts its copy of the platform ads with
     * it.
     */
    public AdsSort adsSort = new AdsSort();

    /**
     * 获取可以缓存的广告
     */
    public List<AdsData> getAbleAds(String adType, List<AdBase> tmpAllfailAds) {
        // Every no-result path returns null; a returned list always holds at least one ad, so
        // callers test for null, not emptiness.
        if (TextUtils.isEmpty(adType)) {
            if (LogUtils.isDebug()) {
                LogUtils.log("NGAds_AdCacheManager_ableAds_allAdDatas adType is empty!!!");
            }
            return null;
        }
        // The type string's hashCode keys both AdConfigService.allAdDatas and, in chooseAds,
        // AdManager.allAdApters.
        int keyInt = adType.hashCode();

        if (AdConfigService.getInstance().allAdDatas == null || !SparseArrayUtils.containsKey(
                AdConfigService.getInstance().allAdDatas, keyInt)) {
            if (LogUtils.isDebug()) {
                LogUtils.log("NGAds_AdCacheManager_ableAds_allAdDatas is null or has not " + adType);
            }
            return null;
        }

        //当前所有广告数据
        ArrayList<AdsData> allAds = AdConfigService.getInstance().allAdDatas.get(keyInt);
        if (allAds == null || allAds.isEmpty()) {
            if (LogUtils.isDebug()) {
                LogUtils.log("NGAds_AdCacheManager_ableAds_" + adType + " ads are null!");
            }
            return null;
        }

        ArrayList<AdBase> onLoadingAds = new ArrayList<>(4);
        ArrayList<AdBase> successAds = new ArrayList<>(4);
        // A non-null tmpAllfailAds is changed in place: chooseAds adds timed-out ads and removes
        // expired ones, so passing the same list on each call keeps failures remembered.
        List<AdBase> failAds = tmpAllfailAds == null ? new ArrayList<>(4) : tmpAllfailAds;

        //1、选择广告 ：successAds是可用加载成功的广告
        chooseAds(adType, allAds, onLoadingAds, successAds, failAds);

        {
            List<AdBase> toRemove = null;
            // Bidding ads are removed before counting so they take no fill slot and set no score
            // bar below; collectCandidates skips them too, so they are never returned.
            for (AdBase r_ad : onLoadingAds) {
                if (isFbiddingAd(r_ad)) {
                    if (toRemove == null) {
                        toRemove = new ArrayList<>(1);
                    }
                    toRemove.add(r_ad);
                }
            }

            if (toRemove != null) {
                if (LogUtils.isDebug()) {
                    LogUtils.log("NGAds_AdCacheManager_getAbleAds_remove all fbid ads from onLoadingAds");
                }
                onLoadingAds.removeAll(toRemove);
            }
        }

        {
            List<AdBase> toRemove = null;
            for (AdBase r_ad : successAds) {
                if (isFbiddingAd(r_ad)) {
                    if (toRemove == null) {
                        toRemove = new ArrayList<>(1);
                    }
                    toRemove.add(r_ad);
                }
            }

            if (toRemove != null) {
                if (LogUtils.isDebug()) {
                    LogUtils.log("NGAds_AdCacheManager_getAbleAds_remove all fbid ads from successAds");
                }
                successAds.removeAll(toRemove);
            }
        }


        // Example: max fill 2 with one ad loading and none ready leaves 1 slot; with two ready ads
        // it is 0, and a negative result is clamped to 0 below.
        int maxfill = getMaxFill(adType);

        int allSize = allAds.size();
        int cacheSize = onLoadingAds.size() + successAds.size();
        int failSize = failAds.size();

        //计算需要填充广告的个数
        int needCacheNum = maxfill - cacheSize;//需要填充广告的个数

        if (LogUtils.isDebug()) {
            LogUtils.log("NGAds_AdCacheManager_ableAds_Max_Filled：" + maxfill
                    + "_needCacheNum: " + needCacheNum + "_type: " + adType
                    + "_allSize: " + allSize + "_cacheSize: "
                    + cacheSize + "_successSize: " + successAds.size() + "_failSize: " + failSize);
        }

        if (needCacheNum <= 0) {//暂时不加载
            needCacheNum = 0;
        }

        //获取可以填充的广告
        ArrayList<AdsData> canCacheAds = collectCandidates(adType, allAds, onLoadingAds, successAds, failAds);

        int canCacheSize = canCacheAds.size();
        if (canCacheSize < 1) {

            if (LogUtils.isDebug()) {
                LogUtils.log("NGAds_AdCacheManager_getAbleAds_adType: " + adType + "_canCacheSize: " + canCacheSize);
            }

            return null;
        }

        //同名的广告，只取第一个，其余删除
        if (canCacheAds.size() > 1) {
            ArrayList<AdsData> needRemove = new ArrayList<>(3);

            // Each candidate marks every later entry with the same name, so the first of each name
            // in allAds order survives; [admob#1, fb, admob#2] keeps admob#1 and fb.
            backA:
            for (int i = 0; i < canCacheSize; i++) {
                AdsData a = canCacheAds.get(i);
                if (LogUtils.isDebug()) {
                    LogUtils.log("NGAds_AdCacheManager_getAbleAds_canCacheAds_sort -> " + a.name + "_" + a.type + "_"
                            + a.adId + "_current_priority: " + a.current_priority + "; hashcode: " + a.hashCode());
                }
                forB:
                for (int j = i + 1; j < canCacheSize; j++) {
                    AdsData b = canCacheAds.get(j);

                    if (a.name.equals(b.name)) {
                        needRemove.add(b);
                        continue forB;
                    }
                }
            }

            canCacheAds.removeAll(needRemove);
        }

        // With no free slot, one extra load is allowed only for a candidate that beats every ready
        // ad on priority times 10000 plus score.
        if (needCacheNum == 0) {

            //不填充，是否继续加载优先级相同的广告，进行比价
            double successScorceMax = 0;
            for (AdBase r_success : successAds) {
                AdsData a = (AdsData) r_success;
                // Example: a ready ad of priority 2 and score 35 sets the bar at 20035; a
                // candidate of priority 3 and score 0 (30000) stays, one scoring exactly 20035 is
                // dropped. With no ready ads the bar stays 0.
                if ((10000 * a.current_priority + a.score) > successScorceMax) {
                    successScorceMax = 10000 * a.current_priority + a.score;
                }
            }

            ArrayList<AdsData> delList = new ArrayList<>(3);
            for (AdsData a : canCacheAds) {
                if (successScorceMax >= 10000 * a.current_priority + a.score) {//只有比成功的广告大才加载
                    delList.add(a);
                }
            }

            canCacheAds.removeAll(delList);

            if (canCacheAds.size() > 0) {

                // subList gives a view of canCacheAds holding only its first element.
                List<AdsData> returnList = canCacheAds.subList(0, 1);
                if (LogUtils.isDebug()) {
                    LogUtils.log("NGAds_AdCacheManager_getAbleAds_hasLarger score than the succsee maxscore: "
                            + successScorceMax + "_" + returnList.get(0).name + "_"
                            + returnList.get(0).adId + "_" + returnList.get(0).type);
                }
                return returnList;
            } else {

                if (LogUtils.isDebug()) {
                    LogUtils.log("NGAds_AdCacheManager_getAbleAds_has not larger score than the succsee maxscore: " + successScorceMax);
                }

                return null;
            }

        } else if (needCacheNum > 0 && canCacheAds.size() > needCacheNum) {//需要填充个数大于0，可以填充个数大于需要填充个数

            // More candidates than slots: the first needCacheNum in collected order are returned,
            // so 1 slot and [A, B] gives [A].
            return canCacheAds.subList(0, needCacheNum);
        } else if (needCacheNum > 0 && canCacheAds.size() <= needCacheNum) {//需要填充个数大于0，可以填充个数小于等于需要填充个数

            return canCacheAds;
        } else {
            return null;
        }
    }

    /**
     * 获取可以填充的广告
     */
    private ArrayList<AdsData> collectCandidates(String adType, ArrayList<AdsData> allAds, ArrayList<AdBase> onLoadingAds,
                                                 ArrayList<AdBase> successAds, List<AdBase> failAds) {
        //可以填充的广告
        ArrayList<AdsData> canPreLoadAds = new ArrayList<>(2);

        int size = allAds.size();
        int i = 0;

        AdsData adsData = null;
        // allAds is walked in its stored order, which therefore decides which candidates come
        // first.
        while (i < size) {
            adsData = allAds.get(i);

            // checkVungleReady runs for every ad and has side effects, so a vungle ad can start
            // initialisation even when it would fail the later filters.
            if (!checkVungleReady(adsData) || isFbiddingAd(adsData)) {//vungle是否加载
                i++;
                continue;
            }

            boolean isInited = AdCtrlManager.getInstance().checkInit(adsData.type, adsData.name);//是否延迟初始化

            //广告实例是否已经配置
            boolean isLoaded = AdCtrlManager.getInstance().checkLoad(adsData.type, adsData.name, adsData.adId);

            int maxImpressions = adsData.current_impressions.max_impressions;
            int hadImpressions = adsData.current_impressions.had_impressions;

            // Ads whose platform is not initialised or that AdCtrlManager reports as not loadable
            // are skipped.
            if (!isInited || !isLoaded) {
                i++;
                continue;
            }

            // hasThis matches type, name and adId, so another ad of an already tracked name passes
            // here; the name loop below rejects it only when a same-named ad is loading, not when
            // one is ready or failed.
            if (ConditionUtils.matchCondition(adsData.condition, adType)
                    && maxImpressions > hadImpressions
                    && !hasThis(onLoadingAds, adsData)
                    && !hasThis(successAds, adsData)
                    && !hasThis(failAds, adsData)) {//加载中没有同名广告时才加载
                int loadingSize = onLoadingAds.size();
                boolean isEqual = false;
                for (int j = 0; j < loadingSize; j++) {
                    AdBase tmp = onLoadingAds.get(j);
                    if (adsData.name.equals(tmp.name)) {
                        isEqual = true;
                        break;
                    }
                }

                if (!isEqual) {
                    canPreLoadAds.add(adsData);
                }
            }

            i++;
        }

        return canPreLoadAds;
    }

    /**
     * 检查Vungle广告是否可以加载
     */
    private boolean checkVungleReady(AdsData adsData) {
        // For a vungle ad while the Vungle SDK reports not initialised, each call starts
        // initialisation and asks AdManager to request the ad again, and the ad is left out this
        // round.
        if ("vungle".equals(adsData.name) && !Vungle.isInitialized()) {

            if (LogUtils.isDebug()) {
                LogUtils.log("NGAds_AdCacheManager_getCanCacheAds: Vungle is not Initialized!!!");
            }

            VungleSDK.initAd();
            //重试
            AdManager.getInstance().getAd(adsData);

            return false;
        }

        return true;
    }

    /**
     * 优先级排序，选择加载中、加载过的广告
     */
    public void chooseAds(String adType, List<AdsData> allAds, List<AdBase> onLoadingAds, List<AdBase> successAds, List<AdBase> failAds) {
        if (allAds == null || allAds.isEmpty()) {
            return;
        }

        SparseArray<AdAdapter> adAdapterSparseArray = AdManager.getInstance().allAdApters.get(adType.hashCode());
        if (SparseArrayUtils.isEmpty(adAdapterSparseArray)) {
            return;
        }

        // Only the loading and ready lists are rebuilt; failAds keeps earlier entries. The early
        // returns above leave all three lists untouched.
        onLoadingAds.clear();
        successAds.clear();

        for (int k = 0, size = allAds.size(); k < size; k++) {
            AdsData adsData = allAds.get(k);
            AdAdapter adAdapter = AdManager.getInstance().getCreatedAdAdapter(adsData);
            if (adAdapter == null) {
                continue;
            }

            //判断广告是否被占用
            boolean isMutex = "unityads".equals(adsData.name) ||
                    ("video".equals(adsData.type) && "ironsrc".equals(adsData.name)) ||
                    "vungle".equals(adsData.name);

            // For unityads, vungle and ironsrc video, the adapter's current data need not be this
            // ad; any other ad is skipped unless its adapter currently holds it.
            if (!isMutex && !adsData.isSameOne(adAdapter.getAdData())) {
                continue;
            }

            // Bidding adapters never count as ready here, so they can only enter the loading list.
            boolean isReady = !"fbidding".equals(adAdapter.getName())
                    ? AdCtrlManager.getInstance().isReady(adsData, adAdapter, adType) : false;
            boolean hasImpressionLeft = adsData.current_impressions.max_impressions > adsData.current_impressions.had_impressions;
            boolean isLoaded = adAdapter.getAdData() != null;

            //fb竞价广告还在等待
            if ("fbidding".equals(adAdapter.getName()) && !hasThis(onLoadingAds, adsData)) {
                BiddingAdapter biddingAdapter = (BiddingAdapter) adAdapter;
                BidResponseAdBean bidResponseAdBeanLast = biddingAdapter.getMaxBidResponseAdBean();


                // A bidding adapter whose best bid response has no ad yet is listed as loading and
                // skips the timeout test below.
                if (bidResponseAdBeanLast != null && bidResponseAdBeanLast.ad == null) {
                    onLoadingAds.add(adsData);
                    continue;
                }
            }

            //是否有广告实例且不可用，说明加载中
            if (adAdapter.loading && !isReady) {

                //加载超时
                if (!"fbidding".equals(adAdapter.getName()) && adAdapter.isLoadingTimeOut(adsData.adId, 30 * 1000)) {
                    if (LogUtils.isDebug()) {
                        LogUtils.log("NGAds_AdCacheManager_isLoadingTimeOut: " + adsData.type + "_" + adsData.name + "_" + adsData.adId);
                    }
                    // A non-bidding adapter still loading after 30 * 1000 ms without a usable ad
                    // goes to the failed list instead of the loading list, and hasThis then keeps
                    // collectCandidates from choosing it.
                    failAds.add(adsData);//加入失败队列
                } else if (!hasThis(onLoadingAds, adsData)) {
                    onLoadingAds.add(adsData);
                }

            } else if (isLoaded && isReady) {
                //成功
                if (hasImpressionLeft && !hasThis(successAds, adsData)) {

                    // A ready ad counts only while it still has impressions left.
                    successAds.add(adsData);
                }
            }
        }

        List<AdBase> toRemove = null;
        // A failed entry expires once more than 60 * 1000 ms have passed since lastLoadFailedTime
        // and is reset to 0; one stamped 61 seconds ago is dropped now, and one whose time is 0 is
        // dropped in the same call.
        for (int i = 0; i < failAds.size(); i++) {
            AdBase tmpAdsData = failAds.get(i);
            AdManager.getInstance().getCreatedAdAdapter(tmpAdsData);
            long currentTimeMills = System.currentTimeMillis();
            if (currentTimeMills - tmpAdsData.lastLoadFailedTime > 60 * 1000) {

                if (toRemove == null) {
                    toRemove = new ArrayList<>();
                }

                if (LogUtils.isDebug()) {
                    LogUtils.log("NGAds_AdCacheManager_isFailedTimeOut: " + tmpAdsData.type +
                            "_" + tmpAdsData.name + "_" + tmpAdsData.adId + "_" + "lastLoadFailedTime: " + tmpAdsData.lastLoadFailedTime);
                }

                tmpAdsData.lastLoadFailedTime = 0l;//重置时间
                toRemove.add(tmpAdsData);
            }
        }

        if (toRemove != null) {
            failAds.removeAll(toRemove);
        }
    }

    /**
     * 列表是否含有这个对象
     */
    public boolean hasThis(List<AdBase> datas, AdBase who) {
        // False for a null list or ad; otherwise true on identity or equal type, name and adId,
        // skipping null entries.
        if (datas == null || who == null) {
            return false;
        }

        int oldLen = 0;
        int newLen = 0;
        newLen = oldLen = datas.size();
        for (int i = 0; i < newLen && i < oldLen; i++) {
            AdBase item = datas.get(i);

            if (item == who) {
                return true;
            } else if (item != null && who.type.equals(item.type) && who.name.equals(item.name) && who.adId.equals(item.adId)) {
                return true;
            }
        }
        return false;
    }

    //获取广告的最大填充个数
    private int getMaxFill(String adType) {
        // Defaults to one slot when the type is empty or adMaxFillMap has no entry for its hash.
        if (TextUtils.isEmpty(adType)) {
            return 1;
        }
        int maxFill = 1;

        int adTypeInt = adType.hashCode();
        if (AdConfigService.getInstance().adMaxFillMap.indexOfKey(adTypeInt) > -1) {
            maxFill = AdConfigService.getInstance().adMaxFillMap.get(adTypeInt);
        }

        return maxFill;
    }

    private boolean isFbiddingAd(AdBase ad) {
        // Tests the ad data's name, whereas chooseAds tests the adapter's getName() against the
        // same string.
        if ("fbidding".equals(ad.name)) {
            return true;
        }

        return false;
    }

}

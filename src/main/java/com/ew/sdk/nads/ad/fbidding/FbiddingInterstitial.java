/*
 * Runs a bidding-based interstitial through the Audience Network bidding kit. It first requests
 * bids, then loads an ad only for a bid that wins the outer auction, then shows the best loaded
 * ad. loadAd starts a bid request on a worker thread. Each response is ranked in bidResponseList.
 * The AdManager is then told it may run the external auction, which answers through
 * getMaxBidResponseAdBean, win and loss. A winning bid is loaded by AdListener into bidAdsList,
 * and isReady picks showBean from that list for show. Both lists are shared between the SDK
 * callbacks and the AdManager, and stale entries are purged on each load and each readiness check.
 */
package com.ew.sdk.nads.ad.fbidding;

import android.content.Context;
import android.text.TextUtils;

import com.ew.sdk.ads.common.AdType;
import com.ew.sdk.ads.common.Constant;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.ad.BiddingAdapter;
import com.ew.sdk.nads.ad.InterstitialAdAdapter;
import com.ew.sdk.nads.model.AdsData;
import com.ew.sdk.nads.model.BidResponseAdBean;
import com.ew.sdk.nads.model.BidResponseSort;
import com.ew.sdk.nads.service.AdCtrlManager;
import com.ew.sdk.nads.util.SparseArrayUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.biddingkit.bidders.BidResponseCallback;
import com.facebook.biddingkit.facebook.bidder.FacebookBidder;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.fineboost.core.plugin.ContextHolder;
import com.fineboost.utils.LogUtils;

import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

public class FbiddingInterstitial extends InterstitialAdAdapter implements BiddingAdapter {

    /**
     * Part of the placement id before its first underscore, derived in loadAd and used as both app
     * id and platform id for the bidder.
     */
    private String appId;
    /**
     * Cleared when a bid response starts being merged and set again after trimming, so
     * getMaxBidResponseAdBean returns null while the ranking is in flux.
     */
    boolean locked = true;
    /**
     * All bid responses still in play, sorted so index 0 is the one offered to the external
     * auction. Trimming keeps at most two entries.
     */
    public CopyOnWriteArrayList<BidResponseAdBean> bidResponseList = new CopyOnWriteArrayList<>();//多帖竞价列表
    /**
     * Responses whose ad has been loaded and can be shown. A bean only gets here through
     * AdListener.onAdLoaded.
     */
    public CopyOnWriteArrayList<BidResponseAdBean> bidAdsList = new CopyOnWriteArrayList<>();
    BidResponseSort sorter = new BidResponseSort();
    /**
     * Set by isReady and read by show, so isReady must succeed before show does anything.
     */
    BidResponseAdBean showBean = null;

    @Override
    public void loadAd() {

        try {

            if (adData == null) {
                LogUtils.debug("FbiddingInterstitial adData is null");
                loading = false;
                return;
            }

            // Stops before any timestamps are touched when the impression cap is reached or a
            // close_init/close_load control applies.
            if (checkMaxAndInitLoadCtrl()) {
                loading = false;
                return;
            }

            adData.adStartLoadTime = System.currentTimeMillis();
            adData.adLoadedTime = 0;
                /*走到这里一定是load广告*/
            adData.lastLoadFailedTime = 0;
            loading = true;

            if (!TextUtils.isEmpty(Constant.fbTestId)) {
                AdSettings.addTestDevice(Constant.fbTestId);
            }

            // When the SDK is not up yet, this only starts initialization and returns with loading
            // false. A later loadAd call is needed to actually bid.
            if (!AudienceNetworkAds.isInitialized(ContextHolder.context)) {
                loading = false;
                FbiddingSDK.initAd();
                LogUtils.debug("FbiddingInterstitial_Not initialized return!");
                return;
            }

            if (Constant.childDirected) AdSettings.setMixedAudience(true);
            // Takes the id up to the first underscore, e.g. "123_456" gives "123". With no
            // underscore, indexOf returns -1, substring throws, and the catch resets loading.
            appId = ((AdBase) adData).adId.substring(0, ((AdBase) adData).adId.indexOf("_"));
            // Purges stale responses before adding a new one, so trimming and the auction only see
            // live bids.
            checkResponseTimeOut();

            // The bid request runs off the calling thread. Its results arrive in the callbacks
            // inside requestBid.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    requestBid(ContextHolder.context);
                }
            }).start();

        } catch (Exception e) {
            loading = false;
            e.printStackTrace();
            LogUtils.logException("FbiddingInterstitialloadAd error", e);
        }
    }

    /**
     * Drops every response that isResponseTimeOut reports. Such a bean also leaves bidAdsList only
     * if its loaded ad has timed out too. For example, an expired response whose ad is still fresh
     * stays showable. Removals are collected first and applied after the loop.
     */
    private void checkResponseTimeOut() {
        try {
            CopyOnWriteArrayList<BidResponseAdBean> res = null;
            CopyOnWriteArrayList<BidResponseAdBean> ad = null;
            for (BidResponseAdBean bean : bidResponseList) {
                if (bean == null) continue;
                if (bean.isResponseTimeOut()) {
                    if (res == null) res = new CopyOnWriteArrayList<>();
                    res.add(bean);
                    LogUtils.debug("FbiddingInterstitial checkResponseTimeOut isResponseTimeOut: " + bean.getPrice());

                    if (bidAdsList.contains(bean) && bean.isAdLoadedTimeOut()) {
                        if (ad == null) ad = new CopyOnWriteArrayList<>();
                        ad.add(bean);
                        LogUtils.debug("FbiddingInterstitial checkResponseTimeOut isAdLoadedTimeOut: " + bean.getPrice());
                    }
                }
            }
            if (res != null) bidResponseList.removeAll(res);
            if (ad != null) bidAdsList.removeAll(ad);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("FbiddingInterstitialcheckResponseTimeOut is error " + e);
        }
    }

    /*判断是否触发了closeLoad的黑名单*/
    private boolean checkMaxAndInitLoadCtrl() {
        try {
            boolean isMax = false;
            boolean isInitCtrl = false;
            boolean isLoadCtrl = false;

            AdsData aData = (AdsData) adData;

            // For example, max_impressions 5 and had_impressions 5 gives true, and loadAd returns
            // without bidding.
            isMax = (aData.current_impressions.max_impressions <= aData.current_impressions.had_impressions);
            if (isMax) {
                LogUtils.debug("interstitial _Fbidding isMAX " + isMax + "bidding到了最大的展示数 ->return");
                return isMax;
            }
            isInitCtrl = AdCtrlManager.getInstance().checkInit(aData.type, aData.name);
            isLoadCtrl = AdCtrlManager.getInstance().checkLoad(aData.type, aData.name, aData.adId);
            LogUtils.debug("interstitial _Fbidding ...检查初始化受close_init控制与否 : " + isInitCtrl + "  检查加载受close_load控制与否 : " + isLoadCtrl);

            // Both checks must return true for loading to go on. If either is false, this method
            // reports blocked.
            if (!isInitCtrl || !isLoadCtrl) return true;

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("FbiddingInterstitial maxAndInitLoadCtrl" + e);
        }
        // Reached when nothing blocks, and also when an exception is thrown, in which case loading
        // is allowed.
        return false;
    }

    @Override
    public boolean isReady() {
        boolean isReadied = false;
        try {
            if (!(bidAdsList != null && bidAdsList.size() > 0)) {
                LogUtils.debug("FbiddingInterstitial [isReady] bidAdsList is null");
                return false;
            }
            // After sorting, the walk below visits loaded ads in the sorter's order and stops at
            // the first one whose ad has not timed out.
            Collections.sort(bidAdsList, sorter);//降序
            CopyOnWriteArrayList<BidResponseAdBean> tempResponse = null;
            CopyOnWriteArrayList<BidResponseAdBean> tempList = null;
            for (BidResponseAdBean bean : bidAdsList) {
                //检测缓存bean超时
                if (bean.isAdLoadedTimeOut()) {
                    if (bean.isAdLoadedTimeOut()) {
                        if (tempResponse == null) {
                            tempResponse = new CopyOnWriteArrayList<>();
                        }
                        bean.bidResponse.notifyLoss();
                        tempResponse.add(bean);
                        LogUtils.debug("FbiddingInterstitial [isReady] isAdLoadedTimeOut: " + bean.getPrice() + " _next will remove_notifyLoss");
                        if (bidResponseList.contains(bean)) {
                            if (tempList == null) {
                                tempList = new CopyOnWriteArrayList<>();
                            }
                            tempList.add(bean);
                        }
                    }
                } else {
                    // The first fresh bean becomes the one show will display, and its price
                    // becomes the ad's score.
                    showBean = bean;
                    ((AdsData) adData).score = showBean.getPrice();
                    isReadied = true;
                    LogUtils.debug("FbiddingInterstitial [isReady] has willShowBidAdBean");
                    break;
                }
            }
            // Removal is deferred until after the loop rather than done while walking bidAdsList.
            if (tempList != null) bidResponseList.removeAll(tempList);
            if (tempResponse != null) bidAdsList.removeAll(tempResponse);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("FbiddingInterstitial is isReady error " + e);
        }
        return isReadied;
    }

    /**
     * Builds a bidder for this placement in interstitial format with a freshly fetched bidder
     * token and test mode off. It then waits for exactly one of the two callbacks below.
     */
    final void requestBid(Context paramContext) {

        if (LogUtils.isDebug()) {
            LogUtils.logAdEvent("FbiddingInterstitial", "bidInterstitial", adData.name, "interstitial", ((AdBase) adData).page, "开始请求以及拉取fbiddingInterstitial回执...fbiddingInterstitial placementId = " + ((AdBase) adData).adId + " appId = " + appId);
        }
        new FacebookBidder.Builder(appId,
                ((AdBase) adData).adId,
                FacebookAdBidFormat.INTERSTITIAL, BidderTokenProvider.getBidderToken(paramContext)).setPlatformId(appId).setTestMode(false).buildWithNotifier()
                .retrieveBidWithNotificationCompleted(new BidResponseCallback() {
            public void handleBidResponse(BidWithNotification bidWithNotification) {
                try {
                    // Any response, won or not, marks the adapter ready and not loading, and opens
                    // the lock for the merge.
                    loading = false;
                    ready = true;
                    locked = false;
                    long time = System.currentTimeMillis();
                    BidResponseAdBean readyModel = new BidResponseAdBean(adData, time, bidWithNotification);
                    if (LogUtils.isDebug()) {
                        LogUtils.logAdEvent("FbiddingInterstitial", "bidInterstitial!", adData.name, "interstitial", ((AdBase) adData).page, "新回执拉取成功! Time: " + time + " _Price: " + readyModel.getPrice());
                    }
                    LogUtils.logAdEvent("FbiddingInterstitial", "bidInterstitial", adData.name, "interstitial", ((AdBase) adData).page, "开始bidding内部竞价...");

                    bidResponseList.add(readyModel);
                    Collections.sort(bidResponseList, sorter);
                    // Compares the head of the re-sorted list with the new response only to log
                    // whether the new bid now ranks first.
                    BidResponseAdBean bidResponse = bidResponseList.get(0);
                    if (bidResponse == readyModel) {
                        LogUtils.debug("FbiddingInterstitial 新回执内竞成功");
                    } else {
                        LogUtils.debug("FbiddingInterstitial 新回执内竞失败, maxPrice: " + (bidResponse.getPrice()));
                    }

                    //只保留价格最高的两个回执,其余的通知loss
                    if (!locked) {
                        // Only the top two responses are kept in play. From index 2 on, each
                        // response is told it lost and taken out of both bidAdsList and
                        // bidResponseList.
                        for (int i = bidResponseList.size() - 1; i >= 0; i--) {
                            // Walking from the end keeps the lower indexes stable while removing.
                            // With five responses, indexes 4, 3 and 2 are dropped and 0 and 1
                            // stay.
                            if (i >= 2) {
                                BidResponseAdBean remodel = bidResponseList.get(i);
                                remodel.bidResponse.notifyLoss();
                                bidAdsList.remove(remodel);
                                bidResponseList.remove(remodel);
                                LogUtils.debug("FbiddingInterstitial 扔掉超出的低价回执: " + remodel.getPrice() + "_notifyLoss");
                            }
                        }
                        locked = true;
                    }

                    /*判断fbidding带单拉取外竞自动开始,确保可行性*/
                    AdManager.getInstance().startCheckBidding("interstitial");
                    // While an interstitial is on screen, the outer auction is not re-armed. The
                    // response stays cached for a later round.
                    if (SparseArrayUtils.containsKey(AdManager.getInstance().onShowMap, AdType.TYPE_INTERSTITIAL_HASH)) {
                        LogUtils.logAdEvent("FbiddingInterstitial", "bidInterstitial", null, "interstitial", null, "判断当前正在展示广告,逻辑停止...  -> 返回return");
                        return;
                    } else {
                        LogUtils.logAdEvent("FbiddingInterstitial", "bidInterstitial", null, "interstitial", null, "当前无广告正在展示,可以进行外竞->canBid状态修改为true");
                        // Allows the external auction for interstitials, then asks the AdManager
                        // to run it against getMaxBidResponseAdBean.
                        AdManager.getInstance().canbidValueMap.put("interstitial", true);
                        AdManager.getInstance().checkFBidding("interstitial");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.error("FbiddingInterstitial handleBidResponse is error  " + e);
                }
            }

            public void handleBidResponseFailure(String error) {

                // A failed request clears ready, but cached responses still take part in the
                // auction below.
                loading = false;
                ready = false;

                if (LogUtils.isDebug()) {
                    LogUtils.logAdEvent("FbiddingInterstitial", "bidInterstitial", adData.name, "interstitial", ((AdBase) adData).page, "新回执拉取失败! ErrorMessage:" + error);
                }
                // With an empty cache there is nothing to offer, so the auction is not triggered.
                if (bidResponseList == null || bidResponseList.size() == 0) {
                    LogUtils.debug("FbiddingInterstitial...bid请求失败判断缓存池集合内没有值直接 ->return");
                } else {
                    LogUtils.debug("FbiddingInterstitialbid回执拉取失败...缓存池集合内有值取值集合最高价去外竞开始外竞...");
                    try {
                        if (SparseArrayUtils.containsKey(AdManager.getInstance().onShowMap,AdType.TYPE_INTERSTITIAL_HASH)) {
                            LogUtils.logAdEvent("FbiddingInterstitial", "bidInterstitial", null, "interstitial", null, "判断当前正在展示广告,逻辑停止...  -> 返回return");
                            return;
                        } else {
                            LogUtils.logAdEvent("FbiddingInterstitial", "bidInterstitial", null, "interstitial", null, "当前无广告正在展示,可以进行外竞->canBid状态修改为true");
                            AdManager.getInstance().canbidValueMap.put("interstitial", true);
                            AdManager.getInstance().checkFBidding("interstitial");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.error("FbiddingInterstitialhandleBidResponseFailure is error " + e);
                    }
                }
            }
        });
    }


    @Override
    public BidResponseAdBean getMaxBidResponseAdBean() {
        // Returns null while a new response is being merged, so the auction never sees a
        // half-trimmed list.
        if (!locked) {
            LogUtils.debug("FbiddingInterstitialgetMaxBidResponseAdBean + isLock = false -> return");
            return null;
        }
        if (bidResponseList == null) {
            return null;
        }
        try {
            // On an empty list this check fails and null is returned. Otherwise the head after
            // sorting is returned and its price is copied into the ad's score.
            if (bidResponseList.iterator().hasNext()) {
                Collections.sort(bidResponseList, sorter);
                BidResponseAdBean responseAdBean = bidResponseList.get(0);
                if (adData != null) {
                    if (adData instanceof AdsData) {
                        ((AdsData) adData).score = responseAdBean.getPrice();
                    }
                }
                return responseAdBean;
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("FbiddingInterstitial getMaxBidResponseAdBean is error: " + e.getMessage());
        }
        return null;
    }

    @Override
    public void win(final BidResponseAdBean model) {

        if (model == null) {
            LogUtils.logAdEvent("FbiddingInterstitial", "win", "fbidding", "interstitial", null, "检测请求回来的回执是null -> 逻辑停止...返回！");
            return;
        }

        try {
            loading = false;
            LogUtils.logAdEvent("FbiddingInterstitial", "win", "fbidding", "interstitial", null, "外竞成功开始去拉取广告load bidAd...loadAdFromBid！");
            AdManager.getInstance().stopCheckBidding("interstitial");

            // An already loaded response is not notified again or reloaded. This guards against
            // repeated wins for the same bean.
            if (bidAdsList.contains(model)) {
                LogUtils.debug("FbiddingInterstitial has filled ad, " + model.getPrice());
                return;
            }
            model.bidResponse.notifyWin();
            if (LogUtils.isDebug()) {
                LogUtils.debug("FbiddingInterstitial _bidding广告...send.....Win ");
            }
            // The placement id comes from the bid response, and the bid payload ties this load to
            // that bid.
            InterstitialAd myAd = new InterstitialAd(ContextHolder.context, model.bidResponse.getPlacementId());
            InterstitialAd.InterstitialLoadAdConfig loadAdConfig = myAd.buildLoadAdConfig()
                    .withAdListener(new AdListener(model))
                    .withBid(model.bidResponse.getPayload())
                    .build();
            // The start-of-load event is sent before loadAd, so it always precedes the listener's
            // loaded or error event.
            adsListener.onAdStartLoad(adData);
            myAd.loadAd(loadAdConfig);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(" " + e);
        }
    }

    @Override
    public void loss(BidResponseAdBean model) {
        try {
            if (model == null) {
                LogUtils.logAdEvent("FbiddingInterstitial", "loss", "fbidding", "interstitial", null, "检测请求回来的回执是null -> 逻辑停止...返回！");
                return;
            }
            loading = false;
            model.bidResponse.notifyLoss();
            if (LogUtils.isDebug()) {
                LogUtils.debug("FbiddingInterstitial _bidding广告...send.....loss: ");
            }
            /*判断fbidding带动拉取外竞自动开始,确保可行性*/
            AdManager.getInstance().startRandomBidding("interstitial");

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("loss is error " + e);
        }

    }

    @Override
    public void show(String page) {

        try {

            // showBean is only set by a successful isReady, so show is a no-op until then.
            if (showBean == null) {
                LogUtils.logAdEvent("FbiddingInterstitial", "show", "fbidding", "interstitial", null, "检测请求回来的回执是null -> 逻辑停止...返回！");
                return;
            }

            ready = false;
            ((AdBase) adData).page = page;
            LogUtils.logAdEvent("FbiddingInterstitial", "show", "fbidding", "interstitial", null, "bidding外竞价 Ad score < fbidding price ");
            ((InterstitialAd) showBean.ad).show();

            // Removing the shown bean from both lists keeps it from being offered or shown again.
            bidAdsList.remove(showBean);
            bidResponseList.remove(showBean);
            LogUtils.debug("FbiddingInterstitial [show] remove response and ad");

            /*判断fbidding带单拉取外竞自动开始,确保可行性*/
            LogUtils.logAdEvent("FbiddingInterstitial", "show", "fbidding", "interstitial", null, "canBid 置为 false");
            // Closes the external auction and random bidding while this ad is on screen. The bid
            // callbacks check the same state before re-arming.
            AdManager.canbidValueMap.put("interstitial", false);
            LogUtils.logAdEvent("FbiddingInterstitial", "show", "fbidding", "interstitial", null, "关闭随机拉取...");
            AdManager.getInstance().stopRadomBidding("interstitial");

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logException("show error", e);
        }

    }

    @Override
    public String getName() {
        return "fbidding";
    }

    @Override
    public boolean isFbidPriceSuccess() {
        return false;
    }

    /**
     * Binds one load to the bid response that caused it, so load results update that bean and the
     * shared lists.
     */
    class AdListener implements InterstitialAdListener {

        BidResponseAdBean bean;

        public AdListener(BidResponseAdBean bidResponseAdBean) {
            this.bean = bidResponseAdBean;
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            adsListener.onAdClosed(adData);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // A failed load reports the error, tells the bidder the bid lost, and drops the
            // response from both lists so it is not offered again.
            adsListener.onAdError(adData, adError.getErrorCode() + " Message: ->" + adError.getErrorMessage(), null);
            bean.bidResponse.notifyLoss();
            bidAdsList.remove(bean);
            bidResponseList.remove(bean);
            if (LogUtils.isDebug()) {
                LogUtils.debug("FbiddingInterstitial _bidding广告...send.....loss: ");
                LogUtils.debug("FbiddingInterstitial _bidding广告缓存失败移除该集合的回执...  ");
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Storing the ad and its load time on the bean is what lets isReady judge freshness
            // and show display it.
            bean.ad = ad;
            bean.adLoadedTime = System.currentTimeMillis();

            bidAdsList.add(bean);
            adsListener.onAdLoadSucceeded(adData);
        }

        @Override
        public void onAdClicked(Ad ad) {
            adsListener.onAdClicked(adData);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            adsListener.onAdShow(adData);
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }

    }
}

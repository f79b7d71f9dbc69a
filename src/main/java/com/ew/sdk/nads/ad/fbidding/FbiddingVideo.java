/*
 * Runs a rewarded-video ad source that first gets a bid through the Audience Network bidding kit
 * and loads the real ad only after that bid wins an outside auction. loadAd checks caps and SDK
 * state, then a background thread calls requestBid. Its callback stores each response in
 * bidResponseList, kept sorted by bidSorter and trimmed to two, and asks AdManager to run the
 * auction. win reports the win and loads a RewardedVideoAd with the bid payload. AdListener adds
 * the loaded bean to bidAdsList, where isReady picks pendingBid for show to play. isLocked makes
 * getMaxBidResponseAdBean return null while a new response is being merged.
 */
package com.ew.sdk.nads.ad.fbidding;

import android.content.Context;
import android.text.TextUtils;

import com.ew.sdk.ads.common.AdType;
import com.ew.sdk.ads.common.Constant;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.ad.BiddingAdapter;
import com.ew.sdk.nads.ad.VideoAdAdapter;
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
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.facebook.biddingkit.bidders.BidResponseCallback;
import com.facebook.biddingkit.bidders.BidderWithNotifier;
import com.facebook.biddingkit.facebook.bidder.FacebookBidder;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.fineboost.core.plugin.ContextHolder;
import com.fineboost.utils.LogUtils;

import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

public class FbiddingVideo extends VideoAdAdapter implements BiddingAdapter {

    /**
     * Part of the placement id before the first underscore, set in loadAd and used in requestBid
     * as both app id and platform id.
     */
    private String appId;
    /**
     * Set to false when a bid response arrives and back to true once trimming ends; while false,
     * getMaxBidResponseAdBean returns null.
     */
    boolean isLocked = true;

    /**
     * Every response not yet expired, kept sorted by bidSorter so index 0 is the best one;
     * copy-on-write because the bid callback, the load thread and outside callers all touch it.
     */
    public CopyOnWriteArrayList<BidResponseAdBean> bidResponseList = new CopyOnWriteArrayList<>();
    /**
     * Responses whose ad finished loading after a win; isReady and show read only from this list.
     */
    public CopyOnWriteArrayList<BidResponseAdBean> bidAdsList = new CopyOnWriteArrayList<>();
    BidResponseSort bidSorter = new BidResponseSort();
    //外链当前的广告的回执类
    BidResponseAdBean pendingBid = null;

    /**
     * 检查条件后异步请求竞价回执
     */
    @Override
    public void loadAd() {
        // Any exception resets loading so a later call can start a new attempt.
        try {
            if (adData == null) {
                LogUtils.debug("FbiddingVideo adData is null");
                loading = false;
                return;
            }
            if (shouldSkipLoad()) {
                loading = false;
                return;
            }

            // Timestamps are reset before the request so load timing covers only this attempt.
            adData.adStartLoadTime = System.currentTimeMillis();
            adData.adLoadedTime = 0;
            adData.lastLoadFailedTime = 0;
            loading = true;
            if (!TextUtils.isEmpty(Constant.fbTestId)) AdSettings.addTestDevice(Constant.fbTestId);
            boolean isInitialized = AudienceNetworkAds.isInitialized(ContextHolder.context);
            // When the SDK is not initialized, initialization is started and this attempt is
            // dropped; loadAd must be called again once it is ready.
            if (!isInitialized) {
                loading = false;
                FbiddingSDK.initAd();
                LogUtils.debug("FbiddingVideo_Not initialized return!");
                return;
            }
            if (Constant.childDirected) {
                AdSettings.setMixedAudience(true);
            }
            // For adId "123_456" this gives "123"; an id with no underscore makes indexOf return
            // -1, substring throws, and the catch below clears loading.
            appId = ((AdBase) adData).adId.substring(0, ((AdBase) adData).adId.indexOf("_"));
            // Expired responses are pruned before a new one is requested, so the list does not
            // keep growing.
            removeTimedOutBids();
            // The token fetch and bid request run on a new thread rather than the caller's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    requestBid(ContextHolder.context);
                }
            }).start();
        } catch (Exception e) {
            loading = false;
            e.printStackTrace();
            LogUtils.logException("FbiddingVideoloadAd error", e);
        }
    }

    /**
     * 检测是否应在加载广告阶段停止加载
     * 1.当前在close-init 或者 close-load中
     * 2.当前广告已达到上限
     */
    private boolean shouldSkipLoad() {
        AdsData a = (AdsData) adData;

        // For example, max 5 and had 5 means the cap is reached and loading is skipped; a max of 0
        // always skips.
        boolean isMAX = a.current_impressions.max_impressions <= a.current_impressions.had_impressions;
        if (isMAX) {
            LogUtils.debug("video  FbiddingVideo isMAX " + isMAX + "bidding到了最大的展示数 ->return");
            return true;
        }

        // Both the close-init and close-load controls must allow this source; either one false
        // skips the load.
        boolean canInit = AdCtrlManager.getInstance().checkInit(a.type, a.name);
        boolean canLoad = AdCtrlManager.getInstance().checkLoad(a.type, a.name, a.adId);

        LogUtils.debug("video FbiddingVideo ...检查初始化受close_init控制与否 : " + canInit + "  检查加载受close_load控制与否 : " + canLoad);
        if (!canInit || !canLoad) {
            return true;
        }

        return false;
    }

    /**
     * 移除已过期的回执
     */
    private void removeTimedOutBids() {
        // Expired beans are gathered first and removed after the loop; the lists are only created
        // when something has actually expired.
        CopyOnWriteArrayList<BidResponseAdBean> timeoutResponseLoadAdBeans = null;
        CopyOnWriteArrayList<BidResponseAdBean> timeoutBidAdLoadAdBeans = null;
        for (BidResponseAdBean bid : bidResponseList) {
            if (bid != null && bid.isResponseTimeOut()) {
                if (timeoutResponseLoadAdBeans == null) {
                    timeoutResponseLoadAdBeans = new CopyOnWriteArrayList<>();
                }
                timeoutResponseLoadAdBeans.add(bid);
                LogUtils.debug("FbiddingVideocheckResponseTimeOut isResponseTimeOut: " + bid.getPrice());
                // A loaded ad leaves bidAdsList only if its own load timeout has also passed, so
                // an expired response can still have a fresh ad in bidAdsList.
                if (bidAdsList.contains(bid) && bid.isAdLoadedTimeOut()) {
                    if (timeoutBidAdLoadAdBeans == null) {
                        timeoutBidAdLoadAdBeans = new CopyOnWriteArrayList<>();
                    }
                    timeoutBidAdLoadAdBeans.add(bid);
                    LogUtils.debug("FbiddingVideocheckResponseTimeOut isAdLoadedTimeOut: " + bid.getPrice());
                }
            }
        }
        if (timeoutResponseLoadAdBeans != null) {
            bidResponseList.removeAll(timeoutResponseLoadAdBeans);
        }
        if (timeoutBidAdLoadAdBeans != null) {
            bidAdsList.removeAll(timeoutBidAdLoadAdBeans);
        }
    }

    /*外部竞价*/
    final void requestBid(Context context) {
        if (LogUtils.isDebug())
            LogUtils.logBidding("FbiddingVideo", "bidVideo", adData.name, "video", ((AdBase) adData).page, "开始请求fbiddingVideo回执...fbiddingVideo placementId = " + ((AdBase) adData).adId + " appId = " + appId);

        // A bidder token is fetched on every request, so each bid carries its own token.
        String bidderToken = BidderTokenProvider.getBidderToken(context);
        boolean isTestMode = false;
        String platformId = appId;
        // The bidder gets app id, placement id, the rewarded-video format and the token, with test
        // mode off; buildWithNotifier gives a bidder whose responses can later report win or loss.
        BidderWithNotifier bidderWithNotifier = new FacebookBidder.Builder(
                appId, ((AdBase) adData).adId,
                FacebookAdBidFormat.REWARDED_VIDEO,
                bidderToken)
                .setPlatformId(platformId)
                .setTestMode(isTestMode).buildWithNotifier();
        if (LogUtils.isDebug())
            LogUtils.logBidding("FbiddingVideo", "bidVideo", adData.name, "video", ((AdBase) adData).page, "开始拉取fbiddingVideo回执,fbiddingVideo start getFBBid " + ((AdBase) adData).adId);

        // Start an asynchronous bid call
        // Bid will be processed in the callback
        bidderWithNotifier.retrieveBidWithNotificationCompleted(new BidResponseCallback() {
            @Override
            public void handleBidResponse(final BidWithNotification response) {
                try {
                    // Success clears loading and marks ready; isLocked stays false until the trim
                    // step below finishes.
                    loading = false;
                    ready = true;
                    isLocked = false;
                    long time = System.currentTimeMillis();
                    BidResponseAdBean responseBean = new BidResponseAdBean(adData, time, response);
                    if (LogUtils.isDebug())
                        LogUtils.logBidding("FbiddingVideo", "bidVideo", adData.name, "video", ((AdBase) adData).page, "新回执拉取成功! Time: " + time + " _Price: " + responseBean.getPrice());

                    LogUtils.logBidding("FbiddingVideo", "bidVideo", adData.name, "video", ((AdBase) adData).page, " 开始bidding内部竞价...fbiddingVideo  bidding");
                    bidResponseList.add(responseBean);
                    // After sorting, index 0 holds the best response. Example: a cached 3.0 and a
                    // new 2.0 make the cached one the max, so the new response loses the internal
                    // auction.
                    Collections.sort(bidResponseList, bidSorter);
                    BidResponseAdBean maxResult = bidResponseList.get(0);
                    if (maxResult == responseBean) {
                        LogUtils.debug("FbiddingVideo 新回执内竞成功");
                    } else {
                        LogUtils.debug("FbiddingVideo 新回执内竞失败, maxPrice: " + maxResult.getPrice());
                    }

                    // Only the two highest-priced responses are kept as candidates; entries from
                    // index 2 on are reported as lost and removed from both lists.
                    if (!isLocked) {
                        // Walking from the end keeps lower indices stable while removing; with
                        // four entries, indices 3 and 2 are removed and only the best two remain.
                        for (int i = bidResponseList.size() - 1; i >= 0; i--) {
                            if (i >= 2) {
                                BidResponseAdBean bean = bidResponseList.get(i);
                                bean.bidResponse.notifyLoss();
                                bidAdsList.remove(bean);
                                bidResponseList.remove(bean);
                                LogUtils.debug("FbiddingVideo 扔掉超出的低价回执: " + bean.getPrice() + "_notifyLoss");
                            }
                        }
                        isLocked = true;
                    }

                    // If a video is on screen (its hash is in onShowMap), the outside auction
                    // waits; otherwise the canbid flag is set and checkFBidding runs it.
                    AdManager.getInstance().startCheckBidding("video");
                    if (SparseArrayUtils.containsKey(AdManager.getInstance().onShowMap, AdType.TYPE_VIDEO_HASH)) {
                        LogUtils.logBidding("FbiddingVideo", "bidVideo", "fbidding", "video", null, "判断当前正在展示广告,逻辑停止...  -> 返回return");
                    } else {
                        LogUtils.logBidding("FbiddingVideo", "bidVideo", "fbidding", "video", null, "当前无广告正在展示,可以进行外竞->canBid状态修改为true");
                        AdManager.getInstance().canbidValueMap.put("video", true);
                        AdManager.getInstance().checkFBidding("video");
                    }
                } catch (Exception e) {
                    loading = false;
                    e.printStackTrace();
                    LogUtils.error("FbiddingVideo handleBidResponse is error " + e);
                }
            }

            @Override
            public void handleBidResponseFailure(final String errorMessage) {
                // A failed request still lets cached responses compete: with a non-empty list, the
                // same on-screen check and auction as on success follow.
                loading = false;
                ready = false;
                if (LogUtils.isDebug())
                    LogUtils.logBidding("FbiddingVideo", "bidVideo", adData.name, "video", ((AdBase) adData).page, "新回执拉取失败! ErrorMessage:" + errorMessage);
                if (bidResponseList == null || bidResponseList.size() == 0) {
                    LogUtils.debug("FbiddingVideo...bid请求失败判断缓存池集合内没有值直接 ->return");
                } else {
                    LogUtils.debug("FbiddingVideo...bid回执拉取失败...缓存池集合内有值取值集合最高价去外竞开始外竞...");
                    if (SparseArrayUtils.containsKey(AdManager.getInstance().onShowMap, AdType.TYPE_VIDEO_HASH)) {
                        // 判断当前正在展示广告,逻辑停止...  -> 返回return
                        LogUtils.logBidding("FbiddingVideo", "bidVideo", "fbidding", "video", null, "判断当前正在展示广告,逻辑停止...  -> 返回return");
                    } else {
                        // 当前无广告正在展示,可以进行外竞->canBid状态修改为true
                        LogUtils.logBidding("FbiddingVideo", "bidVideo", "fbidding", "video", null, "当前无广告正在展示,可以进行外竞->canBid状态修改为true");
                        AdManager.getInstance().canbidValueMap.put("video", true);
                        AdManager.getInstance().checkFBidding("video");
                    }
                }
            }
        });
    }


    /**
     * 取出bidResponseList集合内分数最高的回执
     */
    @Override
    public BidResponseAdBean getMaxBidResponseAdBean() {
        // Returns null while a new response is still being merged and trimmed.
        if (!isLocked) {
            LogUtils.debug("FbiddingVideogetMaxBidResponseAdBean + isLock = false -> return");
            return null;
        }
        if (bidResponseList == null) return null;
        try {
            // On an empty list, hasNext is false and the method falls through to return null.
            if (bidResponseList.iterator().hasNext()) {
                Collections.sort(bidResponseList, bidSorter);
                BidResponseAdBean result = bidResponseList.get(0);
                if (adData != null && adData instanceof AdsData) {
                    AdsData mads = (AdsData) (adData);
                    // The best price is recorded as this source's score on adData.
                    mads.score = result.getPrice();
                }
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("FbiddingVideo getMaxBidResponseAdBean is error: " + e.getMessage());
        }
        return null;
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
     * 根据当前的价格判断是否存在可以展示的对象
     */
    @Override
    public boolean isReady() {
        boolean result = false;
        // With no loaded ads, nothing can be shown.
        if (bidAdsList == null || bidAdsList.size() <= 0) {
            LogUtils.debug("FbiddingVideo[isReady] bidAdsList is null");
            return result;
        }
        //filter
        Collections.sort(bidAdsList, bidSorter);
        CopyOnWriteArrayList<BidResponseAdBean> needRemoveTimeOut = null;
        CopyOnWriteArrayList<BidResponseAdBean> isLoadedAdBeans = null;
        for (BidResponseAdBean bean : bidAdsList) {
            // Each timed-out loaded ad gets notifyLoss and is queued for removal from both lists,
            // and the loop moves on to the next price.
            if (bean.isAdLoadedTimeOut()) {
                if (bean.isAdLoadedTimeOut()) {
                    //删掉
                    if (isLoadedAdBeans == null) {
                        isLoadedAdBeans = new CopyOnWriteArrayList<>();
                    }
                    bean.bidResponse.notifyLoss();
                    isLoadedAdBeans.add(bean);
                    LogUtils.debug("FbiddingVideo[isReady] isAdLoadedTimeOut: " + bean.getPrice() + " _next will remove_notifyLoss");
                    //throw timeout response
                    if (bidResponseList.contains(bean)) {
                        if (needRemoveTimeOut == null) {
                            needRemoveTimeOut = new CopyOnWriteArrayList<>();
                        }
                        needRemoveTimeOut.add(bean);
                    }
                }
            } else {
                // The first fresh ad becomes pendingBid, its price becomes the score, and the loop
                // stops. Example: prices 5 (timed out), 4 and 3 remove 5, pick 4 and keep 3.
                pendingBid = bean;
                AdsData ads = (AdsData) adData;
                ads.score = pendingBid.getPrice();
                LogUtils.debug("FbiddingVideo[isReady] has willShowBidAdBean");
                result = true;
                break;
            }
        }
        if (needRemoveTimeOut != null) {
            bidResponseList.removeAll(needRemoveTimeOut);
        }
        if (isLoadedAdBeans != null) {
            bidAdsList.removeAll(isLoadedAdBeans);
        }
        return result;
    }

    /**
     * 展示本地广告
     *
     * @param page
     */
    @Override
    public void show(final String page) {
        try {
            // show depends on an earlier isReady call having set pendingBid.
            if (pendingBid == null) {
                LogUtils.logBidding("FbiddingVideo", "show", null, "video", null, "检测请求回来的回执是null -> 逻辑停止...返回！");
                return;
            }
            ready = false;
            ((AdBase) adData).page = page;
            LogUtils.logBidding("FbiddingVideo", " show", "fbidding", "video", null, "Ad score < fbidding price ");
            ((RewardedVideoAd)pendingBid.ad).show();
            // The shown bean is removed from both lists so it is not picked again, but pendingBid
            // still points to it.
            bidAdsList.remove(pendingBid);
            bidResponseList.remove(pendingBid);
            LogUtils.debug("FbiddingVideo FbiddingVideo [show] remove response and ad");
            LogUtils.logBidding("FbiddingVideo", "show", "fbidding", "video", null, "canBid 置为 false");
            // While this ad plays, the canbid flag is cleared and random bidding is stopped for
            // video.
            AdManager.canbidValueMap.put("video", false);

            LogUtils.logBidding("FbiddingVideo", "show", "fbidding", "video", null, "关闭随机拉取...");
            AdManager.getInstance().stopRadomBidding("video");

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logException("FbiddingVideoshow error", e);
        }
    }

    /**
     * 外链和随机的竞价获胜
     *
     * @param response 回执类
     */
    @Override
    public void win(BidResponseAdBean response) {
        if (response == null) {
            LogUtils.logBidding("FbiddingVideo", "win", "fbidding", "video", null, "检测请求回来的回执是null-> 逻辑停止...返回！");
            return;
        }
        loading = false;
        LogUtils.logBidding("FbiddingVideo", "win", "fbidding", "video", null, "开始去拉取广告load bidAd...loadAdFromBid！");
        // Periodic check bidding for video stops once a winner is chosen.
        AdManager.getInstance().stopCheckBidding("video");
        // If the winner already has a loaded ad, the method returns without reporting the win
        // again or reloading.
        if (bidAdsList.contains(response)) {
            LogUtils.debug("FbiddingVideo has filled ad, " + response.getPrice());
            return;
        }
        //call external
        response.bidResponse.notifyWin();
        if (LogUtils.isDebug())
            LogUtils.debug("FbiddingVideo _bidding广告...send.....Win ");

        RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(ContextHolder.context, response.bidResponse.getPlacementId());

        RewardedVideoAd.RewardedVideoLoadAdConfig rewardedVideoLoadAdConfig = rewardedVideoAd.buildLoadAdConfig()
                .withAdListener(new AdListener(response))
                .withBid(response.bidResponse.getPayload())
                .build();
        // Load start is reported before loadAd; the result arrives through the AdListener bound to
        // this response.
        adsListener.onAdStartLoad(adData);
        rewardedVideoAd.loadAd(rewardedVideoLoadAdConfig);

    }

    /**
     * 外链和随机的竞价失败
     *
     * @param response 回执类
     */
    @Override
    public void loss(BidResponseAdBean response) {
        if (response == null) {
            LogUtils.logBidding("FbiddingVideo", "loss", null, "video", null, "检测请求回来的回执是null-> 逻辑停止...返回！");
            return;
        }
        loading = false;
        // The loss is reported but the response stays in the lists; random bidding then restarts
        // for video.
        response.bidResponse.notifyLoss();
        LogUtils.debug("FbiddingVideo _bidding广告...send.....loss: ");

        //开始随机bidding
        AdManager.getInstance().startRandomBidding("video");
    }


    /**
     * Each listener is bound to one response bean, so its callbacks update that bean and no other.
     */
    class AdListener implements RewardedVideoAdListener {

        BidResponseAdBean bean;

        public AdListener(BidResponseAdBean bean) {
            this.bean = bean;
        }

        @Override
        public void onAdLoaded(Ad ad) {
            loading = false;
            // Storing the ad and its load time lets isReady expire it through isAdLoadedTimeOut
            // and lets show play it.
            bean.ad = ad;
            bean.adLoadedTime = System.currentTimeMillis();
            bidAdsList.add(bean);
            adsListener.onAdLoadSucceeded(adData);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            ready = false;
            loading = false;
            adsListener.onAdError(adData, adError.getErrorCode() + " Message: ->" + adError.getErrorMessage(), null);
            // A failed load counts as a loss and is removed from both lists, so it cannot be
            // picked again.
            bean.bidResponse.notifyLoss();
            bidAdsList.remove(bean);
            bidResponseList.remove(bean);
            if (LogUtils.isDebug()) {
                LogUtils.debug("FbiddingVideo _bidding广告...send.....loss: ");
                LogUtils.debug("FbiddingVideo _bidding广告缓存失败移除该集合的回执...  ");
            }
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
        public void onRewardedVideoCompleted() {
            // Completion reports the view end first, then the reward.
            adsListener.onAdViewEnd(adData);
            adsListener.onRewarded(adData);
        }

        @Override
        public void onRewardedVideoClosed() {
            // Closing is passed to the shared listener only; the lists are already updated by
            // show.
            adsListener.onAdClosed(adData);
        }
    }

}

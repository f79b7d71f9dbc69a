/*
 * Loads a Smaato banner in two steps: loadAd makes sure the SDK is initialized and calls
 * AdManager's smaatoSetAge, then load builds a sized BannerView and asks Unified Bidding for a
 * prebid. When a bid arrives, prebidListener starts the real banner load and walks the configured
 * banner sources, writing the bid price into the "smaato" entry's score and logging which sources
 * are left out or already cached. eventListener then keeps the shared ready, loading and canLoad
 * flags in step and forwards each outcome to adsListener. getBannerView hands out the view and
 * closes the canLoad gate.
 */
package com.ew.sdk.nads.ad.smaato;

import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.ew.sdk.ads.common.AdSize;
import com.ew.sdk.ads.common.AdType;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.ad.BannerAdAdapter;
import com.ew.sdk.nads.model.AdsData;
import com.ew.sdk.nads.service.AdCacheManager;
import com.ew.sdk.nads.service.AdConfigService;
import com.ew.sdk.nads.util.SparseArrayUtils;
import com.fineboost.core.plugin.ActivityHolder;
import com.fineboost.utils.LogUtils;
import com.smaato.sdk.banner.ad.AutoReloadInterval;
import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.banner.widget.BannerError;
import com.smaato.sdk.banner.widget.BannerView;
import com.smaato.sdk.ub.UBBannerSize;
import com.smaato.sdk.ub.UBBid;
import com.smaato.sdk.ub.UBBidRequestError;
import com.smaato.sdk.ub.UnifiedBidding;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class SmaatoBiddingBanner extends BannerAdAdapter {
    /**
     * Created anew on each load; prebidListener loads into it, getBannerView returns it and
     * onDestroy destroys it.
     */
    BannerView bannerView;
    String adUnitId;
    /**
     * Gate for loadAd: getBannerView sets it false, and only a bid error, a load failure or a TTL
     * expiry sets it back to true.
     */
    boolean canLoad = true;

    @Override
    public void loadAd() {

        // SDK setup runs before the canLoad check, so it still happens when the load itself is
        // skipped.
        if (!SmaatoSDK.isInitSmatto) {
            SmaatoSDK.init();
        }
        AdManager.getInstance().smaatoSetAge();
        //防止重复进入
        if (!canLoad) {
            return;
        }

        this.load();
    }

    public void load() {
        // Takes the part after the first underscore, e.g. "x_123" gives "123"; an id without an
        // underscore gives null.
        adUnitId = SmaatoSDK.parseAdUnitId(((AdBase) adData).adId);
        //请求广告入口
        try {
            // Any exception while building the view or sending the prebid is only logged, and
            // onAdStartLoad is then not reported.
            bannerView = new BannerView(ActivityHolder.activity);
            // 下面这些都是二选一的

            ViewGroup.LayoutParams params;

            // Create a layout param for the ad view
            if (AdConfigService.banner_style == 0) {
                params = new ViewGroup.LayoutParams(
                        (int) ((320 * AdSize.density)), (int) ((50 * AdSize.density)));
            } else {
                switch (AdSize.adSize) {
                    case ADSIZE_UNIT_728:
                        params = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT
                                , (int) ((90 * AdSize.density)));
                        break;
                    default:
                        params = new ViewGroup.LayoutParams(
                                (int) ((320 * AdSize.density)), (int) ((55 * AdSize.density)));
                        break;
                }
            }
            bannerView.setLayoutParams(params);
            // The bid is always requested for 320x50 whatever layout was chosen above; the banner
            // itself loads only once the bid result arrives.
            UnifiedBidding.prebidBanner(adUnitId,UBBannerSize.XX_LARGE_320x50, prebidListener);
            // Reported as soon as the prebid request is sent, not when its result comes back.
            adsListener.onAdStartLoad(adData);
        } catch (Exception e) {
            LogUtils.error(e + " SmaatoBiddingBanner loadAd is Exception.");
        }
    }

    private UnifiedBidding.PrebidListener prebidListener = new UnifiedBidding.PrebidListener() {
        @Override
        public void onPrebidResult(UBBid ubBid, UBBidRequestError ubBidRequestError) {
            // If the bid and the error are both null, nothing happens and the flags keep their
            // values.
            if (ubBid != null) {
                final double ubBidRlt = (double) ubBid.bidPrice;//竞价结果
                if (LogUtils.isDebug()) {
                    LogUtils.debug("SmaatoBiddingBanner_ubBid: " + ubBidRlt);
                }
                // Auto-reload is turned off, so the SDK does not swap the creative on its own
                // before getBannerView hands it out.
                bannerView.loadAd(adUnitId, BannerAdSize.XX_LARGE_320x50);
                bannerView.setAutoReloadInterval(AutoReloadInterval.DISABLED);
                bannerView.setEventListener(eventListener);
                //进行竞价去掉失败加载
                ArrayList<AdsData> datas = AdConfigService.getInstance().allAdDatas.get(AdType.TYPE_BANNER_HASH);
                ArrayList<AdBase> caches = new ArrayList<>(4);//缓存
                ArrayList<AdBase> bfloadings = new ArrayList<>(4);//buffer loading
                ArrayList<AdBase> loadings = new ArrayList<>(4);//loading
                CopyOnWriteArrayList<AdBase> failList = null;
                int valus = AdType.TYPE_BANNER_HASH;
                // The banner entry of failMap, when present, is read as the list of sources to
                // skip; without it no source is skipped for failure.
                SparseArray<CopyOnWriteArrayList<AdBase>> array = AdManager.getInstance().failMap;
                if (SparseArrayUtils.containsKey(array, valus)) {
                    failList = array.get(valus);
                }
                // chooseAds sorts the sources into the three lists; only bfloadings and caches are
                // read below.
                AdCacheManager.getInstance().chooseAds("banner", datas, bfloadings, caches, loadings);
                ArrayList<AdsData> removeQueue = new ArrayList<>();
                // The smaato entry takes the bid as its score, e.g. a bid of 1.5 sets its score to
                // 1.5. Sources in failList or bfloadings are only logged. Any other source scoring
                // above the bid, e.g. 2.0 against 1.5, is queued. So is a zero-score source whose
                // current_priority is above this adapter's. A source can be queued twice.
                for (AdsData ad : datas) {
                    if (ad.name.equals("smaato"))
                        ad.score = ubBidRlt;
                    if (failList != null && failList.contains(ad)) {
                        LogUtils.adLog("SmaatoBiddingBanner", "排除中", ad.name, "banner", null, "排除广告加载失败的平台....  score:" + ad.score + "  优先级为：" + ad.current_priority);
                    } else if (bfloadings.contains(ad)) {
                        LogUtils.adLog("SmaatoBiddingBanner", "排除中", ad.name, "banner", null, "排除正在loding的....  score:" + ad.score + "  优先级为：" + ad.current_priority);
                    } else {
                        if (ubBidRlt < ad.score) {
                            removeQueue.add(ad);
                        }
                        if (ad.score == 0 && ad.current_priority > ((AdsData) adData).current_priority) {
                            removeQueue.add(ad);
                        }
                        if (caches.contains(ad)) {
                            LogUtils.adLog("SmaatoBiddingBanner", "checkFBidding", ad.name, "banner", null, "缓存成功的广告平台....  score:" + ad.score + "  优先级为：" + ad.current_priority);
                        }
                    }
                }
            } else if (ubBidRequestError != null) {
                // A failed bid reopens all three flags so the next loadAd runs in full.
                ready = false;
                loading = false;
                canLoad = true;
                adsListener.onAdError(adData, ubBidRequestError.error.toString(), null);
            }
        }
    };

    BannerView.EventListener eventListener = new BannerView.EventListener() {
        @Override
        public void onAdLoaded(BannerView bannerView2) {
            // canLoad is left as it was, so it stays true until getBannerView closes it.
            ready = true;
            loading = false;
            adsListener.onAdLoadSucceeded(adData);
        }

        @Override
        public void onAdFailedToLoad(BannerView bannerView2, BannerError bannerError) {
            ready = false;
            loading = false;
            // A failed load reopens canLoad so the next loadAd can try again.
            canLoad = true;

            adsListener.onAdError(adData, bannerError.toString(), null);
        }

        @Override
        public void onAdImpression(BannerView bannerView2) {
            if (LogUtils.isDebug()) {
                LogUtils.debug("SmaatoBanner is  onAdImpression...");
            }
        }

        @Override
        public void onAdClicked(BannerView bannerView2) {
            adsListener.onAdClicked(adData);
        }

        @Override
        public void onAdTTLExpired(BannerView bannerView2) {
            // Expiry is reported as an error and resets the flags the same way as a load failure.
            ready = false;
            loading = false;
            canLoad = true;
            adsListener.onAdError(adData, "SmaatoBanner is  onAdTTLExpired", null);
        }
    };



    @Override
    public View getBannerView() {
        // Handing out the view clears ready and canLoad, so isReady returns false and loadAd does
        // nothing until a failure or expiry callback reopens the gate; the posted Runnable has an
        // empty body.
        ready = false;
        loading = false;
        canLoad = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 45 * 1000);

        return bannerView;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void onDestroy() {
        // The view exists only after load has run, hence the null check.
        super.onDestroy();
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    @Override
    public String getName() {
        return "smaato";
    }
}

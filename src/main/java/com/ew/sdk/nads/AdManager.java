/*
 * Runs the app's ads as a singleton created on first use. It keeps one adapter per platform and ad
 * id for each ad type, loads them in a chain, shows ready ones and records which one is on screen.
 * Loading waits until initDataConfig has read the local config and its delay timer has fired.
 * After that, each load success, failure or close calls cache again so the next able platform is
 * tried, and failMap holds the platforms to skip. Adapter events reach adsListener, which updates
 * fail and show state, forwards to the developer listener and, for interstitial and video, runs
 * the fbidding price comparison in checkFBidding. mutexHide before a show and mutexShow after a
 * close keep banner, native and interstitial visibility consistent.
 */
package com.ew.sdk.nads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.ew.sdk.R;
import com.ew.sdk.ads.AdBoostModule;
import com.ew.sdk.ads.AdListener;
import com.ew.sdk.ads.common.AdSize;
import com.ew.sdk.ads.common.AdType;
import com.ew.sdk.ads.common.Constant;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.AdAdapter;
import com.ew.sdk.nads.ad.AdAdapterFactory;
import com.ew.sdk.nads.ad.BiddingAdapter;
import com.ew.sdk.nads.ad.InterstitialAdAdapter;
import com.ew.sdk.nads.ad.OfferWallAdapter;
import com.ew.sdk.nads.ad.VideoAdAdapter;
import com.ew.sdk.nads.ad.admob.AdMobSDK;
import com.ew.sdk.nads.ad.applovin.ApplovinSDK;
import com.ew.sdk.nads.ad.chartboost.ChartBoostSdk;
import com.ew.sdk.nads.ad.facebook.FacebookSDK;
import com.ew.sdk.nads.ad.fbidding.FbiddingSDK;
import com.ew.sdk.nads.ad.fineboost.FineBoostSDK;
import com.ew.sdk.nads.ad.inmobi.InMoBiAdSdk;
import com.ew.sdk.nads.ad.ironsource.IronSourceSDK;
import com.ew.sdk.nads.ad.self.SelfBanner;
import com.ew.sdk.nads.ad.self.SelfInterstitial;
import com.ew.sdk.nads.ad.self.SelfNative;
import com.ew.sdk.nads.ad.smaato.SmaatoSDK;
import com.ew.sdk.nads.ad.toutiao.TouTiaoSDK;
import com.ew.sdk.nads.ad.vungle.VungleSDK;
import com.ew.sdk.nads.listener.AdsListener;
import com.ew.sdk.nads.listener.TimeCallBack;
import com.ew.sdk.nads.manager.BannerManager;
import com.ew.sdk.nads.manager.NativeManager;
import com.ew.sdk.nads.model.AdsData;
import com.ew.sdk.nads.model.BidResponseAdBean;
import com.ew.sdk.nads.service.AdCacheManager;
import com.ew.sdk.nads.service.AdConfigService;
import com.ew.sdk.nads.service.AdCtrlManager;
import com.ew.sdk.nads.service.AdMutexHelper;
import com.ew.sdk.nads.util.AdImpressionsUtil;
import com.ew.sdk.nads.util.NGLog;
import com.ew.sdk.nads.util.SparseArrayUtils;
import com.fineboost.core.a.b;
import com.fineboost.core.plugin.e;
import com.fineboost.core.plugin.g;
import com.fineboost.utils.a.a_2;
import com.fineboost.utils.a.c;
import com.fineboost.utils.d;
import com.fineboost.utils.k;
import com.smaato.sdk.core.SmaatoSdk;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdManager {
    /**
     * Per-type switch for the fbidding comparison. checkFBidding unboxes the value it reads here,
     * so only the two types seeded below may reach it. The flag is set to false after every
     * decided comparison and after a non-home interstitial or video show.
     */
    public static HashMap<String, Boolean> canbidValueMap = new HashMap<>();

    static {
        canbidValueMap.put("interstitial", false);
        canbidValueMap.put("video", false);
    }

    int ageFlag;
    /**
     * Receives every adsListener event after the internal bookkeeping has run, so the developer
     * sees the replaced AdBase from AdConfigService rather than the adapter's own object.
     */
    AdListener devAdListener;
    /**
     * Per-type adapter maps. Adapters made by getAd are keyed by getAdapterSparseArrayKey, the
     * hash of name plus "_" plus adId. The self adapters added by initFineAdBoost use the bare
     * hash of their name.
     */
    public SparseArray<AdAdapter> interstitialMap = new SparseArray<>(7);
    public SparseArray<AdAdapter> bannerMap = new SparseArray<>(7);
    public SparseArray<AdAdapter> nativeMap = new SparseArray<>(7);
    public SparseArray<AdAdapter> videoMap = new SparseArray<>(7);
    public SparseArray<AdAdapter> OfferWallVideoMap = new SparseArray<>(3);
    /**
     * Links each type's hash to its adapter map. Lookups elsewhere use type.hashCode(), so the
     * AdType hash constants used as keys in the constructor must equal the hash codes of the type
     * strings.
     */
    public SparseArray<SparseArray<AdAdapter>> allAdApters = new SparseArray<>(4);
    /**
     * Per-type list of ads whose last load failed. cacheAd passes it to getAbleAds so those
     * platforms are skipped. Entries leave on a later success, before a reload, or when the whole
     * list is cleared on close, reset or a ready check.
     */
    public SparseArray<CopyOnWriteArrayList<AdBase>> failMap = new SparseArray<>(4);
    public ArrayList<String> ageList = new ArrayList<>();
    /**
     * The adapter currently on screen for each type hash. destroyOnShowAd destroys it, and
     * mutexShow tests for banner and native entries here to decide what to restore or hide.
     */
    public SparseArray<AdAdapter> onShowMap = new SparseArray<>(4);
    public AdBoostModule sAdBoostModule = null;
    /**
     * Tracks whether a native ad is considered visible. showBanner refuses to show while it is
     * true and the banner mutex check fails.
     */
    public boolean nativeIsShow = false;
    TextView birthdayView = null;

    private TextView privacyUrlView = null;

    private ImageButton yesButton = null;
    private ImageButton closeButton = null;
    /**
     * Year and month labels for the birth-date pickers. showDateDialog fills them on its first
     * call only, guarded by needInitLists.
     */
    ArrayList<String> yearList = new ArrayList<>();
    ArrayList<String> monthList = new ArrayList<>();
    private boolean needInitLists = true;
    private boolean smaatoAgeSet = false;
    /**
     * Seconds to wait after initDataConfig before any caching is allowed. initDataConfig clamps it
     * to the range 0 to 60.
     */
    private int delayLoadVideoTime = 10;
    /**
     * Set by the Timer in initDataConfig. Until it is true, cache returns without loading any ad
     * type, not only video.
     */
    boolean delayLoadVideoTimeUp = false;
    /**
     * Runs a deferred checkFBidding 30 seconds after startCheckBidding. Message 1 means
     * interstitial and 2 means video. Messages run on the looper of the thread that created this
     * singleton.
     */
    private Handler biddingCheckHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String adType = "";
            switch (msg.what) {
                case 1:
                    d.do__5("AdManager", "intersitial", null, "检测比价...fbiddingInterstitial");
                    adType = "interstitial";
                    break;
                case 2:
                    d.do__5("AdManager", "video", null, "检测比价...fbiddingVideo");
                    adType = "video";
                    break;
            }
            checkFBidding(adType);
        }
    };
    /**
     * Fires after the random delay chosen in startRandomBidding and asks the type's fbidding
     * adapter to load again, so a new bid can be fetched after a failure.
     */
    private Handler biddingRequestHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String adType = null;
            switch (msg.what) {
                case 1:
                    d.do__5("AdManager", "intersitial", null, "开启随机时间load...fbiddingInterstitial");
                    adType = "interstitial";
                    break;
                case 2:
                    d.do__5("AdManager", "video", null, "开启随机时间load...fbiddingVideo");
                    adType = "video";
                    break;
                default:
                    break;
            }

            // Calls loadAd() without arguments. isConfigurationBidding, by contrast, first
            // refreshes the load data and passes the config entry.
            AdAdapter biddingAdapter = getBiddingAdapter(adType);
            if (biddingAdapter == null) {
                return;
            }

            biddingAdapter.loadAd();

        }
    };
    /**
     * Single listener set on every adapter this class loads. Each callback swaps the incoming ad
     * for AdConfigService.replaceAd's version before doing anything else, so all state changes and
     * developer callbacks act on that object. A null ad is dropped silently.
     */
    public AdsListener adsListener = new AdsListener() {
        @Override
        public void onAdStartLoad(AdBase ad) {
            if (ad == null) {
                return;
            }
            // A new load clears both the loaded and failed timestamps, so the ad counts as neither
            // ready nor recently failed while the request is in flight.
            ad.adLoadedTime = 0L;
            ad.lastLoadFailedTime = 0L;
            AdBase newAdBase = AdConfigService.getInstance().replaceAd(ad);
            super.onAdStartLoad(newAdBase);

            if (d.do_()) {
                NGLog.d("NGAds_adsListener_[onAdStartLoad]: ", newAdBase);
            }
            if (devAdListener != null) {
                devAdListener.onAdStartLoad(newAdBase);
            }
        }

        @Override
        public void onAdLoadSucceeded(AdBase ad) {
            if (ad == null) {
                return;
            }
            // Stamps the success time and clears the failure and start times. Ready checks
            // elsewhere can then tell a fresh cache from a stale one.
            ad.adLoadedTime = System.currentTimeMillis();
            ad.lastLoadFailedTime = 0L;
            ad.adStartLoadTime = 0L;
            AdBase newAdBase = AdConfigService.getInstance().replaceAd(ad);
            super.onAdLoadSucceeded(newAdBase);

            if (d.do_()) {
                NGLog.d("NGAds_adsListener_[onAdLoadSucceeded]: ", newAdBase);
            }
            // markCacheSuccess removes the ad from failMap and calls cache again, which keeps the
            // load chain moving. The self "fineadboost" platform is left out of this chain and out
            // of bidding.
            if (!"fineadboost".equals(newAdBase.name)) {
                markCacheSuccess(newAdBase);
            }
            if (devAdListener != null) {
                devAdListener.onAdLoadSucceeded(newAdBase);
            }

            if ("fineadboost".equals(newAdBase.name)) return;

            // Only interstitial and video take part in fbidding. Any other type stops here after
            // the developer has been notified.
            if ("offerwall".equals(newAdBase.type) || "native".equals(newAdBase.type)
                    || "banner".equals(newAdBase.type)) {
                return;
            }

            d.do__5("AdManager", newAdBase.type, newAdBase.page, "在缓存成功里面比价...onAdLoadSucceeded()");
            checkFBidding(newAdBase.type);
        }

        @Override
        public void onAdNoFound(AdBase ad) {
            if (ad == null) {
                return;
            }
            ad.adLoadedTime = 0L;
            // Records the failure time. onAdNoFound only records the failure and keeps the chain
            // going; unlike onAdError it never triggers a bidding check.
            ad.lastLoadFailedTime = System.currentTimeMillis();
            ad.adStartLoadTime = 0L;
            AdBase newAdBase = AdConfigService.getInstance().replaceAd(ad);
            super.onAdNoFound(newAdBase);

            if (d.do_()) {
                NGLog.d("NGAds_adsListener_[onAdNoFound]: ", newAdBase);
            }

            if (!"fineadboost".equals(newAdBase.name)) {
                recordCacheFail(newAdBase);
            }
            if (devAdListener != null) {
                devAdListener.onAdNoFound(newAdBase);
            }
        }

        @Override
        public void onAdError(AdBase ad, String msg, Exception e) {
            if (ad == null) {
                return;
            }
            ad.adLoadedTime = 0L;
            ad.lastLoadFailedTime = System.currentTimeMillis();
            ad.adStartLoadTime = 0L;
            AdBase newAdBase = AdConfigService.getInstance().replaceAd(ad);
            super.onAdError(newAdBase, msg, e);

            if (d.do_()) {
                NGLog.d("NGAds_adsListener_[onAdError]-----------: ", newAdBase);
            }
            if (!"fineadboost".equals(newAdBase.name)) {
                recordCacheFail(newAdBase);
            }
            if (devAdListener != null) {
                devAdListener.onAdError(newAdBase, msg, e);
            }

            if ("fineadboost".equals(newAdBase.name)) return;

            if ("offerwall".equals(newAdBase.type) || "native".equals(newAdBase.type)
                    || "banner".equals(newAdBase.type)) {
                return;
            }

            // When the fbidding ad itself fails, there is nothing to compare. Instead, a
            // re-request is scheduled after a random delay through startRandomBidding.
            if ("fbidding".equals(newAdBase.name)) {
                d.do__5("AdManager", newAdBase.type, newAdBase.page, "fbidding缓存失败....-> return");
                startRandomBidding(newAdBase.type);
                return;
            }

            d.do__5("AdManager", newAdBase.type, newAdBase.page, "在缓存失败里面比价...onAdError");
            checkFBidding(newAdBase.type);

        }

        @Override
        public void onAdShow(AdBase ad) {
            if (ad == null) {
                return;
            }
            ad.adLoadedTime = 0L;
            ad.lastLoadFailedTime = 0L;
            AdBase newAdBase = AdConfigService.getInstance().replaceAd(ad);
            super.onAdShow(newAdBase);

            if (!"fineadboost".equals(newAdBase.name)) {
                // Counts the impression on the config object and saves it. checkFBidding later
                // treats an ad with had_impressions at or above max_impressions as unusable.
                AdsData aus = (AdsData) newAdBase;
                aus.current_impressions.had_impressions++;
                AdImpressionsUtil.save(aus);
            }
            if (d.do_()) {
                NGLog.d("NGAds_adsListener_[onAdShow]: ", newAdBase);
            }
            AdCtrlManager.getInstance().resetShowFrequency(newAdBase.type, newAdBase.page);

            // The self platform is registered under its bare name hash while others use the
            // name_adId key, so the key must match how initFineAdBoost or getAd stored the
            // adapter.
            int adapterKey = "fineadboost".equals(newAdBase.name) ? newAdBase.name.hashCode() : getAdapterSparseArrayKey(newAdBase);
            onShowMap.put(newAdBase.type.hashCode(), allAdApters.get(newAdBase.type.hashCode()).get(adapterKey));

            // Pages "home" and "switchin" do not update the per-type last-show time that
            // AdConfigService keeps.
            if (!"home".equals(newAdBase.page) && !"switchin".equals(newAdBase.page)) {
                AdConfigService.getInstance().adLastShowTimeMap.put(newAdBase.type, System.currentTimeMillis());
            }

            if (devAdListener != null) {
                devAdListener.onAdShow(newAdBase);
            }

            AdConfigService.getInstance().checkUpdateData();

            if ("offerwall".equals(newAdBase.type) || "native".equals(newAdBase.type)
                    || "banner".equals(newAdBase.type)) {
                return;
            }

            // A non-home show turns bidding off for this type, and both pending timers are
            // cancelled. A later close or a failed show request starts a fresh bidding load
            // through isConfigurationBidding.
            if (!"home".equals(newAdBase.page)) {
                d.do__6("AdManager", "onAdShow", "fbidding", newAdBase.type, null, "展示时不再进行bidding比价... canBid set为 false");
                canbidValueMap.put(newAdBase.type, false);
            }

            stopRadomBidding(newAdBase.type);
            stopCheckBidding(newAdBase.type);

        }

        @Override
        public void onAdClosed(AdBase ad) {
            if (ad == null) {
                return;
            }
            ad.adLoadedTime = 0L;
            ad.lastLoadFailedTime = 0L;
            AdBase newAdBase = AdConfigService.getInstance().replaceAd(ad);
            super.onAdClosed(newAdBase);

            if (d.do_()) {
                NGLog.d("NGAds_adsListener_[onAdClosed]: ", newAdBase);
            }
            // handleAdClosed runs before the developer callback, so the fail list is already
            // cleared and the next cache is already queued when the app hears about the close.
            handleAdClosed(newAdBase);
            if (devAdListener != null) {
                devAdListener.onAdClosed(newAdBase);
            }

            // Closing a "home" page ad, or a non full-screen type, does not start a new bidding
            // load.
            if ("home".equals(newAdBase.page)) {
                return;
            }

            if ("offerwall".equals(newAdBase.type) || "native".equals(newAdBase.type)
                    || "banner".equals(newAdBase.type)) {
                return;
            }

            isConfigurationBidding(newAdBase.type);
        }

        @Override
        public void onAdInit(AdBase ad) {
            if (ad == null) {
                return;
            }
            AdBase newAdBase = AdConfigService.getInstance().replaceAd(ad);
            super.onAdInit(newAdBase);
            if (d.do_()) {
                NGLog.d("NGAds_adsListener_[onAdInit]: ", newAdBase);
            }
            if (devAdListener != null) {
                devAdListener.onAdInit(newAdBase, newAdBase.adId);
            }
        }

        @Override
        public void onAdView(AdBase ad) {
            if (ad == null) {
                return;
            }
            AdBase newAdBase = AdConfigService.getInstance().replaceAd(ad);
            super.onAdView(newAdBase);
            if (d.do_()) {
                NGLog.d("NGAds_adsListener_[onAdView]: ", newAdBase);
            }
            if (devAdListener != null) {
                devAdListener.onAdView(newAdBase);
            }
        }

        @Override
        public void onAdClicked(AdBase ad) {
            if (ad == null) {
                return;
            }
            AdBase newAdBase = AdConfigService.getInstance().replaceAd(ad);
            super.onAdClicked(newAdBase);
            if (d.do_()) {
                NGLog.d("NGAds_adsListener_[onAdClicked]: ", newAdBase);
            }
            if (devAdListener != null) {
                devAdListener.onAdClicked(newAdBase);
            }
        }

        @Override
        public void onAdViewEnd(AdBase ad) {
            if (ad == null) {
                return;
            }
            // Only the loaded time is cleared here and in onRewarded. The failed time is left as
            // it was.
            ad.adLoadedTime = 0L;
            AdBase newAdBase = AdConfigService.getInstance().replaceAd(ad);
            super.onAdViewEnd(newAdBase);
            if (d.do_()) {
                NGLog.d("NGAds_adsListener_[onAdViewEnd]: ", newAdBase);
            }
            if (devAdListener != null) {
                devAdListener.onAdViewEnd(newAdBase);
            }
        }

        @Override
        public void onRewarded(AdBase ad) {
            if (ad == null) {
                return;
            }
            ad.adLoadedTime = 0L;
            AdBase newAdBase = AdConfigService.getInstance().replaceAd(ad);
            super.onRewarded(newAdBase);
            if (d.do_()) {
                NGLog.d("NGAds_adsListener_[onRewarded]: ", newAdBase);
            }
            if (devAdListener != null) {
                devAdListener.onRewarded(newAdBase);
            }
        }

    };
    private boolean hasInitDataConfig = false;
    private static AdManager instance = null;

    /**
     * Private so that getInstance is the only way to obtain the shared instance.
     */
    private AdManager() {
        allAdApters.put(AdType.TYPE_INTERSTITIAL_HASH, interstitialMap);
        allAdApters.put(AdType.TYPE_VIDEO_HASH, videoMap);
        allAdApters.put(AdType.TYPE_BANNER_HASH, bannerMap);
        allAdApters.put(AdType.TYPE_NATIVE_HASH, nativeMap);
        allAdApters.put(AdType.TYPE_OFFERWALL_HASH, OfferWallVideoMap);
    }

    /**
     * Registers the self banner, native and, when an activity is available, interstitial adapters
     * under the hash of "fineadboost". It does nothing unless that platform is compiled in.
     */
    private void initFineAdBoost() {
        if (AdPlatform.isPlatformSdkIn("fineadboost")) {
            sAdBoostModule = AdBoostModule.getInstance();
            bannerMap.put("fineadboost".hashCode(), SelfBanner.getInstance());
            if (!Constant.noActivity)
                interstitialMap.put("fineadboost".hashCode(), SelfInterstitial.getInstance());
            nativeMap.put("fineadboost".hashCode(), SelfNative.getInstance());
        }
    }

    /**
     * Creates the instance on the first call with no locking, so the first call should come from
     * the thread whose looper the two Handlers need.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void setDevAdListener(AdListener devAdListener) {
        this.devAdListener = devAdListener;
    }

    /**
     * Starts each of the listed platform SDKs that AdPlatform reports as present. The others are
     * started later, per config entry, by initSdkForAd.
     */
    public void onCreate(Activity activity) {
        if (AdPlatform.isPlatformSdkIn("chartboost"))
            ChartBoostSdk.initAd(activity);
        if (AdPlatform.isPlatformSdkIn("admob"))
            AdMobSDK.initAd(activity);
        if (AdPlatform.isPlatformSdkIn("vungle"))
            VungleSDK.initAd();
        if (AdPlatform.isPlatformSdkIn("applovin"))
            ApplovinSDK.initAd();
        if (AdPlatform.isPlatformSdkIn("smaato"))
            SmaatoSDK.init();


    }

    /**
     * Resumes every registered adapter (doAdLifeCycle status 0). It asks for a config update only
     * once AdConfigService has finished its first data load.
     */
    public void onResume(Activity activity) {
        doAdLifeCycle(0);

        if (AdPlatform.isPlatformSdkIn("ironsrc")) {
            IronSourceSDK.onResume(activity);
        }
        if (AdConfigService.getInstance().isInitData) {
            AdConfigService.getInstance().checkUpdateData();
        }
    }

    public void onPause(Activity activity) {
        doAdLifeCycle(1);

        if (AdPlatform.isPlatformSdkIn("ironsrc")) {
            IronSourceSDK.onPause(activity);
        }
    }

    public void onDestroy(Activity activity) {
        BannerManager.getInstance().onDestroy(activity);
        NativeManager.getInstance().onDestroy(activity);
    }

    /**
     * Only the "chartboost" platform can veto a back press. Without it the answer is always true.
     */
    public boolean canBackPressed() {
        if (AdPlatform.isPlatformSdkIn("chartboost"))
            return ChartBoostSdk.canBackPressed();
        return true;
    }

    public void onCreateViewAd(Activity activity) {
        AdSize.init(activity);
        BannerManager.getInstance().onCreate(activity);
        NativeManager.getInstance().onCreate(activity);
    }


    /**
     * 准备初始化配置
     */
    public void initData() {
        // Order matters here: the self adapters are registered first, then the strategy and local
        // configs are loaded, and only then is an update check requested.
        initFineAdBoost();
        AdConfigService.getInstance().initAdStrategyConfigs();
        AdConfigService.getInstance().loadLocalConfig();
        AdConfigService.getInstance().checkUpdateData();
    }

    /**
     * 初始化配置数据
     */
    public void initDataConfig() {
        // Loads the local config and starts every platform whose init the control manager allows.
        // It then enables caching and arms the delay timer. If the local config fails to load, the
        // method returns and caching stays disabled.
        try {
            if (AdConfigService.getInstance().loadLocalConfig()) {
                // Iterates over a copy, so changes to the platform list during SDK start-up do not
                // affect this loop.
                CopyOnWriteArrayList<AdBase> adPlatformList = new CopyOnWriteArrayList<>(AdConfigService.getInstance().getAdPlatformList());
                for (int i = 0, len = adPlatformList.size(); i < len; i++) {
                    AdBase ad = adPlatformList.get(i);
                    if (AdCtrlManager.getInstance().checkInit(ad.type, ad.name)) {
                        initSdkForAd(ad);
                    }
                }
                // Any failures recorded before this config was applied are discarded, so every
                // platform gets a first try.
                failMap.clear();
            } else {
                return;
            }
            if (d.do_()) {
                d.for_("NGAds_AdManager_initDataConfig, will do cache Ad: " + "banner|interstitial|native|video");
            }
            hasInitDataConfig = true;

            // Clamps the delay, for example 90 becomes 60 and -5 becomes 0. setDelayLoadVideoTime
            // therefore only takes effect if it is called before this method.
            if (delayLoadVideoTime > 60) {
                delayLoadVideoTime = 60;
            } else if (delayLoadVideoTime < 0) {
                delayLoadVideoTime = 0;
            }
            if (d.do_()) {
                d.for_("DelayLoadVideoTime 最终延迟加载时间为: " + delayLoadVideoTime + " s");
            }
            // The Timer runs on its own thread. Once it fires, cache calls stop returning early on
            // the delay check.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    d.for_("isDelayLoadVideoTime is true !!!");
                    delayLoadVideoTimeUp = true;
                }
            }, delayLoadVideoTime * 1000);

        } catch (Exception e) {
            d.do__8(e);
        }
    }

    /**
     * Schedules a fbidding re-request through biddingRequestHandler. Interstitial uses message 1
     * and video uses message 2.
     */
    public void startRandomBidding(String type) {
        int tag = 0;
        switch (type) {
            case "interstitial":
                tag = 1;
                break;
            case "video":
                tag = 2;
                break;
        }

        // Example: with min 5 and max 20, way is 15 and nextInt(15) gives 0 to 14, so the delay is
        // 5 to 19 seconds. With min 0 the delay is always the max value.
        int way = AdConfigService.bidding_request_max_time - AdConfigService.bidding_request_min_time;
        int time = (AdConfigService.bidding_request_min_time == 0)
                ? AdConfigService.bidding_request_max_time
                : new Random().nextInt(way) + AdConfigService.bidding_request_min_time;

        d.do__5("AdManager", type + "  开启随机时间去重新拉回执...random时间，注意！！！！在->: " + time + " 秒后才开始 "
                , "bidding_request_max_time时间: " + AdConfigService.bidding_request_max_time,
                "bidding_request_min_time时间: " + AdConfigService.bidding_request_min_time);

        // Delays are in seconds in the config and are converted to milliseconds for the Handler.
        biddingRequestHandler.sendEmptyMessageDelayed(tag, time * 1000);

    }

    /**
     * Cancels a pending re-request for the type, so a shown ad does not trigger a stale bid load.
     */
    public void stopRadomBidding(String type) {
        int tag = 0;
        switch (type) {
            case "interstitial":
                tag = 1;
                break;
            case "video":
                tag = 2;
                break;
        }
        biddingRequestHandler.removeMessages(tag);
    }

    public void startCheckBidding(String type) {
        int tag = 0;
        switch (type) {
            case "interstitial":
                tag = 1;
                break;
            case "video":
                tag = 2;
                break;
        }
        // A deferred comparison runs after 30 seconds. stopCheckBidding removes it by the same
        // message code.
        biddingCheckHandler.sendEmptyMessageDelayed(tag, 30 * 1000);
    }

    public void stopCheckBidding(String type) {
        int tag = 0;
        switch (type) {
            case "interstitial":
                tag = 1;
                break;
            case "video":
                tag = 2;
                break;
        }
        if (biddingCheckHandler != null) {
            biddingCheckHandler.removeMessages(tag);
        }

    }

    /**
     * Clears both pending bidding timers and starts a fresh bidding load for interstitial or
     * video. The other types are ignored.
     */
    public void restBidding(String type) {
        if ("offerwall".equals(type) || "native".equals(type)
                || "banner".equals(type)) {
            return;
        }
        stopRadomBidding(type);
        stopCheckBidding(type);
        isConfigurationBidding(type);
    }


    /**
     * Finds the first "fbidding" entry in the type's config list, refreshes the type's load data
     * and loads that adapter with the entry. Nothing happens if the platform is absent or has no
     * entry.
     */
    public void isConfigurationBidding(String type) {
        int tag = type.hashCode();
        ArrayList<AdsData> datas = AdConfigService.getInstance().allAdDatas.get(tag);
        if (datas == null)
            return;

        for (AdsData data : datas) {
            if (AdPlatform.isPlatformSdkIn("fbidding")
                    && "fbidding".equals(data.name)) {
                AdConfigService.getInstance().loadAdLoadData(data.type);
                AdAdapter adAdapter = getAd(data);
                adAdapter.setAdsListener(adsListener);
                adAdapter.loadAd(data);
                return;
            }
        }
    }


    /**
     * Starts at most one SDK per entry, the first branch whose name matches. The "ironsrc" branch
     * is skipped once that SDK reports it is initialized, so repeated config entries do not start
     * it twice.
     */
    private void initSdkForAd(AdBase ad) {
        if (AdPlatform.isPlatformSdkIn("fineboost")
                && "fineboost".equals(ad.name)) {
            FineBoostSDK.initAd();
        } else if (AdPlatform.isPlatformSdkIn("inmobi")
                && "inmobi".equals(ad.name)) {
            InMoBiAdSdk.initAd();
        } else if (AdPlatform.isPlatformSdkIn("ironsrc")
                && "ironsrc".equals(ad.name)
                && !IronSourceSDK.ironSourceInitialized) {
            IronSourceSDK.initAd();
        } else if (AdPlatform.isPlatformSdkIn("facebook")
                && "facebook".equals(ad.name)) {
            FacebookSDK.initAd();
        } else if (AdPlatform.isPlatformSdkIn("fbidding")
                && "fbidding".equals(ad.name)) {
            FbiddingSDK.initAd();
        } else if (AdPlatform.isPlatformSdkIn("toutiao")
                && "toutiao".equals(ad.name)) {
            TouTiaoSDK.initAd();
        }

    }

    /**
     * Applies the age value from g.try_ only once per process, guarded by smaatoAgeSet.
     */
    public void smaatoSetAge() {
        if (!smaatoAgeSet) {
            SmaatoSdk.setAge(g.try_);
            smaatoAgeSet = true;
        }
    }

    /**
     * Entry point for all cache requests. The tag only appears in logs. Until the config is ready
     * and the delay has elapsed, requests are dropped, not queued.
     */
    public void cache(final String type, final String tag) {
        if (!hasInitDataConfig) {
            if (d.do_()) {
                d.for_("NGAds_AdManager_[cache]_fail_hasInitDataConfig: " + hasInitDataConfig + ", wait for inited dataConfig!_type: " + type + "_tag:" + tag);
            }
            return;
        }
        if (!delayLoadVideoTimeUp) {
            if (d.do_()) {
                d.for_("NGAds_AdManager_[cache]_fail_isDelayLoadVideoTime: " + delayLoadVideoTimeUp + ", wait for iisDelayLoadVideoTime is true!_type: " + type + "_tag:" + tag);
            }
            return;
        }
        // cacheAd runs later through e.do_.post, so callers, including adapter callbacks, return
        // before any new load starts.
        e.do_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (d.do_()) {
                        d.for_("NGAds_AdManager_[cache]_BaseAgent.HANDLER_type: " + type + "_tag: " + tag);
                    }
                    cacheAd(type);
                } catch (Exception e) {
                    d.do__8(e);
                }
            }
        });
    }


    /**
     * Loads every ad of the type that AdCacheManager currently considers able, given the type's
     * fail list. Ads that are already ready are marked instead of reloaded.
     */
    public void cacheAd(String type) {
        if (TextUtils.isEmpty(type)) {
            if (d.do_()) {
                d.for_("NGAds_AdManager_[cache]_adType is empty!!!");
            }
            return;
        }
        int category = type.hashCode();
        int nameHash = "fineadboost".hashCode();
        SparseArray<AdAdapter> adapters = allAdApters.get(category);

        // The self "fineadboost" adapter, if registered for this type, is loaded first whenever it
        // is not ready, independent of the config-driven list.
        if (SparseArrayUtils.containsKey(adapters, nameHash)) {
            AdAdapter adapter = adapters.get(nameHash);
            if (adapter != null) {
                adapter.setAdsListener(adsListener);
                if (!adapter.isReady("")) {
                    adapter.loadAd(adapter.getAdData());
                }
            }
        }

        AdConfigService.getInstance().loadAdLoadData(type);
        // 获取需要缓存的广告平台
        List<AdsData> adsDataList = AdCacheManager.getInstance().getAbleAds(type, failMap.get(category));
        if (adsDataList == null || adsDataList.isEmpty()) {
            if (d.do_()) {
                d.for_("NGAds_AdManager_[cache]_need cache ads are null! " + type);
            }
            return;
        }
        int len = adsDataList.size();
        if (d.do_()) {
            d.for_("NGAds_AdManager_[cache]_" + type + "_adsDatas.size:" + len);
        }
        // 缓存广告平台
        LinkedHashMap<AdsData, AdAdapter> map = new LinkedHashMap<>(len);
        // Builds an ordered map from config entry to adapter. Entries without a creatable adapter,
        // and duplicate keys, are dropped while the order from getAbleAds is kept.
        for (int i = 0; i < len; i++) {
            AdsData data = adsDataList.get(i);
            AdAdapter adAdapter = getAd(data);
            if (adAdapter == null) continue;
            if (!map.containsKey(data)) {
                if (d.do_()) {
                    NGLog.d("NGAds_AdManager_[getAd]: ", data);
                }
                map.put(data, adAdapter);
            }
        }
        boolean isAutoSuccess = false;
        for (Map.Entry<AdsData, AdAdapter> entry : map.entrySet()) {
            AdsData data = entry.getKey();
            if (d.do_()) {
                NGLog.d("NGAds_AdManager_[cacheAd]: ", data);
            }
            AdAdapter adAdapter = entry.getValue();
            if (adAdapter == null) continue;
            adAdapter.setAdsListener(adsListener);
            // An adapter that already holds data and reports ready for this adId is re-bound to
            // the current entry and timestamped, and no new load is started.
            if (adAdapter.getAdData() != null && adAdapter.isReady(data.adId)) {
                adAdapter.setAdData(data);
                data.adLoadedTime = System.currentTimeMillis();
                markAutoSuccess(data);
                isAutoSuccess = true;
            } else {
                // The fail record is cleared before loading, so a platform that fails again is
                // added back fresh by recordCacheFail.
                clearFailRecord(data);
                adAdapter.loadAd(data);
            }
        }
        // 已经有广告缓存好时，重新回调缓存，再装载下一个广告
        if (isAutoSuccess) {
            cache(type, "AutoSuccess");
        }
    }

    /**
     * Returns the adapter already stored for this entry's name and adId, or creates one through
     * AdAdapterFactory and stores it in the type's map. It can return null when the factory knows
     * no such platform.
     */
    public AdAdapter getAd(AdsData data) {
        AdAdapter adAdapter = getCreatedAdAdapter(data);
        if (adAdapter == null) {
            adAdapter = AdAdapterFactory.createAdAdapter(data);
            if (adAdapter != null) {
                int category = data.type.hashCode();
                SparseArray<AdAdapter> adapters = allAdApters.get(category);
                if (adapters == null) {
                    adapters = new SparseArray<>(7);
                }
                adapters.put(getAdapterSparseArrayKey(data), adAdapter);
            }
        }
        return adAdapter;
    }

    /**
     * Removes the matching entry from the type's fail list and queues the next cache pass.
     * Exceptions are passed to d.do__8 instead of being thrown into the adapter callback.
     */
    final void markCacheSuccess(AdBase ad) {
        try {
            int category = ad.type.hashCode();
            if (SparseArrayUtils.containsKey(failMap, category)) {
                CopyOnWriteArrayList<AdBase> adFails = failMap.get(category);
                AdBase findAd = findSameAd(adFails, ad);
                if (findAd != null) adFails.remove(findAd);
            }
            if (d.do_()) {
                d.for_("NGAds_AdManager_successCache_[cache]_name: " + ad.name + "_type: " + ad.type);
            }

            // 标记广告缓存成功,重新装载下一个广告
            cache(ad.type, "success");

        } catch (Exception e) {
            d.do__8(e);
        }
    }

    /**
     * Same lookup and removal as markCacheSuccess, without queuing another cache pass.
     */
    private void clearFailRecord(AdBase ad) {
        try {
            int category = ad.type.hashCode();
            if (SparseArrayUtils.containsKey(failMap, category)) {
                CopyOnWriteArrayList<AdBase> adFails = failMap.get(category);
                AdBase findAd = findSameAd(adFails, ad);
                if (findAd != null) adFails.remove(findAd);
            }
        } catch (Exception e) {
            d.do__8(e);
        }
    }

    private void markAutoSuccess(AdBase ad) {
        if (d.do_()) {
            NGLog.d("NGAds_AdManager_[autoSuccess] ", ad);
        }
        try {
            int category = ad.type.hashCode();
            if (SparseArrayUtils.containsKey(failMap, category)) {
                CopyOnWriteArrayList<AdBase> adFails = failMap.get(category);
                AdBase findAd = findSameAd(adFails, ad);
                if (findAd != null) adFails.remove(findAd);
            }
        } catch (Exception e) {
            d.do__8(e);
        }
    }

    /**
     * Adds the failed ad to the type's fail list, creating the list on first use and skipping
     * duplicates, then queues another cache pass so the next able platform is tried.
     */
    final void recordCacheFail(AdBase ad) {
        try {
            int category = ad.type.hashCode();
            CopyOnWriteArrayList<AdBase> adFails;
            if (SparseArrayUtils.containsKey(failMap, category)) {
                adFails = failMap.get(category);
            } else {
                adFails = new CopyOnWriteArrayList<>();
                failMap.put(category, adFails);
            }
            if (!AdCacheManager.getInstance().hasThis(adFails, ad)) {
                adFails.add(ad);
            }

            if (d.do_()) {
                d.for_("NGAds_AdManager_failCache_[cache]_name: " + ad.name + "_type: " + ad.type);
            }

            // 装载失败,继续装载下一个
            cache(ad.type, "fail");

        } catch (Exception e) {
            d.do__8(e);
        }

    }

    /**
     * Forgets the shown adapter, restores the banner and native views that the show had displaced,
     * clears the whole fail list so every platform may be retried, and queues a reload.
     */
    final void handleAdClosed(AdBase ad) {
        try {
            int category = ad.type.hashCode();
            if (SparseArrayUtils.containsKey(onShowMap, category)) {
                onShowMap.remove(category);
            }
            mutexShow(ad);
            // 关闭广告，重置其失败广告，重新装载
            if (SparseArrayUtils.containsKey(failMap, category)) {
                failMap.get(category).clear();
            }

            if (d.do_()) {
                d.for_("NGAds_AdManager_adClosed_[cache]_name: " + ad.name + "_type: " + ad.type);
            }
            // 重新装载下一个广告
            cache(ad.type, "adclosed");
        } catch (Exception e) {
            d.do__8(e);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////// ///////////////// banner ////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean hasBanner() {
        return hasReadyAd("banner", "");
    }

    /**
     * Refuses to show while a native ad is visible and the banner mutex check returns false.
     * Otherwise the banner work runs through e.do_.post.
     */
    public void showBanner(final Activity activity, final int gravity) {
        if (getInstance().nativeIsShow && !AdMutexHelper.getInstance().checkAdMutex("banner", "")) {
            if (d.do_()) {
                d.do__6("NGAds_AdManager", "showBanner", null, "banner", null, "show banner failed because banner_native_mutex = 1 and nativeShow = true");
            }
            return;
        }
        e.do_.post(new Runnable() {
            @Override
            public void run() {
                BannerManager.getInstance().showBanner(activity, gravity);
            }
        });
    }

    /**
     * BannerManager's overload takes offsetY before gravity, the reverse of this method's
     * parameter order.
     */
    public void showBanner(final Activity activity, final int gravity, final float offsetY) {
        if (getInstance().nativeIsShow && !AdMutexHelper.getInstance().checkAdMutex("banner", "")) {
            if (d.do_()) {
                d.do__6("NGAds_AdManager", "showBanner", null, "banner", null, "show banner failed because banner_native_mutex = 1 and nativeShow = true");
            }
            return;
        }
        e.do_.post(new Runnable() {
            @Override
            public void run() {
                BannerManager.getInstance().showBanner(activity, offsetY, gravity);
            }
        });
    }

    public void showBanner(final Activity activity) {
        showBanner(activity, Gravity.BOTTOM);
    }

    /**
     * Removes the banner view, then destroys the adapter recorded as showing for "banner".
     */
    public void hideBanner() {
        e.do_.post(new Runnable() {
            @Override
            public void run() {
                BannerManager.getInstance().removeBanner();
                destroyOnShowAd("banner");
            }
        });

    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////// ///////////////// interstitial ////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////


    public boolean hasInterstitial(String page) {
        return hasReadyAd("interstitial", page);
    }

    /**
     * Shows a given adapter directly on the caller's thread, with no frequency control. A null
     * adapter only triggers a cache pass.
     */
    public void showBefAftInterstitial(final AdAdapter readyAdAdapter, final String page) {
        if (readyAdAdapter != null) {
            try {
                onShowMap.put("interstitial".hashCode(), readyAdAdapter);

                ((AdBase) readyAdAdapter.getAdData()).page = page;
                mutexHide(readyAdAdapter.getAdData());
                ((InterstitialAdAdapter) readyAdAdapter).show(page);
            } catch (Exception e) {
                d.do__8(e);
            }
        } else {
            if (d.do_()) {
                d.for_("NGAds_AdManager_show interstitial fail!");
            }
            cache("interstitial", "before");
        }
    }

    /**
     * interstitialHasCtl returning true means the control manager blocks this page, and the call
     * ends with no cache attempt.
     */
    public void showInterstitial(final String page) {
        if (getInstance().interstitialHasCtl(page, true)) {
            return;
        }
        final AdAdapter readyAdAdapter = getReadyAdAdapter("interstitial", page);
        if (readyAdAdapter != null) {

            // Recorded before the posted show runs, so hideInterstitial can already destroy this
            // adapter.
            onShowMap.put("interstitial".hashCode(), readyAdAdapter);

            e.do_.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((AdBase) readyAdAdapter.getAdData()).page = page;
                        mutexHide(readyAdAdapter.getAdData());
                        ((InterstitialAdAdapter) readyAdAdapter).show(page);
                    } catch (Exception e) {
                        d.do__8(e);
                    }
                }
            });
        } else {
            if (d.do_()) {
                d.for_("NGAds_AdManager_show interstitial fail!");
            }
            // With nothing ready, a cache pass is queued and bidding is restarted for
            // interstitial.
            cache("interstitial", "show interstitial");
            restBidding("interstitial");
        }

    }


    /**
     * Pages "home" and "switchin" are never blocked. Other pages defer to AdCtrlManager.check with
     * manual passed through.
     */
    public boolean interstitialHasCtl(String page, boolean manual) {
        if ("home".equals(page) || "switchin".equals(page)) {
            return false;
        }
        return AdCtrlManager.getInstance().check("interstitial", page, true, manual);
    }

    public void hideInterstitial() {
        destroyOnShowAd("interstitial");
    }


    /**
     * Shows an interstitial without the page frequency check. A ready self interstitial is
     * replaced by sAdBoostModule.gotoAction when b.int__5() returns false.
     */
    public void showInterstitialGift(final String page) {
        try {
            final AdAdapter readyAdAdapter = getReadyAdAdapter("interstitial", page);
            if (readyAdAdapter != null) {
                if (readyAdAdapter instanceof SelfInterstitial) {
                    if (!b.int__5()) {
                        if (sAdBoostModule != null) {
                            sAdBoostModule.gotoAction("interstitial");
                        }
                        return;
                    }
                }
                AdBase adData = readyAdAdapter.getAdData();
                // Keys put by this class are either the bare name hash from initFineAdBoost or the
                // name_adId hash from getAd, so this test matches the self adapter. Only then is
                // it recorded as showing and are banner and native hidden.
                final boolean isOnShowMap = !(adData == null || TextUtils.isEmpty(adData.name))
                        && SparseArrayUtils.containsKey(interstitialMap, adData.name.hashCode());
                if (isOnShowMap) {
                    onShowMap.put("interstitial".hashCode(), readyAdAdapter);
                }

                e.do_.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ((AdBase) readyAdAdapter.getAdData()).page = page;
                            if (isOnShowMap) {
                                mutexHide(adData);
                            }
                            ((InterstitialAdAdapter) readyAdAdapter).show(page);
                        } catch (Exception e) {
                            d.do__8(e);
                        }
                    }
                });
            } else {
                if (d.do_()) {
                    d.for_("NGAds_AdManager_show interstitial Gift fail!");
                }
                cache("interstitial", "gift");
            }
        } catch (Exception e) {
            if (d.do_()) {
                d.do__7("showInterstitialGift error!", e);
            }
        }
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////// ///////////////// offervideo ////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public boolean hasOfferVideo(String page) {
        return hasReadyAd("offerwall", page);
    }

    /**
     * Same flow as showVideo for the "offerwall" type, except nothing is set on the adapter before
     * show and the miss path restarts video bidding.
     */
    public void showOfferVideo(final String page) {
        final AdAdapter readyAdAdapter = getReadyAdAdapter("offerwall", page);
        if (readyAdAdapter != null) {
            onShowMap.put("offerwall".hashCode(), readyAdAdapter);
            e.do_.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((OfferWallAdapter) readyAdAdapter).show(page);
                    } catch (Exception e) {
                        d.do__8(e);
                    }
                }
            });
        } else {
            if (d.do_()) {
                d.for_("NGAds_AdManager_showOfferVideo fail!");
            }
            cache("offerwall", "video");
            restBidding("video");
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////// ///////////////// video ////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public boolean hasVideo(String page) {
        return hasReadyAd("video", page);
    }

    /**
     * needRewarded is written to the adapter just before show, so each call decides whether this
     * view should reward.
     */
    public void showVideo(final String page, final boolean needRewarded) {
        final AdAdapter readyAdAdapter = getReadyAdAdapter("video", page);
        if (readyAdAdapter != null) {
            onShowMap.put("video".hashCode(), readyAdAdapter);
            e.do_.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        VideoAdAdapter va = (VideoAdAdapter) readyAdAdapter;
                        va.needRewarded = needRewarded;
                        va.show(page);
                    } catch (Exception e) {
                        d.do__8(e);
                    }
                }
            });
        } else {
            if (d.do_()) {
                d.for_("NGAds_AdManager_showVideo fail!");
            }
            cache("video", "video");
            restBidding("video");
        }
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////// ///////////////// native ////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public boolean hasNative(String page) {
        return hasReadyAd("native", page);
    }

    /**
     * Both native overloads only forward to NativeManager through e.do_.post. Ready checks and
     * mutex handling happen in that manager.
     */
    public void showNative(final Activity activity, final int posX, final int posY,
                           final int width, final int height, final String page) {
        e.do_.post(new Runnable() {
            @Override
            public void run() {
                NativeManager.getInstance().showNative(activity, posX, posY, width, height, page);
            }
        });
    }

    public void showNative(final ViewGroup root, final int gravity, final String page) {
        e.do_.post(new Runnable() {
            @Override
            public void run() {
                NativeManager.getInstance().showNative(root, gravity, page);
            }
        });
    }

    /**
     * The flag is cleared and the view removed on the posted runnable, while destroyOnShowAd runs
     * at once on the caller's thread.
     */
    public void hideNative() {
        e.do_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeIsShow = false;
                    NativeManager.getInstance().removeNative();
                } catch (Exception ex) {
                    d.do__7("AdsAgent hideNative error", ex);
                }
            }
        });
        destroyOnShowAd("native");
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////// ///////////////// others ////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public AdAdapter getReadyAdAdapter(String adType, String page) {
        // Clearing the fail list here means that, when nothing is ready, the cache pass that
        // follows retries every platform of the type.
        resetFail(adType);
        AdAdapter adAdapter = AdCtrlManager.getInstance().getAdAdapter(adType, page);
        boolean isReady = adAdapter != null;
        if (d.do_()) {
            d.for_("NGAds_AdManager_getReadyAdAdapter_" + adType + "_isReady: " + isReady);
        }
        return isReady ? adAdapter : null;
    }

    /**
     * A negative answer has side effects: it queues a cache pass and restarts bidding for the
     * type.
     */
    private boolean hasReadyAd(String adType, String page) {
        boolean isReady = getReadyAdAdapter(adType, page) != null;
        if (!isReady) {
            if (d.do_()) {
                d.for_("NGAds_AdManager_has not " + adType + "_[try cache]");
            }
            cache(adType, "hasreadyad");

            restBidding(adType);
        }
        return isReady;
    }

    /**
     * Destroys and forgets the adapter recorded as showing for the type. A type with no entry is
     * ignored.
     */
    private void destroyOnShowAd(String adType) {
        if (adType == null) return;
        int category = adType.hashCode();
        if (onShowMap != null) {
            AdAdapter adAdapter = onShowMap.get(category);
            if (adAdapter != null) {
                adAdapter.onDestroy();
                onShowMap.remove(category);
            }
        }
    }

    // 显示互斥
    public void mutexShow(AdBase ad) {
        // Undoes mutexHide after an interstitial or native ad closes, according to the mutex pairs
        // AdCtrlManager reports for the ad's page. Banner and native are only touched when they
        // are recorded in onShowMap.
        if (ad == null) return;
        if ("interstitial".equals(ad.type)) {
            // 插屏和native
            boolean nativeInterstitialMutex = AdCtrlManager.getInstance().adsIsMutex("native:interstitial", "native", ad.page);
            // If native and interstitial are mutually exclusive and a native ad was on screen, it
            // is shown again and marked visible.
            if (nativeInterstitialMutex && SparseArrayUtils.containsKey(onShowMap, AdType.TYPE_NATIVE_HASH)) {
                e.do_.post(new Runnable() {
                    @Override
                    public void run() {
                        NativeManager.getInstance().showNative();
                    }
                });
                nativeIsShow = true;
                if (d.do_()) {
                    d.for_("NGAds_AdManager_mutexShow_native:interstitial");
                }
            }
            // 插屏和banner
            boolean bannerInterstitialMutex = AdCtrlManager.getInstance().adsIsMutex("banner:interstitial", "banner", ad.page);
            if (bannerInterstitialMutex && SparseArrayUtils.containsKey(onShowMap, AdType.TYPE_BANNER_HASH)) {
                // With native now visible and banner:native also exclusive, the method returns and
                // leaves the banner untouched. Otherwise, hideBanner is posted through e.do_.post.
                if (nativeIsShow) {
                    boolean isBannerNativeMutex = AdCtrlManager.getInstance().adsIsMutex("banner:native", "banner", ad.page);
                    if (isBannerNativeMutex) return;

                    e.do_.post(new Runnable() {
                        @Override
                        public void run() {
                            BannerManager.getInstance().hideBanner();
                        }
                    });
                    if (d.do_()) {
                        d.for_("NGAds_AdManager_mutexShow_banner:interstitial");
                    }
                } else {
                    e.do_.post(new Runnable() {
                        @Override
                        public void run() {
                            BannerManager.getInstance().hideBanner();
                        }
                    });
                    if (d.do_()) {
                        d.for_("NGAds_AdManager_mutexShow_banner:interstitial_oooo");
                    }
                }

            }

        } else if ("native".equals(ad.type)) {
            // native和banner
            boolean nativeBannerMutex = AdCtrlManager.getInstance().adsIsMutex("banner:native", "banner", ad.page);
            // After a native close, hideBanner is posted when the banner and native are exclusive
            // and a banner is recorded as showing.
            if (nativeBannerMutex && SparseArrayUtils.containsKey(onShowMap, AdType.TYPE_BANNER_HASH)) {
                e.do_.post(new Runnable() {
                    @Override
                    public void run() {
                        BannerManager.getInstance().hideBanner();
                    }
                });
                if (d.do_()) {
                    d.for_("NGAds_AdManager_mutexShow_banner:native");
                }
            }
        }

    }

    // 关闭互斥
    public void mutexHide(AdBase ad) {
        // Called just before a full-screen or native show. It hides the banner and native views
        // that AdCtrlManager marks as exclusive with this ad on its page. Unlike mutexShow, it
        // calls the managers directly.
        if (ad == null) return;

        if (d.do_()) {
            d.for_("NGAds_AdManager_mutexHide_name: " + ad.name + "_type: " + ad.type + "_page: " + ad.page);
        }
        // 展示互斥
        if ("interstitial".equals(ad.type)) {
            boolean bannerInterstitialMutex = AdCtrlManager.getInstance().adsIsMutex("banner:interstitial", "banner", ad.page);
            if (bannerInterstitialMutex) {
                BannerManager.getInstance().hideBanner();

                if (d.do_()) {
                    d.for_("NGAds_AdManager_mutexHide_banner:interstitial");
                }
            }

            boolean nativeInterstitialMutex = AdCtrlManager.getInstance().adsIsMutex("native:interstitial", "native", ad.page);
            if (nativeInterstitialMutex) {
                NativeManager.getInstance().hideNative();
                nativeIsShow = false;
                if (d.do_()) {
                    d.for_("NGAds_AdManager_mutexHide_native:interstitial");
                }
            }

        } else if ("native".equals(ad.type)) {
            // Marks native as visible before checking the banner mutex, so showBanner starts
            // refusing while the native is up.
            nativeIsShow = true;
            boolean bannerNativeMutex = AdCtrlManager.getInstance().adsIsMutex("banner:native", "banner", ad.page);
            if (bannerNativeMutex) {
                BannerManager.getInstance().hideBanner();

                if (d.do_()) {
                    d.for_("NGAds_AdManager_mutexHide_banner:native");
                }
            }
        }

    }

    /**
     * Returns the adapter for the first "fbidding" entry in the type's config list, creating it if
     * needed, or null when the type has no such entry.
     */
    public AdAdapter getBiddingAdapter(String type) {
        int tag = type.hashCode();
        ArrayList<AdsData> datas = AdConfigService.getInstance().allAdDatas.get(tag);
        if (datas == null)
            return null;
        for (AdsData data : datas) {
            if ("fbidding".equals(data.name)) {
                return getAd(data);
            }
        }
        return null;
    }

    /**
     * Decides whether the fbidding bid won or lost against the type's other platforms. The outcome
     * is reported on a background thread, and bidding is switched off for the type after a decided
     * result.
     */
    public void checkFBidding(String type) {
        if (type.equals("native") || "banner".equals(type)) {
            d.do__6("AdManager", "checkFBidding", null, type, null, "native、banner类型没有bidding不进行比价...");
            return;
        }

        if (!canbidValueMap.get(type)) {
            d.do__6("AdManager", "checkFBidding", null, type, null, "判断canBid状态... 当前状态为canBid = false, 逻辑停止返回 ->return");
            return;
        }

        final BiddingAdapter mBiddingAdapter = (BiddingAdapter) getBiddingAdapter(type);
        if (mBiddingAdapter == null) {
            return;
        }

        // Without a stored bid response, the comparison only goes on if the adapter reports a
        // price success.
        final BidResponseAdBean bidResponseAdBean = mBiddingAdapter.getMaxBidResponseAdBean();
        if (bidResponseAdBean == null) {
            if (!mBiddingAdapter.isFbidPriceSuccess()) {
                d.do__6("AdManager", "checkFBidding", null, type, null, "不能进行比价,检测拉到的bidding的回执 == null  -> 返回return");
                return;
            }
        }

        ArrayList<AdsData> datas = AdConfigService.getInstance().allAdDatas.get(type.hashCode());

        ArrayList<AdBase> failAdsAll = new ArrayList<>(4);
        ArrayList<AdBase> adRecord = new ArrayList<>(4);

        ArrayList<AdBase> failAdsAll1 = new ArrayList<>(4);
        ArrayList<AdsData> usefulAds = new ArrayList<>();

        int category = type.hashCode();
        CopyOnWriteArrayList<AdBase> adFails = null;
        if (SparseArrayUtils.containsKey(failMap, category)) {
            adFails = failMap.get(category);
        }
        // chooseAds fills the three lists passed in. The second of them, failAdsAll, is used below
        // to decide a loss.
        AdCacheManager.getInstance().chooseAds(type, datas, failAdsAll1, failAdsAll, adRecord);

        ArrayList<AdsData> higherAds = new ArrayList<>();
        AdsData fbddingData = (AdsData) (((AdAdapter) mBiddingAdapter).getAdData());
        if (fbddingData == null) {
            d.do__6("AdManager", "checkFBidding", null, type, null, "bidding biddingAdapter AdsData is null -> return.... ");
            return;
        }
        d.do__6("AdManager", "checkFBidding", null, type, null, "bidding外竞排序中..... ");
        // Each config entry is dropped if it is in the fail list, has used up its impressions, or
        // is blocked by init or load control. If that control check throws, the entry is kept.
        // Survivors are ranked against the fbidding entry.
        for (AdsData data : datas) {
            // 排除加载失败的平台
            if (adFails != null && adFails.contains(data)) {
                if (d.do_()) {
                    d.do__6("AdManager", "checkFBidding", data.name, type, null, "排除广告加载失败的平台....  score:" + data.score + "  优先级为：" + data.current_priority);
                }
                continue;
            }

            // 排除广告达到最大展示数
            boolean reachMaxImpressions = data.current_impressions.max_impressions <= data.current_impressions.had_impressions;
            if (reachMaxImpressions) {
                if (d.do_()) {
                    d.do__6("AdManager", "checkFBidding", data.name, type, null, "排除广告到最大展示数的平台....  score:" + data.score + "  优先级为：" + data.current_priority);
                }
                continue;
            }
            try {
                boolean CloseInit = AdCtrlManager.getInstance().checkInit(data.type, data.name);
                boolean CloseLoad = AdCtrlManager.getInstance().checkLoad(data.type, data.name, data.adId);
                if (!CloseInit || !CloseLoad) {
                    if (d.do_()) {
                        d.do__6("AdManager", "checkFBidding", data.name, type, null, "排除广告受CloseInit或排除广告受CloseLoad控制的平台....  score:" + data.score + "  优先级为：" + data.current_priority);
                    }
                    continue;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With fbddingPriorityCtrl 1, priority dominates and score breaks ties. For example,
            // fbidding at priority 2 and score 1.5 ranks 20001.5, so an entry at priority 2 and
            // score 3.0 (20003) counts as higher.
            if (AdConfigService.fbddingPriorityCtrl == 1) {
                if ((10000 * fbddingData.current_priority + fbddingData.score) < (10000 * data.current_priority + data.score)) {
                    higherAds.add(data);
                }
            } else {
                // In the other mode, a higher score wins. An entry with score 0 also counts as
                // higher when its priority beats the fbidding entry's priority.
                if (fbddingData.score < data.score) {
                    higherAds.add(data);
                }
                if (data.score == 0.0d && data.current_priority > fbddingData.current_priority) {
                    higherAds.add(data);
                }
            }

            usefulAds.add(data);
        }

        if (d.do_() && usefulAds.size() > 0) {
            Collections.sort(failAdsAll1, AdCacheManager.getInstance().adsSort);
            for (AdsData data : usefulAds) {
                d.do__6("AdManager", "checkFBidding", data.name, type, null, "排除完加载失败以及控制条件限制后,剩余广告平台打印: " + "优先级: " + data.current_priority + " 价格为: " + data.score);
            }
        }

        if (d.do_() && higherAds.size() > 0) {
            Collections.sort(higherAds, AdCacheManager.getInstance().adsSort);
            for (AdsData data : higherAds) {
                d.do__6("AdManager", "checkFBidding", data.name, type, null, "比bidding (综合:优先级或score)高的平台,排序结果为....优先级: " + data.current_priority + "价格为:" + data.score);
            }

        }

        // When higher-ranked entries exist, the bid loses only if at least one of them is also in
        // failAdsAll. Otherwise nothing is reported and canBid stays as it was.
        if (higherAds.size() > 0) {
            int wafareduCount = 0;
            for (AdsData data : higherAds) {
                if (failAdsAll.contains(data)) {
                    wafareduCount++;
                }
            }

            if (wafareduCount > 0) {
                // bidding外竞价失败
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The loss is only sent when the adapter has no price success and still
                        // holds a response. The check runs off the calling thread.
                        boolean fbidPriceSuccess = mBiddingAdapter.isFbidPriceSuccess();
                        boolean hasRes = mBiddingAdapter.getMaxBidResponseAdBean() != null;
                        if (!fbidPriceSuccess && hasRes) {
                            mBiddingAdapter.send_loss(bidResponseAdBean);
                        }
                    }
                }).start();
                d.do__6("AdManager", "checkFBidding", null, type, null, "bidding外竞价失败fbidding send loss ");
                d.do__6("AdManager", "checkFBidding", "fbidding", type, null, "bidding失败... canBid set false;");
                canbidValueMap.put(type, false);


            } else {
                d.do__6("AdManager", "checkFBidding", null, type, null, "其它,比价未果... ");
            }

        } else {
            // No higher-ranked entry means fbidding wins. A win notice is sent if a response is
            // still held, and bidding is switched off for the type.
            d.do__6("AdManager", "checkFBidding", "fbidding", type, null, "集合里没有比bidding高的广告平台..... ");
            d.do__6("AdManager", "checkFBidding", "fbidding", type, null, "bidding胜出...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean hasRes = mBiddingAdapter.getMaxBidResponseAdBean() != null;
                    if (hasRes) {
                        mBiddingAdapter.send_win(bidResponseAdBean);
                    }
                }
            }).start();
            d.do__6("AdManager", "checkFBidding", "fbidding", type, null, "bidding胜出...canBid set false;");
            canbidValueMap.put(type, false);
        }


    }


    // 重置广告
    public void resetAd() {
        // Resets every registered adapter, forgets what is showing and every failure, then queues
        // caching for the four main types. Offerwall is not queued again.
        int size = allAdApters.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                SparseArray<AdAdapter> sparseArray = allAdApters.valueAt(i);
                int len = sparseArray.size();
                if (len > 0) {
                    for (int j = 0; j < len; j++) {
                        AdAdapter adAdapter = sparseArray.valueAt(j);
                        adAdapter.reset();
                    }
                }
            }
        }
        onShowMap.clear();
        failMap.clear();
        if (d.do_()) {
            d.for_("NGAds_AdManager_resetAd_[cache] banner|interstitial|native|video");
        }
        cache("interstitial", "reset");
        cache("native", "reset");
        cache("banner", "reset");
        cache("video", "reset");
    }

    // 重置某个类型的加载失败广告
    public void resetFail(String type) {
        // Clears the fail list in place, so references held by cacheAd or checkFBidding see the
        // empty list too.
        CopyOnWriteArrayList<AdBase> adFails = failMap.get(type.hashCode());
        if (adFails != null) adFails.clear();
    }

    /**
     * Matches by identity, or by equal type, name and adId, so a replaced AdBase still finds its
     * earlier failure entry.
     */
    private AdBase findSameAd(CopyOnWriteArrayList<AdBase> adFails, AdBase adData) {
        if (adFails == null || adData == null) return null;
        int len = adFails.size();
        for (int i = 0; i < len; i++) {
            AdBase ad = adFails.get(i);
            if (ad == adData || (ad != null && adData.type.equals(ad.type) && adData.name.equals(ad.name)
                    && adData.adId.equals(ad.adId))) {
                return ad;
            }
        }
        return null;
    }

    /**
     * Reads a string from the application's manifest meta-data. It returns null for a null
     * context, an empty key, an unknown package or a missing value.
     */
    public static String getAppMetaData(Context ctx, String key) {
        String resultData = null;
        if (ctx == null || TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            PackageManager packageManager = ctx.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo;
                //包名
                String packageName = ctx.getPackageName();

                applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        resultData = applicationInfo.metaData.getString(key);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return resultData;
    }


    /**
     * Returns null when the type is empty, no maps exist, the factory does not support the
     * platform, or the type's map is empty. Otherwise it looks up the name_adId key.
     */
    public AdAdapter getCreatedAdAdapter(AdBase adBase) {
        if (adBase == null || TextUtils.isEmpty(adBase.type) || SparseArrayUtils.isEmpty(allAdApters))
            return null;
        if (!AdAdapterFactory.hasThisPlatform(adBase)) return null;

        int category = adBase.type.hashCode();
        SparseArray<AdAdapter> sparseArray = allAdApters.get(category);
        if (!SparseArrayUtils.isEmpty(sparseArray)) {
            return sparseArray.get(getAdapterSparseArrayKey(adBase));
        }
        return null;
    }

    /**
     * On a mismatch between the found version vn1 and the expected vn2, a long Toast naming the
     * expected version is posted through e.do_.post and an error line is logged.
     */
    public static void checkVersion(String vn1, String vn2, final String tag) {
        if (!vn2.equals(vn1)) {
            final String finalVn2 = vn2;
            e.do_.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(com.fineboost.core.plugin.d.do_.getApplicationContext(), tag + " Ad SDK Version Error! You should use!" + finalVn2, Toast.LENGTH_LONG).show();
                }
            });
            if (d.do_()) {
                d.int_(tag + " Ad SDK Version=[" + vn1 + "] is Error Version, You should use " + vn2);
            }
        }
    }


    /**
     * Compares the value k.do_ returns for libName and vf with vn2, using the two-string-plus-tag
     * overload above.
     */
    public static void checkVersion(String libName, String vf, String vn2, String tag) {
        String vn = k.do_(libName, vf);
        d.for_("平台：" + tag + " 版本检测：版本是否一致..." + "Version:" + vn + " ---> " + vn2);
        checkVersion(vn, vn2, tag);
    }


    /**
     * Example: name "admob" and adId "123" give the hash of "admob_123". A null ad gives 0.
     */
    public int getAdapterSparseArrayKey(AdBase adBase) {
        if (adBase != null) {
            return (adBase.name + "_" + adBase.adId).hashCode();
        }
        return 0;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////// //////// age policy ////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void doAdLifeCycle(int status) {
        // Status 0 resumes, 1 pauses and 2 destroys every registered adapter. Any other value does
        // nothing.
        if (allAdApters == null) return;

        int size = allAdApters.size();
        if (size <= 0) return;

        for (int i = 0; i < size; i++) {
            SparseArray<AdAdapter> array = allAdApters.valueAt(i);
            if (array == null) continue;

            int categorySize = array.size();
            if (categorySize > 0) {
                for (int j = 0; j < categorySize; j++) {
                    AdAdapter adapter = array.valueAt(j);
                    if (adapter != null) {
                        switch (status) {
                            case 0: {
                                adapter.onResume();
                                break;
                            }
                            case 1: {
                                adapter.onPause();
                                break;
                            }
                            case 2: {
                                adapter.onDestroy();
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds and shows the age dialog with a privacy link, a birthday field that opens
     * showDateDialog, and yes and close buttons. Any exception is passed to d.do__8 and no dialog
     * appears.
     */
    public void showAgePolicy(final Activity activity) {
        try {
            final Dialog dialog = new Dialog(activity, R.style.fineboost_MyDialogStyle);
            View root = LayoutInflater.from(activity).inflate(R.layout.ew_dialog_age, null);
            birthdayView = (TextView) root.findViewById(R.id.ew_birthday);
            yesButton = (ImageButton) root.findViewById(R.id.ew_yes);
            closeButton = (ImageButton) root.findViewById(R.id.ew_close);
            privacyUrlView = (TextView) root.findViewById(R.id.ew_url);

            String url = AdManager.getAppMetaData(activity, "PRIVACY_POLICY_URL");
            if (url != null) {
                // A value without an "http" prefix is treated as a site name and a fixed prefix is
                // added to it.
                if (!url.startsWith("http")) {
                    url = "https://sites.google.com/site/" + url;
                }
                final String ciphertext = "For a better experience,please enter your \ndate of birth?《Privacy Policy》";
                SpannableString spanStr = new SpannableString(ciphertext);
                final String finalUrl = url;
                // The clickable range runs from just after the opening bracket to just before the
                // closing one, so only "Privacy Policy" opens the URL. The colour range at 1697
                // also covers both brackets.
                spanStr.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        NGUtils.getinstance().angTo(finalUrl + "", activity);
                    }
                }, ciphertext.indexOf("《") + 1, ciphertext.lastIndexOf("》"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#0AC3BC")), ciphertext.indexOf("《"), ciphertext.lastIndexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                privacyUrlView.setText(spanStr);
                privacyUrlView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                // Without the PRIVACY_POLICY_URL meta-data, a fixed error text is shown with no
                // link.
                privacyUrlView.setText("For a better experience,please enter your \ndate of birth? Error:404");
            }
            privacyUrlView.setMovementMethod(LinkMovementMethod.getInstance());

            final Activity finalActivity = activity;
            birthdayView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (d.do_()) {
                        d.for_("init Age press()");
                    }
                    showDateDialog(finalActivity);
                }
            });

            yesButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {//设置年龄
                    if ("MM/YYYY ".equals(birthdayView.getText())) {
                        return;
                    }
                    // Confirming dismisses the dialog, sets g.new_ to false and passes it under
                    // the key "age_policy" to com.fineboost.core.plugin.d.if_.do__9. It then calls
                    // e.do__7 with ageFlag and NGAdsAgent.initData.
                    dialog.dismiss();
                    g.new_ = false;
                    com.fineboost.core.plugin.d.if_.do__9("age_policy", g.new_);
                    e.do__7(ageFlag);
                    NGAdsAgent.initData(com.fineboost.core.plugin.d.do_);
                }
            });

            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing dismisses the dialog and calls e.do__7 like confirming does, but
                    // skips the "age_policy" call and initData.
                    dialog.dismiss();
                    g.new_ = false;
                    e.do__7(ageFlag);
                }
            });

            dialog.setContentView(root);
            dialog.setCanceledOnTouchOutside(true);
            // setCancelable(false) runs last, so neither back presses nor outside touches dismiss
            // the dialog. Only the two buttons do.
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            d.do__8(e);
        }

    }

    /**
     * Counts whole years between the birth date and now, using year, month and day. For example,
     * birth in month 6 and now month 3 thirty years later gives 30, the month difference is -3, so
     * the result is 29. A null date gives 0.
     */
    public static int getAgeFromBirthTime(Date birthDate) {
        if (birthDate == null) {
            return 0;
        }

        Calendar cal = Calendar.getInstance();
        int nowYear = cal.get(Calendar.YEAR);
        int nowMonth = cal.get(Calendar.MONTH) + 1;
        int nowDay = cal.get(Calendar.DAY_OF_MONTH);
        cal.setTime(birthDate);
        int birthYear = cal.get(Calendar.YEAR);
        int birthMonth = cal.get(Calendar.MONTH) + 1;
        int birthDay = cal.get(Calendar.DAY_OF_MONTH);

        int age = nowYear - birthYear;
        int month = nowMonth - birthMonth;
        int day = nowDay - birthDay;

        age = age > 0 ? age : 0;

        // One year is taken off when this year's birthday month, or day within that month, has not
        // been reached yet.
        if (month < 0 || (month == 0 && day < 0)) {
            age -= 1;
        }

        return age;
    }

    /**
     * Shows a year and month picker whose lists each contain a "---" entry. The confirm button
     * rejects that entry, then writes the chosen month and year into the age dialog and enables
     * its yes button.
     */
    public void showDateDialog(final Activity activity) {
        try {
            if (needInitLists) {
                for (int i = 1900; i <= 2100; i++) {
                    yearList.add(String.valueOf(i));
                }
                // The loop adds 201 year labels. Inserting "---" at index 95 makes 202, and index
                // 95 is the value selected by default below.
                yearList.add(95, "---");

                for (int i = 1; i <= 12; i++) {
                    monthList.add(String.valueOf(i));
                }
                // Twelve month labels plus "---" at index 5, which the default value 6 selects.
                monthList.add(5, "---");
                needInitLists = false;
            }
            View root = LayoutInflater.from(activity).inflate(R.layout.ew_dialog_agechoose, null);
            final NumberPicker yearPick = (NumberPicker) root.findViewById(R.id.ew_numberPickerView);
            final NumberPicker monthPick = (NumberPicker) root.findViewById(R.id.ew_numberPickerView2);
            Button confim = (Button) root.findViewById(R.id.ew_confim);

            yearPick.setDisplayedValues(yearList.toArray(new String[yearList.size()]));
            monthPick.setDisplayedValues(monthList.toArray(new String[monthList.size()]));
            // Picker values run from 1 to the list size, so value v shows list index v - 1.
            // Example: value 96 shows index 95, the "---" entry.
            yearPick.setMinValue(1);
            yearPick.setMaxValue(yearList.size());
            monthPick.setMinValue(1);
            monthPick.setMaxValue(monthList.size());

            yearPick.setValue(96);
            monthPick.setValue(6);

            yearPick.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            monthPick.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            final Dialog dialog = new Dialog(activity, R.style.fineboost_MyDialogStyle);
            dialog.setContentView(root);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
            dialog.show();

            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            // The dialog size depends on whether the device is large or larger (isPad) and on the
            // activity's requested orientation. Every size is in dp, scaled by density.
            int scote = activity.getRequestedOrientation();
            if (AdManager.isPad(activity)) {
                if (scote == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    dialog.getWindow().setLayout((int) (350 * dm.density), (int) (400 * dm.density));
                } else if (scote == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    dialog.getWindow().setLayout((int) (350 * dm.density), (int) (430 * dm.density));
                } else {
                    dialog.getWindow().setLayout((int) (400 * dm.density), (int) (500 * dm.density));
                }
            } else {
                if (scote == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    dialog.getWindow().setLayout((int) (400 * dm.density), (int) (300 * dm.density));
                } else if (scote == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    dialog.getWindow().setLayout((int) (300 * dm.density), (int) (350 * dm.density));
                } else {
                    dialog.getWindow().setLayout((int) (300 * dm.density), (int) (350 * dm.density));
                }
            }

            yearPick.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // Landing on the "---" entry moves the picker to one past the previous value.
                    if ("---".equals(yearList.get(newVal - 1))) {
                        picker.setValue(oldVal + 1);
                    }
                }
            });

            monthPick.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    if ("---".equals(monthList.get(newVal - 1))) {
                        picker.setValue(oldVal + 1);
                    }
                }
            });
            confim.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String selectMonth = monthList.get(monthPick.getValue() - 1);
                    final String selectYear = yearList.get(yearPick.getValue() - 1);
                    if ("---".equals(selectMonth) || "---".equals(selectYear)) {
                        Toast.makeText(activity, "please select birth", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The day is fixed to 01, since only the year and month are asked for.
                    String birthTime = selectYear + "-" + selectMonth + "-01";
                    getAgeFromBirthTime(converToDate(birthTime));

                    // The field shows the choice as MM/yyyy, for example month 7 becomes "07"
                    // before the slash.
                    birthdayView.setText(getTimeOfYMD(Integer.valueOf(selectYear), Integer.valueOf(selectMonth)));
                    yesButton.setBackgroundResource(R.drawable.ew_confim_grey);
                    yesButton.setEnabled(true);

                    dialog.dismiss();
                }
            });

        } catch (Exception e) {
            d.do__8(e);
        }
    }

    /**
     * True when the screen size bits in screenLayout are LARGE or bigger.
     */
    public static boolean isPad(Context context) {
        Configuration cf = context.getResources().getConfiguration();
        int ly = cf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return ly >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Parses yyyy-MM-dd text and returns null when parsing fails, which getAgeFromBirthTime turns
     * into 0.
     */
    public static Date converToDate(String strDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date strtodate = null;
        try {
            strtodate = simpleDateFormat.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strtodate;
    }

    /**
     * Calendar months start at 0, so month - 1 is set before formatting. Fields not set, such as
     * the day, keep the current date's values.
     */
    public static String getTimeOfYMD(int year, int month) {
        Calendar ca = Calendar.getInstance();
        ca.set(Calendar.YEAR, year);
        ca.set(Calendar.MONTH, month - 1);
        SimpleDateFormat format = new SimpleDateFormat("MM/yyyy");
        Date d = ca.getTime();
        String modiftime = format.format(d);
        return modiftime;

    }

    /**
     * Returns true when today is on or after a fixed cutoff, built from the year, then month, then
     * day checks below, and false when today is before it. It also returns true if reading the
     * time throws.
     */
    public boolean isNewUserHowPolicy() {
        try {
            Time ct = new Time();
            ct.setToNow();
            int year = ct.year;
            int month = ct.month + 1;// Time.month 为 0-11
            int monthDay = ct.monthDay;
            if (d.do_()) {
                d.for_("Coppa newUser currTime:year年: " + year + " month月: " + month + " day日: " + monthDay);
            }
            if (year > 2019) {
                return true;
            }
            if (year < 2019) {
                return false;
            }

            if (year == 2019) {
                if (month > 8) {
                    return true;
                } else if (month < 8) {
                    return false;
                } else {
                    if (monthDay == 31) {
                        return true;
                    } else if (monthDay < 31) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Sends the default time zone id to a time service and passes the response text, stripped to
     * its digits, to back.onSuccess. An empty body gives onFail(401, ...) and a decoding error
     * gives onFail(402, ...).
     */
    public void getTime(final TimeCallBack back) {
        TimeZone tz = TimeZone.getDefault();
        if (d.do_()) {
            d.for_("TimeZone   " + tz.getDisplayName(false, TimeZone.SHORT) + " Timezon id :: " + tz.getID());
        }
        String url = "http://time.example/getTime?tz=" + tz.getID();
        c.do_(url, new a_2() {
            @Override
            public void onFailure(com.fineboost.utils.a.d call, IOException e) {

            }

            @Override
            public void onResponse(com.fineboost.utils.a.e response) {
                try {
                    String value = new String(response.new_, "utf-8");
                    if (!TextUtils.isEmpty(value)) {
                        // Every run of non-digit characters is removed, so a response with
                        // separators between its numbers becomes one digit string.
                        String time = new String(value.replaceAll("[^\\d]+", ""));
                        if (d.do_())
                            d.for_("TimeZone return time: " + time);
                        if (back != null) {
                            back.onSuccess(time);
                        }

                    } else {
                        if (back != null) {
                            back.onFail(401, "getTime cfg data is empty!!!");
                        }
                    }
                } catch (Exception e) {
                    if (back != null) {
                        back.onFail(402, e.getLocalizedMessage());
                    }
                }
            }
        });
    }


    /**
     * Only read by initDataConfig, which clamps it and starts the timer, so it must be called
     * before that method to have any effect.
     */
    public void setDelayLoadVideoTime(int time) {
        this.delayLoadVideoTime = time;
    }

    public String getSDKVersion() {
        return "SDK_5025";
    }

}

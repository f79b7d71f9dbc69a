/*
 * Static entry point of the self-promotion ad layer. The host calls onCreate, onResume and
 * onDestroy from its activity lifecycle. onCreate runs one-time setup: it reads the install
 * referrer, restores the push setting, records a launch from a notification, loads task data and
 * registers a package receiver. The show, has and get methods pass most ad types through adCtrl
 * before handing off to singletons such as OfferAd, PushAd, ExitAd, IconManager and DataAdapter.
 * State is shared through AppStart.cache and static SelfConstant fields, so AppStart.cache must be
 * set before onCreate or setPushEnable is called.
 */
package com.ew.sdk.adboost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.ew.sdk.adboost.listener.ExitListener;
import com.ew.sdk.adboost.listener.IconClickListener;
import com.ew.sdk.adboost.model.AdConfig;
import com.ew.sdk.adboost.model.DataAdapter;
import com.ew.sdk.adboost.model.NativeAdData;
import com.ew.sdk.adboost.model.SelfAdData;
import com.ew.sdk.adboost.receiver.PackageReceiver;
import com.ew.sdk.adboost.utils.EventUtils;
import com.ew.sdk.adboost.utils.TaskUtils;
import com.fineboost.analytics.ReferrerTracker;
import com.fineboost.core.control.AdControl;
import com.fineboost.core.plugin.AppStart;
import com.fineboost.core.plugin.TaskActiveListener;
import com.fineboost.utils.DebugUtils;
import com.fineboost.utils.NetworkUtils;
import com.fineboost.utils.ReflectUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelfAgent {
    /**
     * Set to true before the cache null check, so if the cache is null on the first onCreate, the
     * one-time setup is skipped for the rest of the process.
     */
    private static boolean isInit = false;
    private static PackageReceiver packageReceiver;

    /**
     * Reads the Play install referrer once per install. The "install_referrer" flag is written
     * only after a successful parse, so a failure is retried on a later launch.
     */
    private static void installReferrer(final Context context) {
        if (AppStart.cache.getBoolean("install_referrer"))
            return;

        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Only OK is handled; any other response code does nothing, leaves the flag unset,
                // and lets a later launch try again.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.
                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            String referrerUrl = response.getInstallReferrer();

                            Map<String, String> mapUTM = new HashMap<>();
                            // Parses the referrer as a query string, e.g.
                            // "utm_source=google&utm_medium=cpc" gives {utm_source=google,
                            // utm_medium=cpc}. Pieces that do not split into exactly two parts on
                            // '=' are dropped.
                            String[] uts = referrerUrl.split("&");
                            for (String u : uts) {
                                String[] ut = u.split("=");
                                if (ut.length == 2) {
                                    mapUTM.put(ut[0], ut[1]);
                                }
                            }

                            // If plain parsing found nothing, the referrer may be URL-encoded, so
                            // the split is retried on the encoded forms of '&' and '=', e.g.
                            // "utm_source%3Dgoogle%26utm_medium%3Dcpc".
                            if (mapUTM.size() == 0) {
                                uts = referrerUrl.split("%26");
                                for (String u : uts) {
                                    String[] ut = u.split("%3D");
                                    if (ut.length == 2) {
                                        mapUTM.put(ut[0], ut[1]);
                                    }
                                }
                            }

                            // Keys missing from the referrer are passed as null.
                            ReferrerTracker.setReferrer(mapUTM.get("utm_source"), mapUTM.get("utm_medium"), mapUTM.get("utm_term"), mapUTM.get("utm_content"), mapUTM.get("utm_campaign"));
                            referrerClient.endConnection();

                            // Persisted only after the tracker has received the values, so a
                            // RemoteException above leaves the referrer to be read again.
                            AppStart.cache.putBoolean("install_referrer",true);

                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    public static void onCreate(Activity mActivity) {
        if (!isInit) {
            isInit = true;
            if (AppStart.cache == null) {
                if (DebugUtils.isDebug())
                    DebugUtils.log("AppStart.cache is null -> return!");
                // This return also skips IconManager.onCreate for this call. Later calls do reach
                // it, because isInit is already true.
                return;
            }

            try {
                installReferrer(mActivity);
            } catch (Exception e) {
                DebugUtils.logException(e);
            }

            AppStart.cache.putLong("last_app_start_time", System.currentTimeMillis());
            // setPushEnable stores 1 for on and 2 for off, so 0 (never set) keeps the SelfConstant
            // default.
            int pushEnable = AppStart.cache.getInt("app_push_enable");
            if (pushEnable > 0)
                SelfConstant.pushEnable = pushEnable == 1;

            Intent intent = mActivity.getIntent();
            if (intent != null) {
                SelfConstant.hasPushInterstitial = intent.getBooleanExtra("push_intent_click", false);
                DebugUtils.log("from notify = " + SelfConstant.hasPushInterstitial);
            }

            TaskUtils.initTaskData();

            try {
                // Records whether the optional analytics class is present. Event reporting, for
                // example in BannerAdapter, is done only when hasDataAgent is set.
                if(ReflectUtils.hasClass("com.fineboost.analytics.DataAgent")){
                    SelfConstant.hasDataAgent = true;
                }
            } catch (Exception e) {
               DebugUtils.logException(e);
            }

            // Registered once per process, with the application context rather than the activity.
            packageReceiver = new PackageReceiver(AppStart.context);
            packageReceiver.register();
        }

        IconManager.getInstance().onCreate(mActivity);
    }

    public static void initData(Context mContext) {
        AdConfig.initFromJson();
    }

    /**
     * push_time of the notification launch already reported, so repeated resumes on the same
     * intent do not report it again.
     */
    private static long push_time = 0;

    public static void onResume(final Activity mActivity) {
        //1.check task
        TaskUtils.checkTask(null);

        //2.push
        Intent intent = mActivity.getIntent();
        if (intent != null) {
            boolean from_push = intent.getBooleanExtra("push_intent_click",false);
            long push_time_temp = intent.getLongExtra("push_time",0);
            // Reports once per distinct push_time. For example, two resumes with push_time=1000
            // report once, and a later intent with push_time=2000 reports again; a missing time
            // (0) never reports.
            if(from_push && push_time_temp != 0 && push_time_temp != push_time){
                DebugUtils.log("pushEvent: 2222222222");
                EventUtils.eventPush(2);
                push_time = push_time_temp;
            }
        }
    }

    public static void onDestroy(Activity mActivity) {
        IconManager.getInstance().onDestroy(mActivity);
    }

    //------------------------ task listener ----------------------------

    public static TaskActiveListener activeListener;

    //注册taskActived 回调
    public static void setTaskActivedListener(final TaskActiveListener activeListener) {
        // A single static slot, so a later call replaces the earlier listener.
        SelfAgent.activeListener = activeListener;
    }

    public static void showOffer(int imgType) {
        try {
            // The hasOffer check already includes the network and block checks in adCtrl, so show
            // is reached only when an offer is allowed and available.
            if (!hasOffer(imgType)) {
                DebugUtils.log("task !hasOffer");
                return;
            }
            OfferAd.getInstance().show(imgType);
        } catch (Exception e) {
            DebugUtils.logError("showOffer error", e);
        }
    }

    public static boolean hasOffer() {
        return hasOffer(0);
    }

    public static boolean hasOffer(int imgType) {
        if (adCtrl("offer", null)) {
            return false;
        }
        // Asked only after adCtrl allows the "offer" type.
        return OfferAd.getInstance().hasOffer(imgType);
    }

    public static void showMore() {
        try {
            if (!hasMore())
                return;
            MoreAd.getInstance().show();
        } catch (Exception e) {
            DebugUtils.logError("showMore error", e);
        }
    }

    public static boolean hasMore() {
        // Unlike the other ad types, "more" is not gated by adCtrl, so it does not check the
        // network or AdControl.
        return (MoreAd.getInstance().hasMore());
    }

    //---------------push-----------------

    public static void showPush(Context mContext) {
        try {
            if (!hasPush())
                return;
            PushAd.getInstance().showOptPush(mContext);
        } catch (Exception e) {
            DebugUtils.logError("showPush error", e);
        }
    }

    private static boolean hasPush() {
        if (adCtrl("push", null)) {
            return false;
        }
        // Push availability depends on the "push" ad type passing adCtrl and DataAdapter holding
        // data of that type.
        return DataAdapter.hasAdDataByType("push");
    }


    //---------------task-----------------

    public static boolean hasFollowTask() {
        //如果开关控制   return false
        if (adCtrl("offer", null)) {
            return false;
        }
        return DataAdapter.hasFollowTask();
    }

    public static boolean hasTask(String key) {
        //如果开关控制   return false
        if (adCtrl("offer", null)) {
            return false;
        }

        return DataAdapter.hasTask(key);
    }

    public static void clickTask(String key, int clickType) {
        DataAdapter.clickTask(key, clickType);
    }

    //---------------native-----------------

    public static NativeAdData getNativeAdData(String key) {
        // The key is passed to adCtrl as the position, so blocking can target one placement. The
        // result wraps whatever DataAdapter returns next.
        if (adCtrl("native", key)) {
            return null;
        }
        SelfAdData sdata = DataAdapter.getNextSelfAdData("native");
        NativeAdData nativeAdData = new NativeAdData();
        nativeAdData.setSelfAdData(sdata, "native");
        return nativeAdData;
    }

    public static NativeAdData getNativeAdData() {
        return getNativeAdData(null);
    }

    //---------------selfnative-----------------

    public static List<NativeAdData> getSelfNativeAdData(String adKey, int count) {
        // Returns null when gated but an empty list when DataAdapter has no data, so callers must
        // handle both.
        if (adCtrl("selfnative", null)) {
            return null;
        }
        List<SelfAdData> sdatas = DataAdapter.getNextSelfNativeData(adKey, count);
        List<NativeAdData> msdatas = new ArrayList<>();
        if (null != sdatas) {
            for (SelfAdData sdata : sdatas) {
                NativeAdData nativeAdData = new NativeAdData();
                nativeAdData.setSelfAdData(sdata, "selfnative");
                msdatas.add(nativeAdData);
            }
        }
        return msdatas;
    }

    //---------------util-----------------

    private static boolean adCtrl(String adType, String pos) {
        // Returning true means blocked: either there is no network connection or AdControl blocks
        // this type and position.
        if (!NetworkUtils.isConnected(AppStart.context)) {
            DebugUtils.log(adType + " page=" + pos + " net connection is disabled");
            return true;
        }

        if (AdControl.isAdBlocked(adType, pos, null)) {
            return true;
        }
        return false;
    }

    public static void setOfferNotShowCoins() {
        SelfConstant.showCoins = false;
    }

    public static float getCoinCurrency() {
        return SelfConstant.exchange;
    }

    public static void setCoinCurrency(float money) {
        SelfConstant.exchange = money;
    }


    public static void setPushEnable(boolean b) {
        SelfConstant.pushEnable = b;
        // Stored as 1 or 2 rather than a boolean, so that 0 can mean "never set" when onCreate
        // reads it back.
        AppStart.cache.putInt("app_push_enable",b ? 1 : 2);
    }

    public static void setCoinUnit(String unit) {
        SelfConstant.currencyUnit = unit;
    }

    public static String getOnlineParam(String key) {
        return AdConfig.getInstance().getAppParams(key);
    }

    public static boolean getCheckCtrl() {
        return getCheckCtrl("check_ctrl");
    }

    public static boolean getCheckCtrl(String key) {
        return AdControl.isCheckCtrl(key);
    }

    public static boolean getCheckResult() {
        return AdControl.getCheckResult();
    }

    public static void exeActiveTaskReward(TaskActiveListener listener) {
        // Passes the caller's listener to the task check; the overload below and onResume pass
        // null.
        TaskUtils.checkTask(listener);
    }

    public static void exeActiveTaskReward() {
        TaskUtils.checkTask(null);
    }

    public static void hideIcon(Activity mActivity) {
        // The icon is a view, so hiding it is posted to the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    IconManager.getInstance().hideIcon();
                } catch (Exception e) {
                    DebugUtils.logError("hideIcon error", e);
                }
            }
        });
    }

    public static void showIcon(Activity mActivity, int positionX, int positionY, int iconSize, int tipSize, IconClickListener clickListener) {
        try {
            // hasIcon is checked on the calling thread; only the display is posted to the UI
            // thread.
            if (!hasIcon()) {
                return;
            }
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        IconManager.getInstance().showIcon(mActivity, positionX, positionY, iconSize, tipSize, clickListener);
                    } catch (Exception e) {
                        DebugUtils.logError("showIcon error", e);
                    }
                }
            });
        } catch (Exception e) {
            DebugUtils.logError("showIcon error", e);
        }
    }

    public static boolean hasIcon() {
        return IconManager.getInstance().hasIcon();
    }

    public static void iconClick() {
        try {
            IconAdView.adClick();
        } catch (Exception e) {
            DebugUtils.logError("iconClick error", e);
        }
    }


    public static void showExit(final Activity mActivity, final ExitListener listener) {
        DebugUtils.log("hasShowExit=" + ExitAd.getInstance().hasShowExit);
        // The exit ad is shown at most once, according to ExitAd's flag. Once it has been shown,
        // this returns without calling the listener.
        if (ExitAd.getInstance().hasShowExit) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // When the activity is finishing, the ad is skipped and onExit is called
                    // directly, so the caller still gets its exit callback.
                    if (mActivity == null || mActivity.isFinishing()) {
                        if (listener != null)
                            listener.onExit();
                        return;
                    }
                    ExitAd.getInstance().setAdListener(listener);
                    ExitAd.getInstance().show();
                } catch (Exception e) {
                    DebugUtils.logError("showExit error", e);
                }
            }
        });
    }
}

/*
 * Public entry point of the native ad library, holding both its static setup calls and the ad data
 * type. Setup calls pass the event tracker, online params provider, global variables and log
 * switch on to NativeAdManager or AdLog; fetchAll then reads the "native_ads" online param from
 * that provider, parses it and returns ads for apps not yet installed. Each successful parse also
 * overwrites the shared static list config.
 */
package com.ixtafen.nativead;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unused")
public class NativeAd implements Comparable<NativeAd> {
    @SuppressWarnings("CanBeFinal")
    public static List<NativeAd> fetchAll(Context context, boolean ignoreSwitch) {
        // The provider is whatever NativeAdManager holds, normally set earlier through
        // setOnlineParamsProvider.
        OnlineParamsProvider provider = NativeAdManager.onlineParamsProvider;
        String json = provider.getOnlineParam("native_ads");
        try {
            // Runs before the empty and switch checks, so the app version is refreshed on every
            // call; if the lookup fails, the old value stays.
            NativeAdManager.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(json)) {
            // ignoreSwitch lets a caller parse the config even while the global native switch is
            // off.
            if (ignoreSwitch || NativeAdManager.isNativeSwitchOn()) {
                //当联运素材总开关打开时才解析配置
                try {
                    Configs configs = Configs.parse(null,json, false);
                    // Overwrites the shared static config only after a successful parse; on
                    // failure it keeps its last values.
                    config.copyFrom(configs.listConfig);
                    List<NativeAd> apps = new ArrayList<>();
                    for (int i = 0; i < configs.apps.size(); i++) {
                        Configs.App app = (Configs.App) configs.apps.get(i);
                        // Ads whose package is already installed on the device are dropped.
                        if (!AdUtils2.isPackageInstalled(context, app.pkg)) {
                            apps.add(app);
                        }
                    }
                    return apps;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return Collections.emptyList();
    }

    @SuppressWarnings("CanBeFinal")
    public static List<NativeAd> fetchAll(Context context) {
        return fetchAll(context, false);
    }

    public static void setEventTracker(@NonNull EventTracker eventTracker) {
        // The annotation is not enforced at runtime, so null is checked by hand.
        if (eventTracker == null) {
            throw new IllegalArgumentException("argument cannot be null");
        }
        NativeAdManager.setEventTracker(eventTracker);
    }

    /**
     * 设置全局参数
     *
     * @param key   设置参数名
     * @param value 值
     */
    public static void setGlobalVariable(@NonNull String key, String value) {
        // This key also sets the app id, but is still passed on as an area param like any other
        // key.
        if ("ixtafenAppId".equals(key)) {
            NativeAdManager.appId = value;
        }
        NativeAdManager.setAreaParam(key, value);
    }

    public static void setLoggable(boolean loggable) {
        AdLog.debugEnabled = loggable;
    }

    public static void setOnlineParamsProvider(@NonNull OnlineParamsProvider onlineParamsProvider) {
        if (onlineParamsProvider == null) {
            throw new IllegalArgumentException("argument cannot be null");
        }
        NativeAdManager.setOnlineParamsProvider(onlineParamsProvider);
    }

    public List<Image> images;
    public int bgColor;
    public int titleColor;
    public int briefColor;
    public int buttonColor;
    public String imageUrl;
    public String pkg;
    public String name;
    public String title;
    public String brief;
    public String customLink;
    public String adId;
    public String adType;
    public String appId;
    public String groupId;
    public int weight;

    public String materialId;
    public String materialType;

    public boolean listAd;
    public boolean bannerAd;

    @SuppressWarnings("CanBeFinal")
    public Set<String> zones = Collections.emptySet();

    /**
     * The reference is final but its fields are mutable and shared by all callers; fetchAll
     * refills them.
     */
    public static final Config config = new Config();

    public static class Config {
        public boolean repeat;
        public int count, offset, interval, interval2;

        /**
         * Copies all five fields.
         */
        public void copyFrom(Config other) {
            this.count = other.count;
            this.offset = other.offset;
            this.interval = other.interval;
            this.interval2 = other.interval2;
            this.repeat = other.repeat;
        }
    }

    @SuppressWarnings("CanBeFinal")
    public static class Image {
        public String url;
        public String lang;
        public boolean nonSquare;
    }

    @Override
    public int compareTo(@NonNull NativeAd am) {
        // Equal weights compare as equal; Configs shuffles the ads before sorting, so their order
        // among themselves stays random.
        if (am.weight == this.weight) return 0;
        // Sorts higher weights first: this.weight 3 against am.weight 5 gives 2, so this sorts
        // after am.
        return am.weight - this.weight;
    }
}

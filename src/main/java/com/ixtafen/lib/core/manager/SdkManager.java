/*
 * Reports which optional libraries are bundled and whether each may be used. The has methods only
 * probe for one marker class through ClassPresenceChecker, whose cache makes repeat calls cheap.
 * Most can methods join such a probe with a switch from the plugin config returned by
 * IxtafenCore.getSdkLocalConfig(). Because && short-circuits, the side checked first decides
 * whether the other is evaluated at all: when presence comes first, the config is read only if the
 * class loads. Several can methods share one switch, so turning off canFirebase or canAdjust
 * disables a whole family at once.
 */
package com.ixtafen.lib.core.manager;

import com.ixtafen.lib.core.IxtafenCore;

public class SdkManager {

    /**
     * True if either of the two billing client classes loads; the second probe is skipped once the
     * first succeeds.
     */
    public static boolean hasBilling() {
        return ClassPresenceChecker.isClassPresent("com.android.billingclient.api.BillingClient")
                || ClassPresenceChecker.isClassPresent("com.huawei.hms.iap.IapClient");
    }

    public static boolean hasUmengAnalytics() {
        return ClassPresenceChecker.isClassPresent("com.umeng.analytics.MobclickAgent");
    }

    /**
     * @return 是否可以使用友盟分析的云控功能
     */
    public static boolean canUmengConfig() {
        // Presence is checked before the config, and the switch is the same canUmeng flag that
        // gates canUmengAnalytics.
        return hasUmengConfig()
                && IxtafenCore.getSdkLocalConfig().getPluginConfig().canUmeng();
    }

    public static boolean hasUmengConfig() {
        return ClassPresenceChecker.isClassPresent("com.umeng.cconfig.RemoteConfigSettings");
    }

    public static boolean hasUmengApm() {
        return ClassPresenceChecker.isClassPresent("com.umeng.umcrash.UMCrashUtils");
    }

    public static boolean hasSdkX() {
        return ClassPresenceChecker.isClassPresent("com.ixtafen.sdkx.SdkXComponent");
    }

    public static boolean hasFirebaseAnalytics() {
        return ClassPresenceChecker.isClassPresent("com.google.firebase.analytics.FirebaseAnalytics");
    }

    public static boolean hasFirebaseConfig() {
        return ClassPresenceChecker.isClassPresent("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
    }

    public static boolean hasAdjust() {
        return ClassPresenceChecker.isClassPresent("com.adjust.sdk.Adjust");
    }

    public static boolean hasFirebaseCrashlytics() {
        return ClassPresenceChecker.isClassPresent("com.google.firebase.crashlytics.FirebaseCrashlytics");
    }

    public static boolean hasIxtafenConsole() {
        return ClassPresenceChecker.isClassPresent("com.ixtafen.lib.console.IxtafenConsole");
    }

    /**
     * Either of the two miitmdid core class names counts, so bundles that ship either class name
     * are detected.
     */
    public static boolean hasMsa() {
        return ClassPresenceChecker.isClassPresent("com.bun.miitmdid.core.MainMdidSdk")
                || ClassPresenceChecker.isClassPresent("com.bun.miitmdid.core.MdidSdk");
    }

    public static boolean hasYifanEvent() {
        return ClassPresenceChecker.isClassPresent("com.fineboost.sdk.dataacqu.YFDataAgent");
    }

    public static boolean hasAdjustImei() {
        return ClassPresenceChecker.isClassPresent("com.adjust.sdk.imei.AdjustImei");
    }

    public static boolean hasAdjustOaid() {
        return ClassPresenceChecker.isClassPresent("com.adjust.sdk.oaid.AdjustOaid");
    }

    public static boolean hasQixun() {
        return ClassPresenceChecker.isClassPresent("com.ralvodex.sdk.SDKAgent");
    }

    public static boolean hasYFVerify() {
        return ClassPresenceChecker.isClassPresent("com.ralvodex.sdk.purchase.VerifyHelper");
    }

    public static boolean hasSdkEasy() {
        return ClassPresenceChecker.isClassPresent("com.ixtafen.easy.SDKEasy");
    }

    public static boolean hasHuaweiConfig() {
        return ClassPresenceChecker.isClassPresent("com.huawei.agconnect.remoteconfig.AGConnectConfig");
    }

    public static boolean hasHuaweiAds() {
        return ClassPresenceChecker.isClassPresent("com.huawei.hms.ads.HwAds");
    }

    public static boolean hasEwPolicy() {
        return ClassPresenceChecker.isClassPresent("com.ixtafen.policy.EwPolicySDK");
    }

    /**
     * Unlike most can methods, the config switch is read first, so the plugin config is consulted
     * even when no billing library is bundled.
     */
    public static boolean canBilling() {
        return IxtafenCore.getSdkLocalConfig().getPluginConfig().canBilling()
                && hasBilling();
    }

    public static boolean canUmengAnalytics() {
        return hasUmengAnalytics()
                && IxtafenCore.getSdkLocalConfig().getPluginConfig().canUmeng();
    }

    /**
     * Requires the full analytics gate (class present and canUmeng enabled) plus the crash class,
     * so APM cannot be on while analytics is off.
     */
    public static boolean canUmengApm() {
        return canUmengAnalytics() && hasUmengApm();
    }

    /**
     * This and the other two Firebase checks share the single canFirebase switch.
     */
    public static boolean canFirebaseAnalytics() {
        return hasFirebaseAnalytics()
                && IxtafenCore.getSdkLocalConfig().getPluginConfig().canFirebase();
    }

    public static boolean canFirebaseConfig() {
        return hasFirebaseConfig()
                && IxtafenCore.getSdkLocalConfig().getPluginConfig().canFirebase();
    }

    public static boolean hasTopOn() {
        return ClassPresenceChecker.isClassPresent("com.anythink.core.api.ATSDK");
    }

    public static boolean canFirebaseCrashlytics() {
        return hasFirebaseCrashlytics()
                && IxtafenCore.getSdkLocalConfig().getPluginConfig().canFirebase();
    }

    /**
     * The three Adjust checks (this one, canAdjustImei and canAdjustOaid) share the canAdjust
     * switch but probe separate classes, so the IMEI and OAID modules can each be absent
     * independently.
     */
    public static boolean canAdjust() {
        return hasAdjust()
                && IxtafenCore.getSdkLocalConfig().getPluginConfig().canAdjust();
    }

    /**
     * Detection rests on the Unity Ads mediation adapter class in the applovin package, so a build
     * without that adapter reports false.
     */
    public static boolean hasMax() {
        return ClassPresenceChecker.isClassPresent( "com.applovin.mediation.adapters.UnityAdsMediationAdapter");
    }

    public static boolean canAdjustImei() {
        return hasAdjustImei()
                && IxtafenCore.getSdkLocalConfig().getPluginConfig().canAdjust();
    }

    /**
     * No config switch is consulted; the result is exactly hasQixun().
     */
    public static boolean canQixunConfig() {
        return hasQixun();
    }

    public static boolean canAdjustOaid() {
        return hasAdjustOaid()
                && IxtafenCore.getSdkLocalConfig().getPluginConfig().canAdjust();
    }

    /**
     * Gated by the canArs switch, checked before the verify class is probed.
     */
    public static boolean canYFVerify() {
        return IxtafenCore.getSdkLocalConfig().getPluginConfig().canArs()
                && hasYFVerify();
    }

    public static boolean canYFEvent() {
        return IxtafenCore.getSdkLocalConfig().getPluginConfig().canYFEvent()
                && hasYifanEvent();
    }

    /**
     * Reads only the local config flag and probes no class.
     */
    public static boolean canAutoEvent() {
        return IxtafenCore.getSdkLocalConfig().isAutoEvent();
    }

    /**
     * Probes the Unity adapter under the Google mediation package, so this reports false when that
     * adapter is not bundled.
     */
    public static boolean hasAdmob() {
        return ClassPresenceChecker.isClassPresent("com.google.ads.mediation.unity.UnityAdapter");
    }

    public static boolean hasAdmobTestSuite() {
        return ClassPresenceChecker.isClassPresent("com.google.android.ads.mediationtestsuite.MediationTestSuite");
    }

    public static boolean hasEwCommon() {
        return ClassPresenceChecker.isClassPresent("com.ixtafen.common.PrivatePolicyDialog");
    }
}

/*
 * One-time, process-wide setup of the AppLovin SDK, called lazily by the banner, interstitial and
 * video adapters before they load. It reads the SDK key from the app's manifest metadata and
 * pushes the age-restriction and consent choices from UserPrivacy into AppLovinPrivacySettings. It
 * then initializes the SDK only when a key is present.
 */
package com.ew.sdk.nads.ad.applovin;

import android.text.TextUtils;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.fineboost.core.plugin.ContextHolder;
import com.fineboost.core.plugin.UserPrivacy;
import com.fineboost.utils.LogUtils;
import com.fineboost.utils.ManifestUtils;

public class ApplovinSDK {

    public static final String TAG = "ApplovinSDK";

    /**
     * Becomes true only after initializeSdk returns without throwing. While it stays false, every
     * adapter load calls initAd again.
     */
    public static boolean ApplovinSDKInitialized = false;

    public static void initAd() {

        try {
            if (ApplovinSDKInitialized) {
                if (LogUtils.isDebug()) {
                    LogUtils.debug(TAG + " is Initialized...");
                }
                return;
            }
            // The key comes from the manifest metadata entry named applovin.sdk.key.
            String lovin_key = ManifestUtils.getMetaData(ContextHolder.context,"applovin.sdk.key");
            // Users under 16 are flagged as age restricted
            if (UserPrivacy.userAge < 16) {
                // The privacy settings are written before the key check, so they are applied even
                // on calls where initialization is then skipped.
                AppLovinPrivacySettings.setIsAgeRestrictedUser(true, ContextHolder.context.getApplicationContext());
            } else {
                AppLovinPrivacySettings.setIsAgeRestrictedUser(false,ContextHolder.context.getApplicationContext());
            }

            // Consent is granted only when both flags are true. For example, consent without
            // permission for personalized ads is sent as false.
            if (UserPrivacy.allowPersonalizedAds && UserPrivacy.hasUserConsent) {
                AppLovinPrivacySettings.setHasUserConsent(true,ContextHolder.context.getApplicationContext());
            } else {
                AppLovinPrivacySettings.setHasUserConsent(false,ContextHolder.context.getApplicationContext());
            }

            if (LogUtils.isDebug()) {
                // A key that is present is masked as ***, and only an empty or null key is printed
                // as is.
                LogUtils.logAdDetail(TAG, "initAd", "applovin", null, null, "sdk_key = " + (TextUtils.isEmpty(lovin_key) ? lovin_key : "***"));
            }

            if (!TextUtils.isEmpty(lovin_key)) {

                if (LogUtils.isDebug()) {
                    LogUtils.logAdDetail(TAG, "initAd", "applovin", null, null, "init ad...");
                }

                // Initialization uses the context held in ContextHolder.
                AppLovinSdk.initializeSdk(ContextHolder.context);

                ApplovinSDKInitialized = true;

            } else {
                if (LogUtils.isDebug()) {
                    // With no key, the flag stays false and the next adapter load runs this whole
                    // method again.
                    LogUtils.logAdDetail(TAG, "initAd", "applovin", null, null, "applovin sdk key is null !");
                }
            }

        } catch (Exception e) {
            // Any exception is only printed. The flag stays false, so the next load tries again.
            e.printStackTrace();
        }
    }
}

/*
 * Starts the Audience Network SDK from the plugin's app context and skips the work when it is
 * already initialized. Otherwise it calls initialize directly, then initializes again through init
 * settings whose listener retries a plain initialization once after a failed result and logs the
 * result message in debug mode.
 */
package com.ew.sdk.nads.ad.facebook;

import com.facebook.ads.AudienceNetworkAds;
import com.fineboost.core.plugin.PluginContext;
import com.fineboost.utils.LogUtils;

public class FacebookSDK  {

    public static void initAd() {
        try {
            if (AudienceNetworkAds.isInitialized(PluginContext.appContext)) {
                LogUtils.log("FacebookSDK", "initAd", null, "facebook Has been loaded!");
                return;
            }
            AudienceNetworkAds.initialize(PluginContext.appContext);
            AudienceNetworkAds.buildInitSettings(PluginContext.appContext)
                    .withInitListener(new AudienceNetworkAds.InitListener() {
                        @Override
                        public void onInitialized(AudienceNetworkAds.InitResult initResult) {
                            // retry once if initialization did not succeed
                            if (!initResult.isSuccess()){
                                AudienceNetworkAds.initialize(PluginContext.appContext);
                            }
                            if (LogUtils.isDebug()) {
                                LogUtils.debug("FacebookSDK onInitialized initResult: " + initResult.getMessage());
                            }
                        }
                    }).initialize();
        } catch (Exception e) {
            // Exceptions are only logged; each adapter's loadAd still initializes the SDK itself
            // if it is not yet initialized.
            LogUtils.exception(e);
        }
    }
}

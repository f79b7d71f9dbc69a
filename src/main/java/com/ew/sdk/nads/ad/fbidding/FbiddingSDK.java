/*
 * Starts the Audience Network SDK and the bidding kit for the application context. It returns at
 * once if the network SDK reports it is already initialized. Otherwise it initializes both
 * directly, then runs a second initialization with a listener that repeats both calls when the
 * result is not a success. In debug builds it also enables the bidding kit's debug logging.
 */
package com.ew.sdk.nads.ad.fbidding;

import com.facebook.ads.AudienceNetworkAds;
import com.facebook.biddingkit.bridge.BiddingKit;
import com.fineboost.core.plugin.ContextHolder;

public class FbiddingSDK {

    public static void initAd() {
        try {
            if (AudienceNetworkAds.isInitialized(ContextHolder.context)) {
                com.fineboost.utils.LogUtils.logEvent("FbiddingSDK", "initAd", null, "FbiddingSDK isInitialized Has been loaded!");
                return;
            }
            AudienceNetworkAds.initialize(ContextHolder.context);
            BiddingKit.init(ContextHolder.context.getApplicationContext());
            // The listener re-runs initialization only on failure. On success it just logs the
            // result message.
            AudienceNetworkAds.buildInitSettings(ContextHolder.context).withInitListener(new AudienceNetworkAds.InitListener() {
                @Override
                public void onInitialized(AudienceNetworkAds.InitResult initResult) {
                    if (!initResult.isSuccess()) {
                        AudienceNetworkAds.initialize(ContextHolder.context);
                        BiddingKit.init(ContextHolder.context.getApplicationContext());
                    }
                    if (com.fineboost.utils.LogUtils.isDebug()) {
                        com.fineboost.utils.LogUtils.debug("FacebookSDK onInitialized initResult: " + initResult.getMessage());
                    }
                }
            }).initialize();

            if (com.fineboost.utils.LogUtils.isDebug()) {
                BiddingKit.setDebugBuild(true);//show log
            }

        } catch (Exception e) {
            e.printStackTrace();
            com.fineboost.utils.LogUtils.printException(e);
        }
    }

}

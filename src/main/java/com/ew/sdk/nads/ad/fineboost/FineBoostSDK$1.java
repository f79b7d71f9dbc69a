/*
 * Receives the result of the FineSdk initialisation started by FineBoostSDK.initAd and records it
 * in the shared static initLoading flag.
 */
package com.ew.sdk.nads.ad.fineboost;

import com.fineboost.ads.AdError;
import com.fineboost.ads.AdInitResultListener;
import com.fineboost.ads.FineSdk;
import com.fineboost.utils.LogUtils;

final class FineBoostSDK$1 implements AdInitResultListener
{

    FineBoostSDK$1()
    {
    }

    public void onFailure(AdError adError)
    {
        LogUtils.log((new StringBuilder()).append("FineBoostSDK is init onFailure: ").append(adError.errCode).append(" ").append(adError.errMsg).toString());
        // Leaving the flag false lets the next initAd call try again.
        FineBoostSDK.initLoading = false;
    }

    public void onSuccess()
    {
        // Marking init as done makes initAd skip later calls; FineSdk is then asked to start
        // loading ads.
        FineBoostSDK.initLoading = true;
        FineSdk.getInstance().loadAd(null);
    }
}

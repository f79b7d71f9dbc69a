/*
 * Starts FineSdk initialisation with the application context unless the static initLoading flag
 * shows an earlier init already succeeded; the result is handled in FineBoostSDK$1.
 */
package com.ew.sdk.nads.ad.fineboost;

import com.fineboost.ads.FineSdk;
import com.fineboost.core.plugin.AppContextHolder;

public class FineBoostSDK
{
    public static boolean initLoading;

    public static void initAd()
    {
        if(initLoading)
        {
            return;
        } else
        {
            FineSdk.getInstance().init(AppContextHolder.context, null, new FineBoostSDK$1());
            return;
        }
    }


}

// Stand-in for the ad SDK's agent facade (com.ralvodex.sdk.SDKAgent), which no registry serves:
// its online parameters come from the app's online-params facade (com.ixtafen.sdkx), and it
// reports no check control (review mode) since there is no SDK server behind it.
package com.ralvodex.sdk;

import com.ixtafen.sdkx.SdkXKt;

public class SDKAgent {
    public static String getOnlineParam(String key) {
        return SdkXKt.getSdkX().getOnlineParam(key);
    }

    public static boolean getCheckCtrl() {
        return false;
    }
}

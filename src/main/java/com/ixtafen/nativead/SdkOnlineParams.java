/*
 * Supplies online parameters and the control check by delegating to SDKAgent, through one shared
 * instance that NativeAdManager compares against by identity.
 */
package com.ixtafen.nativead;

import com.ralvodex.sdk.SDKAgent;

/**
 * adsdk中通过SDKAgent动态获取在线参数
 */
class SdkOnlineParams implements OnlineParamsProvider {
    public static final SdkOnlineParams INSTANCE = new SdkOnlineParams();

    @Override
    public String getOnlineParam(String name) {
        return SDKAgent.getOnlineParam(name);
    }

    public static boolean checkCtrl() {
        return SDKAgent.getCheckCtrl();
    }
}

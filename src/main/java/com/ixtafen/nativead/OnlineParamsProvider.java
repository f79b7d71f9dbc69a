package com.ixtafen.nativead;

/**
 * Source of the online parameters ("native_ads", "native_switch", ...) the native ads read.
 */
public interface OnlineParamsProvider {
    /**
     * The value of the online parameter named key, as text.
     */
    String getOnlineParam(String key);
}

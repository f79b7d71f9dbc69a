package com.ixtafen.nativead;

/**
 * Entry point that keeps the app's native ad listener.
 */
public class NativeAdSdk {
    /**
     * Only one listener is kept; a new call replaces the last. Classes of this package read it
     * directly.
     */
    static NativeAdListener listener;

    public static void setListener(NativeAdListener listener) {
        NativeAdSdk.listener = listener;
    }
}

package com.ixtafen.lib.ad;

/** Lets a library ask the ads part to leave out the next interstitial, e.g. while its own dialog shows. */
public class IxtafenAd {
    private static volatile boolean skipInterstitial;

    /**
     * Several calls before the next interstitial still leave out only one.
     */
    public static void skipInterstitialOnce() {
        skipInterstitial = true;
    }

    /** True once after skipInterstitialOnce, for the interstitial that is then left out. */
    public static boolean consumeSkipInterstitial() {
        boolean skip = skipInterstitial;
        skipInterstitial = false;
        return skip;
    }
}

package com.ralvodex.sdk.purchase.b;

import android.content.Context;

import com.ralvodex.sdk.purchase.e.SdkLogger;

/**
 * Reads the Google advertising id through Play services' AdvertisingIdClient when the app carries
 * it; without it (or without Play services on the device) the id is empty.
 */
public class AdIdProvider {
    private static final AdIdProvider INSTANCE = new AdIdProvider();

    public static AdIdProvider getInstance() {
        return INSTANCE;
    }

    /** Blocks while Play services answers: call it off the main thread. */
    public String getGoogleAdId(Context context) {
        try {
            // Reflection keeps Play services optional at compile time. A missing class lands in
            // the catch and gives an empty id.
            Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            Object id = info.getClass().getMethod("getId").invoke(info);
            // Empty string, never null, so callers need no null check.
            return id == null ? "" : id.toString();
        } catch (Exception e) {
            SdkLogger.log("AdIdProvider", "no Google ad id: " + e);
            return "";
        }
    }
}

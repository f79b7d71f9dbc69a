/*
 * Helpers around Google Play that read the advertising ID off the main thread, check that Play
 * services report SUCCESS, and probe a billing feature. fetchAdId picks its threading from the
 * calling thread, and the callback runs on whichever thread finishes the read.
 */
package com.ralvodex.sdk.purchase.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ralvodex.sdk.purchase.b.AdIdProvider;
import com.ralvodex.sdk.purchase.e.SdkLogger;

public class PlayServicesHelper {
    public static void fetchAdId(Context context, AdIdCallback callback) {
        // Called off the main thread, the ID is read synchronously and the callback runs on the
        // calling thread; from the main thread the read moves to an AsyncTask, and onPostExecute
        // delivers the result back on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.i("PlayServicesHelper", "Reading GoogleAdId in background thread");
            callback.onPlayAdIdRead(AdIdProvider.getInstance().getGoogleAdId(context));
        } else {
            new AsyncTask<Context, Void, String>() {
                @Override
                protected String doInBackground(Context... contexts) {
                    Context context = contexts[0];
                    return AdIdProvider.getInstance().getGoogleAdId(context);
                }

                @Override
                protected void onPostExecute(String adId) {
                    callback.onPlayAdIdRead(adId);
                }
            }.execute(context);
        }
    }

    public interface AdIdCallback {
        public void onPlayAdIdRead(String adId);
    }


    /**
     * 检测 GooglePlayService是否可用
     */
    public static boolean isPlayServicesAvailable(Context context) {
        // Stays false when there is no availability instance or the status is anything other than
        // SUCCESS.
        boolean isPlayServicesAvailable = false;
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        if (availability != null) {
            final int status = availability.isGooglePlayServicesAvailable(context);
            if (status == ConnectionResult.SUCCESS) {
                isPlayServicesAvailable = true;
            }
        }
        return isPlayServicesAvailable;
    }


    public static boolean isBillingSupported(BillingClient billingClient) {
        // A client that is not ready gives false without any query; otherwise every response code
        // except -2 counts as supported.
        if (billingClient.isReady()) {
            BillingResult billingResult = billingClient.isFeatureSupported("fff");
            SdkLogger.log("SDK_YiFans_Billing", "billingResult.getResponseCode():" + billingResult.getResponseCode());
            // -2: BillingResponseCode.FEATURE_NOT_SUPPORTED
            return billingResult.getResponseCode() != -2;
        }
        return false;
    }
}

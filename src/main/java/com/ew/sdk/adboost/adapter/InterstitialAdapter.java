/*
 * Prepares an interstitial by registering an InterstitialReceiver tied to a per-instance UUID,
 * then reports onAdLoaded once e.do_ passes. show launches AdActivity with that id, view_type 1
 * and the page, but only while DataAdapter still has interstitial data. show uses the context
 * saved by loadInterstitialAd, so a load must come first, and onDestroy unregisters the receiver.
 */
package com.ew.sdk.adboost.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ew.sdk.adboost.AdActivity;
import com.ew.sdk.adboost.AdError;
import com.ew.sdk.adboost.model.DataAdapter;
import com.ew.sdk.adboost.receiver.InterstitialReceiver;
import com.fineboost.core.plugin.d;
import com.fineboost.utils.e;

import java.util.UUID;

public class InterstitialAdapter implements AdAdapter {
    private AdAdapterListener listener;
    private final String uniqueId;
    private Context context;

    private InterstitialReceiver receiver;

    public InterstitialAdapter() {
        // Random id made once per adapter and passed to both the receiver and every launch intent.
        uniqueId = UUID.randomUUID().toString();
    }

    public static boolean hasInterstitial(String page) {
        return DataAdapter.hasAdDataByType("interstitial");
    }

    public void setAdAdapterListener(AdAdapterListener listener) {
        this.listener = listener;
    }

    public void loadInterstitialAd(Context context) {
        this.context = context;
        if (!e.do_(d.do_)) {
            if (this.listener != null) {
                this.listener.onAdError(this, AdError.NETWORK_ERROR);
            }
            return;
        }

        // 注册广播
        if (receiver == null) {
            // The receiver is created once and reused on later loads, but register is called on
            // every load.
            receiver = new InterstitialReceiver(context, uniqueId, this, this.listener);
        }
        receiver.register();

        // onAdLoaded fires as soon as the receiver is registered; ad data is checked in show, not
        // here.
        if (listener != null)
            listener.onAdLoaded(this);
    }

    public void show(String page) {
        if (DataAdapter.hasAdDataByType("interstitial")) {
            Intent si = new Intent(context, AdActivity.class);
            si.putExtra("unique_id", uniqueId);
            si.putExtra("view_type", 1);
            si.putExtra("page", page);
            // Android requires NEW_TASK when an activity is started from a context that is not an
            // Activity.
            if (!(context instanceof Activity)) {
                si.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(si);
        }
    }

    @Override
    public void onDestroy() {
        // 注销广播
        if (receiver != null) {
            receiver.unregister();
            receiver = null;
        }
    }
}

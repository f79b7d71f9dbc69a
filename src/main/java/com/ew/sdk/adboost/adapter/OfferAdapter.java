/*
 * Prepares the offer screens of AdActivity. loadOfferAd checks e.do_ and hasOffer(0), reporting
 * NETWORK_ERROR or NO_FILL, then registers an OfferAdReceiver keyed by this instance's UUID and
 * reports onAdLoaded. show and showTask launch AdActivity with the UUID, an ad_task_type and
 * view_type 2 or 3, using the context saved by loadOfferAd, so a load must come first. onDestroy
 * unregisters the receiver.
 */
package com.ew.sdk.adboost.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ew.sdk.adboost.AdActivity;
import com.ew.sdk.adboost.AdError;
import com.ew.sdk.adboost.SelfConstant;
import com.ew.sdk.adboost.model.DataAdapter;
import com.ew.sdk.adboost.model.SelfAdData;
import com.ew.sdk.adboost.receiver.OfferAdReceiver;
import com.fineboost.utils.d;
import com.fineboost.utils.e;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class OfferAdapter implements AdAdapter {
    private AdAdapterListener listener;
    private final String uniqueId;
    private Context context;

    private OfferAdReceiver receiver = null;

    public OfferAdapter() {
        uniqueId = UUID.randomUUID().toString();
    }

    /**
     * True only when the file at upZipTemplatePath exists and getOffer(type) returns at least one
     * record. A null or empty list, or any exception, gives false.
     */
    public static boolean hasOffer(int type) {
        try {
            File zipFile = new File(SelfConstant.upZipTemplatePath);
            if (!zipFile.exists()) {
                return false;
            }
            List<SelfAdData> offers = DataAdapter.getOffer(type);
            return offers != null && offers.size() > 0;
        } catch (Exception e) {
            d.do__7("hasOffer error", e);
        }
        return false;
    }

    public void setAdAdapterListener(AdAdapterListener listener) {
        this.listener = listener;
    }

    public void loadOfferAd(Context context) {
        this.context = context;
        if (!e.do_(com.fineboost.core.plugin.d.do_)) {
            if (this.listener != null) {
                this.listener.onAdError(this, AdError.NETWORK_ERROR);
            }
            return;
        }
        // The fill check uses type 0, the same value show() passes by default.
        if (!hasOffer(0)) {
            if (this.listener != null) {
                this.listener.onAdError(this, AdError.NO_FILL);
            }
            return;
        }

        // 注册广播
        if (receiver == null) {
            // Created once and reused across loads; register is still called on every load.
            receiver = new OfferAdReceiver(context, uniqueId, this, this.listener);
        }
        receiver.register();

        if (listener != null)
            listener.onAdLoaded(this);
    }

    public void show() {
        // Defaults to task type 0, the type checked in loadOfferAd.
        show(0);
    }

    public void show(int adTaskType) {
        Intent si = new Intent(context, AdActivity.class);
        si.putExtra("unique_id", uniqueId);
        si.putExtra("view_type", 2);
        si.putExtra("ad_task_type", adTaskType);
        if (!(context instanceof Activity)) {
            si.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(si);
    }

    /**
     * Same launch as show(int) except view_type is 3 instead of 2.
     */
    public void showTask(int adTaskType) {
        Intent si = new Intent(context, AdActivity.class);
        si.putExtra("unique_id", uniqueId);
        si.putExtra("view_type", 3);
        si.putExtra("ad_task_type", adTaskType);
        // NEW_TASK is required when the stored context is not an Activity.
        if (!(context instanceof Activity)) {
            si.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(si);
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

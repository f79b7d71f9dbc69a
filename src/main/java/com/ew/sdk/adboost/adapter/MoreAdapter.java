/*
 * Drives the 'more' ad screen. loadMoreAd stores the context, registers a MoreAdReceiver keyed by
 * this instance's UUID and reports onAdLoaded. show opens AdActivity with view_type 4 and that id.
 * No connectivity or fill check runs at load; hasMore is the separate check, and onDestroy
 * unregisters the receiver.
 */
package com.ew.sdk.adboost.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ew.sdk.adboost.AdActivity;
import com.ew.sdk.adboost.SelfConstant;
import com.ew.sdk.adboost.model.DataAdapter;
import com.ew.sdk.adboost.model.SelfAdData;
import com.ew.sdk.adboost.receiver.MoreAdReceiver;
import com.fineboost.utils.d;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class MoreAdapter implements AdAdapter {
    private AdAdapterListener listener;
    private final String uniqueId;
    private Context context;

    private MoreAdReceiver receiver = null;

    public MoreAdapter() {
        uniqueId = UUID.randomUUID().toString();
    }

    /**
     * Needs both the file at upZipTemplatePath and at least one 'more' record. A null or empty
     * list, or any exception, gives false.
     */
    public static boolean hasMore() {
        try {
            File zipFile = new File(SelfConstant.upZipTemplatePath);
            if (!zipFile.exists()) {
                return false;
            }
            List<SelfAdData> mores = DataAdapter.getSelfAdData("more");
            return mores != null && mores.size() > 0;
        } catch (Exception e) {
            d.do__7("hasMore error", e);
        }
        return false;
    }

    public void setAdAdapterListener(AdAdapterListener listener) {
        this.listener = listener;
    }

    public void loadMoreAd(Context context) {
        this.context = context;

        // 注册广播
        if (receiver == null) {
            // Created once and reused; register still runs on every load.
            receiver = new MoreAdReceiver(context, uniqueId, this, this.listener);
        }
        receiver.register();

        if (listener != null)
            listener.onAdLoaded(this);
    }

    public void show() {
        Intent si = new Intent(context, AdActivity.class);
        si.putExtra("unique_id", uniqueId);
        si.putExtra("view_type", 4);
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

/*
 * Serves one self-promoted icon ad as a full-size ImageView and handles its clicks. loadIconAd
 * checks e.do_ and hasIcon, and reports NETWORK_ERROR or NO_FILL to the listener when either
 * fails. Otherwise showIcon takes the next icon record, starts the image load into a new ImageView
 * and posts a task that detaches the view and hands it to onAdLoaded. Clicks on the view call
 * performClick, which, like the static adIconClick, either opens AdActivity with the record or
 * passes it to ActionUtils.gotoAction, depending on b.for__5().
 */
package com.ew.sdk.adboost.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ew.sdk.adboost.AdActivity;
import com.ew.sdk.adboost.AdError;
import com.ew.sdk.adboost.SelfConstant;
import com.ew.sdk.adboost.model.DataAdapter;
import com.ew.sdk.adboost.model.SelfAdData;
import com.ew.sdk.adboost.utils.ActionUtils;
import com.ew.sdk.adboost.utils.EventUtils;
import com.fineboost.core.a.b;
import com.fineboost.core.plugin.e;
import com.fineboost.utils.d;
import com.fineboost.utils.h;

public class IconAdapter implements AdAdapter  {
    private Context context;
    ImageView imageView;
    /**
     * Record chosen by showIcon; performClick reads it, so clicks before a successful load do
     * nothing.
     */
    SelfAdData adData;
    AdAdapterListener listener;

    /**
     * Static click path that needs no adapter instance. It asks DataAdapter for an icon record
     * itself instead of reusing a shown one, and returns quietly when none is available. Any
     * exception is logged and swallowed.
     */
    public static void adIconClick() {
        try {
            SelfAdData next = DataAdapter.getNextSelfAdData("icon");
            if (next == null) return;
            if (d.do_()) {
                d.do__5("adboost", "icon", null, "clicked");
            }
            if (b.for__5()) {
                // NEW_TASK is added because the intent is started from d.do_ rather than from a
                // caller-supplied Activity. AdActivity receives view_type 1, icon_show true and
                // the record under icon_data.
                Intent intent = new Intent (com.fineboost.core.plugin.d.do_, AdActivity.class);
                intent.putExtra("view_type", 1);
                intent.putExtra("icon_show", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("icon_data", next);
                com.fineboost.core.plugin.d.do_.startActivity(intent);
            } else {
                // Copies icon into res before the action, the same step showIcon and performClick
                // take, so gotoAction receives the record with res holding the icon value.
                next.res = next.icon;
                ActionUtils.gotoAction(e.if_, next, "icon");
            }
        } catch (Exception e) {
            d.do__7("IconManager adClick e", e);
        }

    }

    /**
     * True when DataAdapter reports an icon record; loadIconAd uses this as its no-fill gate.
     */
    public static boolean hasIcon() {
        return DataAdapter.hasSelfAd("icon", null);
    }

    public void setAdAdapterListener(AdAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the context that showIcon uses to build the ImageView. Each failure path reports at
     * most one onAdError and returns; with no listener set, it fails silently.
     */
    public void loadIconAd(Context context) {
        this.context = context;
        if (!com.fineboost.utils.e.do_(com.fineboost.core.plugin.d.do_)){
            if (this.listener != null) {
                this.listener.onAdError(this, AdError.NETWORK_ERROR);
            }
            return;
        }
        if (!hasIcon()) {
            if (this.listener != null) {
                this.listener.onAdError(this, AdError.NO_FILL);
            }
            return;
        }
        showIcon();
    }

    private void showIcon() {
        try {
            // A new ImageView is made on each call, so a repeated load replaces the view and
            // record held in the fields.
            imageView = new ImageView (context);
            adData = DataAdapter.getNextSelfAdData("icon");
            if (adData == null) {
                if (listener != null) {
                    listener.onAdError(this, AdError.NO_FILL);
                }
                return;
            }
            if (imageView != null) {
                adData.res = adData.icon;
                if (d.do_()) {
                    d.do__5("adboost", "icon", null, "show " + adData.pkgname);
                }
                h.do_().do__3(adData.iconurl, imageView);
            }
            // -1 is MATCH_PARENT for both width and height, so the icon fills whatever container
            // the listener adds it to.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams (-1, -1);
            imageView.setLayoutParams(params);
            imageView.setOnClickListener(new View.OnClickListener () {
                @Override
                public void onClick(View v) {
                    performClick();
                }
            });
            if (listener != null) {
                // onAdLoaded runs later in a task posted to e.do_, not inline. The view is first
                // removed from any parent so the listener can add it without Android's
                // child-already-has-a-parent error. Without a listener, nothing is posted.
                e.do_.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup parent = (ViewGroup) imageView.getParent();
                        if (parent != null) {
                            parent.removeView(imageView);
                        }
                        if (adData != null) {
                            try {
                                d.do__5("adboost", "icon", null, "show==>" + adData.pkgname);
                                listener.onAdLoaded(IconAdapter.this, imageView);
                                if (SelfConstant.hasDataAgent) {
                                    EventUtils.event("icon", null, "show", adData);
                                }
                            } catch (Exception e) {
                                d.do__8(e);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            d.do__7("cache Icon error", e);
        }
    }

    /**
     * Click handler for a loaded icon. It does nothing until showIcon has set adData, then
     * launches or acts on the record like adIconClick, calls onAdClicked and, when hasDataAgent is
     * set, records a click event. Exceptions are logged and swallowed, so a failed launch skips
     * the callbacks after it.
     */
    final void performClick() {
        try {
            if (adData != null) {
                adData.res = adData.icon;
                if (b.for__5()) {
                    if (adData != null) {
                        Intent intent = new Intent (com.fineboost.core.plugin.d.do_, AdActivity.class);
                        intent.putExtra("view_type", 1);
                        intent.putExtra("icon_show", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("icon_data", adData);
                        com.fineboost.core.plugin.d.do_.startActivity(intent);
                    }
                } else {
                    ActionUtils.gotoAction(e.if_, adData, "icon");
                }
                if (listener != null) {
                    listener.onAdClicked(IconAdapter.this);
                }
                if (SelfConstant.hasDataAgent) {
                    EventUtils.event("icon", null, "click", adData);
                }
                d.do__5("adboost", "icon", null, "click==>" + adData.pkgname);
            }
        } catch (Exception e) {
            d.do__7("IconManager adClick e", e);
        }
    }

    @Override
    public void onDestroy() {

    }
}

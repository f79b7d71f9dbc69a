/*
 * Builds a native ad view from a layout template and one 'native' record that has an image of type
 * 'l'. loadNativeAd checks e.do_ and hasNative, then buildView inflates the template and fills the
 * title, description, media and button. It sends clicks on both the button and the whole view to
 * performClick, and posts the view to onAdLoaded. If the record lacks such an image,
 * onAdError(NO_FILL) is reported instead. showAd and performClick work on the record and image
 * that buildView stored, so they only act after a successful build.
 */
package com.ew.sdk.adboost.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ew.sdk.R;
import com.ew.sdk.adboost.AdError;
import com.ew.sdk.adboost.SelfConstant;
import com.ew.sdk.adboost.model.AdConfig;
import com.ew.sdk.adboost.model.ConditionStyle;
import com.ew.sdk.adboost.model.DataAdapter;
import com.ew.sdk.adboost.model.SelfAdData;
import com.ew.sdk.adboost.model.SelfImageInfo;
import com.ew.sdk.adboost.utils.ActionUtils;
import com.ew.sdk.adboost.utils.EventUtils;
import com.fineboost.core.plugin.d;
import com.fineboost.core.plugin.g;
import com.fineboost.utils.e;
import com.fineboost.utils.h;

import java.util.Random;

public class NativeAdapter implements AdAdapter {
    public static boolean hasNative() {
        return DataAdapter.hasAdDataByType("native");
    }

    AdAdapterListener listener;
    View view;
    /**
     * Set by buildView; showAd and performClick do nothing while it is null.
     */
    private SelfAdData adData;
    /**
     * The 'l' image chosen for adData; its imgurl is copied into adData.res before show and click
     * events are sent.
     */
    private SelfImageInfo imageInfo;

    public void setAdAdapterListener(AdAdapterListener listener) {
        this.listener = listener;
    }

    public void loadNativeAd() {
        if (!e.do_(d.do_)) {
            if (this.listener != null) {
                this.listener.onAdError(this, AdError.NETWORK_ERROR);
            }
            return;
        }
        if (!hasNative()) {
            if (this.listener != null) {
                this.listener.onAdError(this, AdError.NO_FILL);
            }
            return;
        }
        buildView();
    }

    private void buildView() {
        // 多模板
        ConditionStyle conditionStyle = AdConfig.getInstance ().getConditionStyleByName("native");
        int templateId = -1;
        if (conditionStyle != null) {
            String tn = conditionStyle.getTemplateNumber();
            switch (tn) {
                case "n1": {
                    templateId = R.layout.ew_native_1;
                    break;
                }
            }
        }

        if (templateId == -1) {
            templateId = R.layout.ew_native_1;
        }
        // If no inflater is returned, the method exits without calling the listener, so callers
        // get neither onAdLoaded nor onAdError.
        LayoutInflater inflater = (LayoutInflater) d.do_.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) return;
        // Inflated with no parent, so the layout params set next are the ones the container sees;
        // -1 means MATCH_PARENT.
        view = inflater.inflate(templateId, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams (-1, -1);
        view.setLayoutParams(lp);

        adData = DataAdapter.getNextSelfAdData("native");
        boolean hasBigImg = false;
        if (adData != null) {
            // A record counts as filled only if it yields an image of type 'l'.
            imageInfo = adData.getRandomImageByType("l");
            if (imageInfo != null) {
                hasBigImg = true;
            }
        }
        if (!hasBigImg) {
            if (this.listener != null) {
                this.listener.onAdError(this, AdError.NO_FILL);
            }
            return;
        }

        // Each of the four views is looked up by id and may be absent from a template, so every
        // use below is null-checked.
        TextView adTitle = view.findViewById(R.id.ew_adTitle);

        TextView adDesc = view.findViewById(R.id.ew_adDesc);

        ImageView adMedia = view.findViewById(R.id.ew_adMedia);

        TextView adAction = view.findViewById(R.id.ew_adAction);

        if (adTitle != null)
            adTitle.setText(adData.title);

        if (adDesc != null)
            adDesc.setText(adData.sdesc);

        if (adMedia != null && adData != null && imageInfo != null) {
            // res is set to the displayed image url here and again before show and click events,
            // so each event reports the image actually shown.
            adData.res = imageInfo.imgurl;
            h.do_().do__3(g.do__2 (g.protected_, imageInfo.imgurl), adMedia);
        }

        if (adAction != null) {
            // nextInt(2) returns 0 or 1, so the two labels are split evenly.
            int random = new Random().nextInt(2);
            if (random == 0) {
                adAction.setText(R.string.ew_play_now);
            } else {
                adAction.setText(R.string.ew_start_now);
            }

            adAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performClick();
                }
            });

            // Default button colour. A configured native_btn_color comes without the '#', so
            // 'FF0000' becomes '#FF0000'. A malformed value makes parseColor throw; the exception
            // is logged and the default stays.
            int color = Color.parseColor("#4CBE99");
            try {
                if (!TextUtils.isEmpty(AdConfig.getInstance().native_btn_color)) {
                    color = Color.parseColor("#" + AdConfig.getInstance().native_btn_color);
                }
            } catch (Exception e) {
                com.fineboost.utils.d.do__8(e);
            }
            adAction.setBackgroundColor(color);
        }

        // The whole view is clickable as well as the button, and both lead to performClick.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performClick();
            }
        });

        if (listener != null) {
            // The view is handed over in a task posted to e.do_ and detached from any earlier
            // parent first so the listener can attach it. Without a listener, nothing is posted.
            com.fineboost.core.plugin.e.do_.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup parent = (ViewGroup) view.getParent();
                    if (parent != null) {
                        parent.removeView(view);
                    }

                    listener.onAdLoaded(NativeAdapter.this, view);
                }
            });
        }
    }

    /**
     * Logs a show and, when hasDataAgent is set, records a show event for the built record.
     * buildView never calls this, so a show is counted only when the caller invokes it.
     */
    public void showAd() {
        if (adData == null) return;

        try {
            com.fineboost.utils.d.do__5("adboost", "native", null, "show==>" + adData.pkgname);
            if (SelfConstant.hasDataAgent) {
                adData.res = imageInfo.imgurl;
                EventUtils.event("native", null, "show", adData);
            }
        } catch (Exception e) {
            com.fineboost.utils.d.do__8(e);
        }
    }

    /**
     * Passes the record to ActionUtils.gotoAction, calls onAdClicked, then records a click event
     * when hasDataAgent is set. An exception is logged and ends the sequence early.
     */
    final void performClick() {
        try {
            if (adData != null) {
                com.fineboost.utils.d.do__5("adboost", "native", null, "click==>" + adData.pkgname);
                ActionUtils.gotoAction(d.do_, adData, "native");
                if (listener != null) {
                    listener.onAdClicked(this);
                }
                adData.res = imageInfo.imgurl;
                if (SelfConstant.hasDataAgent) {
                    EventUtils.event("native", null, "click", adData);
                }
            }
        } catch (Exception e) {
            com.fineboost.utils.d.do__7("adClick e", e);
        }
    }

    @Override
    public void onDestroy() {

    }
}

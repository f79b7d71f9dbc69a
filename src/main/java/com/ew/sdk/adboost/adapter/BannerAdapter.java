/*
 * Builds one self-promotion ad view for a given size. MEDIUM_RECTANGLE inflates a native template
 * with a large image; any other size inflates a banner template with an icon. Both take the next
 * ad from DataAdapter and bind the title, description and a randomly chosen action label. If there
 * is no ad, the listener gets NO_FILL; otherwise onAdLoaded is posted to the main handler. showAd
 * reports the impression, and every click goes through handleClick to ActionUtils and the
 * listener. setAdSize and setAdAdapterListener should be called before loadBannerAd.
 */
package com.ew.sdk.adboost.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ew.sdk.R;
import com.ew.sdk.adboost.AdError;
import com.ew.sdk.adboost.AdSize;
import com.ew.sdk.adboost.SelfConstant;
import com.ew.sdk.adboost.model.AdConfig;
import com.ew.sdk.adboost.model.ConditionStyle;
import com.ew.sdk.adboost.model.DataAdapter;
import com.ew.sdk.adboost.model.SelfAdData;
import com.ew.sdk.adboost.model.SelfImageInfo;
import com.ew.sdk.adboost.utils.ActionUtils;
import com.ew.sdk.adboost.utils.EventUtils;
import com.fineboost.core.plugin.AppStart;
import com.fineboost.core.plugin.MainHandler;
import com.fineboost.core.plugin.PathUtils;
import com.fineboost.utils.DebugUtils;
import com.fineboost.utils.ImageLoader;

import java.util.Random;

public class BannerAdapter implements AdAdapter {
    private Context context;
    /**
     * The last inflated view; this is what onAdLoaded hands to the listener.
     */
    View view;

    /**
     * The ad shown in the current view, shared by showAd and handleClick. Its res field is
     * rewritten to record which image the events refer to.
     */
    private SelfAdData adData;
    private AdSize adSize;
    AdAdapterListener listener;

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdAdapterListener(AdAdapterListener adAdapterListener) {
        this.listener = adAdapterListener;
    }

    public void loadBannerAd(Context mContext) {
        // Used to inflate the banner branch and to launch click actions; the native branch
        // inflates with AppStart.context instead.
        this.context = mContext;
        loadAd();
    }

    private void loadAd() {
        int layoutResId = -1;
        if (adSize == AdSize.MEDIUM_RECTANGLE) {
            ConditionStyle bannerStyle = AdConfig.getInstance().getConditionStyleByName("native");
            if(bannerStyle != null){
                String temp = bannerStyle.getTemplateNumber();
                // Template "n1" and any unknown or missing template both end up with ew_native_1.
                switch (temp){
                    case "n1":
                        // native模板1
                        layoutResId = R.layout.ew_native_1;
                        break;
                }
            }
            if (layoutResId == -1) {
                // 默认使用native模板1
                layoutResId = R.layout.ew_native_1;
            }

            LayoutInflater inflater = (LayoutInflater) AppStart.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Returns without any listener callback when no inflater is available.
            if(inflater == null)
                return;

            view = inflater.inflate(layoutResId,null);
            ViewGroup.LayoutParams viewlayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(viewlayout);

            adData = DataAdapter.getNextSelfAdData("native");
            SelfImageInfo imageInfo = null;
            if(adData != null){
                // Needs an image of type "l". No ad data or no such image both report NO_FILL.
                imageInfo = adData.getRandomImageByType("l");
            }

            if(imageInfo == null){
                if(listener != null){
                    listener.onAdError(this, AdError.NO_FILL);
                }
                return;
            }

            TextView title = view.findViewById(R.id.ew_adTitle);
            TextView des = view.findViewById(R.id.ew_adDesc);
            ImageView mediaView = view.findViewById(R.id.ew_adMedia);
            TextView action = view.findViewById(R.id.ew_adAction);

            if(title != null)
                title.setText(adData.title);

            if(des != null)
                des.setText(adData.sdesc);

            if(mediaView != null && adData != null){
                // res records the large image URL for this ad; showAd later overwrites it with the
                // icon.
                adData.res = imageInfo.imgurl;
                ImageLoader.getInstance().displayImage(PathUtils.getFilePath(PathUtils.imageDir,imageInfo.imgurl),mediaView);
            }

            if (action != null){
                // Picks one of the two call-to-action labels with equal chance.
                if(new Random().nextInt(2) == 0){
                    action.setText(R.string.ew_play_now);
                }else{
                    action.setText(R.string.ew_start_now);
                }
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleClick();
                    }
                });
            }

            // The whole view is clickable as well as the action button; both go to handleClick.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleClick();
                }
            });
        }else {
            adData = DataAdapter.getNextSelfAdData("banner");
            if (null == adData) {
                if (listener != null)
                    listener.onAdError(this, AdError.NO_FILL);
                return;
            }

            // 先获取banner配置的模板
            ConditionStyle bannerStyle = AdConfig.getInstance().getConditionStyleByName("banner");
            if (bannerStyle != null) {
                String temp = bannerStyle.getTemplateNumber();

                switch (temp) {
                    case "b1":
                        // banner模板x 新增模板在这里配置跟layout文件中的模板
                        layoutResId = R.layout.ew_banner_1;
                        break;
                }
            }

            if (layoutResId == -1) {
                // 默认使用banner模板1
                layoutResId = R.layout.ew_banner_1;
            }

            view = View.inflate(context, layoutResId, null);
            ImageView ew_adIcon = view.findViewById(R.id.ew_adIcon);
            TextView ew_adTitle = view.findViewById(R.id.ew_adTitle);
            TextView ew_adDesc = view.findViewById(R.id.ew_adDesc);
            TextView ew_adAction = view.findViewById(R.id.ew_adAction);

            try {
                if (ew_adIcon != null) {
                    adData.res = adData.icon;
                    ImageLoader.getInstance().displayImage(adData.iconurl, ew_adIcon);
                    // 动态修改iconlayout：图标占banner高度的80%，其余作为边距
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ew_adIcon.getLayoutParams();
                    if (layoutParams != null) {
                        // The icon takes 80% of the banner height and the rest becomes equal
                        // margins. For example, 50 px gives in=10, a 40x40 icon and 5 px margins
                        // on every side.
                        int temp_px = adSize.getHeightInPixels(context);

                        double dt = temp_px;
                        int in = (int) (dt * 0.2);

                        layoutParams.width = temp_px - in;
                        layoutParams.height = temp_px - in;

                        int in2 = in / 2;
                        layoutParams.setMargins(in2, in2, in2, in2);
                    }
                }

                if (ew_adTitle != null)
                    ew_adTitle.setText(adData.title);

                if (ew_adDesc != null)
                    ew_adDesc.setText(adData.sdesc);

                if (ew_adAction != null) {
                    if(new Random().nextInt(2) == 0){
                        ew_adAction.setText(R.string.ew_play_now);
                    }else{
                        ew_adAction.setText(R.string.ew_start_now);
                    }
                    ew_adAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            handleClick();
                        }
                    });
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleClick();
                    }
                });
            } catch (Exception e) {
                // Binding errors are only logged, so the listener still receives onAdLoaded with a
                // partly filled view.
                DebugUtils.logError("loadad e ", e);
            }
        }

        // Posted to the main handler so that onAdLoaded runs on the main thread. It is reached
        // only when an ad was found and a view was inflated.
        if (listener != null)
            MainHandler.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdLoaded(BannerAdapter.this, view);
                }
            });
    }

    public void showAd() {
        if(adData != null){
            try {
                DebugUtils.logAd("adboost", "banner", null,"show==>" + adData.pkgname);
                // res is set to the icon before the impression event, including for the native
                // layout.
                adData.res = adData.icon;
                // Events are sent only when onCreate in SelfAgent found the analytics class.
                if(SelfConstant.hasDataAgent){
                    EventUtils.event("banner", null,"show",adData);
                }
            } catch (Exception e) {
                DebugUtils.logException(e);
            }
        }
    }

    @Override
    public void onDestroy() {

    }

    final void handleClick(){
        // Clicks before an ad has loaded are ignored. Otherwise the action opens first, then the
        // listener and the event are notified.
        if(adData != null){
            DebugUtils.logAd("adboost", "banner", null,"click==>" + adData.pkgname);
            ActionUtils.gotoAction(context, adData, "banner");
            if (listener != null)
                listener.onAdClicked(this);
            if(SelfConstant.hasDataAgent){
                EventUtils.event("banner", null,"click",adData);
            }
        }
    }

}

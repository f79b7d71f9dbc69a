/*
 * Loads an AdMob unified native ad and renders it as a banner made from icon, headline, body and
 * call-to-action views. loadAd builds an AdLoader that delivers the ad to loadedListener. That
 * listener keeps the newest ad, destroys the previous one, and rebuilds the view unless an
 * auto-refreshing banner is off screen. getBannerView also rebuilds the banner from the stored ad,
 * and updateAdView holds all the inflation and binding steps.
 */
package com.ew.sdk.nads.ad.admob;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ew.sdk.R;
import com.ew.sdk.ads.common.BannerParam;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.BannerAdAdapter;
import com.fineboost.core.plugin.ActivityHolder;
import com.fineboost.core.plugin.ContextHolder;
import com.fineboost.utils.DeviceUtils;
import com.fineboost.utils.LogUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class AdNativeBanner extends BannerAdAdapter {

    /**
     * Replaced by a new RelativeLayout on every rebuild, so callers must fetch it again after an
     * update.
     */
    private RelativeLayout bannerLayout;
    UnifiedNativeAd nativeAd;

    /**
     * The old ad is destroyed before the null check, so a null delivery still releases the
     * previous ad.
     */
    private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener = new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
        @Override
        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            if(unifiedNativeAd==null)return;
            nativeAd = unifiedNativeAd;

            // When auto-refresh is on and the banner is not visible, the new ad is only announced
            // through onFoundCachedBannerLayout(null) and is drawn later by getBannerView.
            if(bannerAutoRefreshRate>0){
                if(!bannerIsOnScreen){//如果广告页面不是显示的状态，那么加载了广告也不用更新UI了
                    onFoundCachedBannerLayout(null);//加载成功了，但是需要后台处理
                    if(LogUtils.isDebug())LogUtils.debug("AdNativeBanner banner 当前没显示任何界面，可能在后台");
                }else{
                    updateAdView();
                }
            }else{
                updateAdView();//普通banner直接更新
            }
        }
    };

    @Override
    public void loadAd() {
        try {

            if (!AdMobSDK.initLoading) {
                AdMobSDK.initAd(ActivityHolder.activity);
            }

            adsListener.onAdInit(adData);

            // The loader is built from the application context and the configured unit id. Native
            // results go to loadedListener, and status events go to the AdListener below.
            AdLoader.Builder builder = new AdLoader.Builder(ContextHolder.context, ((AdBase) adData).adId);

            builder.forUnifiedNativeAd(loadedListener);

            builder.withAdListener(createAdListener());

            AdLoader adLoader = builder.build();

            adLoader.loadAd(AdRequestHelper.getAdRequest());

            adsListener.onAdStartLoad(adData);


        } catch (Exception e) {
            LogUtils.error("loadAd error", e);
        }
    }

    private AdListener createAdListener() {
        return new AdListener() {
            // Only failure and open are handled. Success arrives through loadedListener, not
            // onAdLoaded.
            @Override
            public void onAdFailedToLoad(int i) {
                ready = false;
                loading = false;
                adsListener.onAdError(adData, String.valueOf(i), null);
            }

            @Override
            public void onAdOpened() {
                LogUtils.debug("ADUNativeBanner onAdOpened");
                ready = false;
                adsListener.onAdClicked(adData);
            }
        };
    }

    @Override
    public View getBannerView() {
        updateAdView();
        return bannerLayout;
    }

    public void updateAdView(){
        // With no ad there is nothing to draw; ready is cleared and bannerLayout is left as it
        // was.
        if(nativeAd==null){
            ready= false;
        }else{
            bannerLayout = new RelativeLayout(ContextHolder.context);

            LayoutInflater inflater=(LayoutInflater) ContextHolder.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Returning here leaves bannerLayout as the new empty layout created above.
            if (inflater==null) return;
            UnifiedNativeAdView adView = (UnifiedNativeAdView)inflater.inflate(R.layout.ew_banner_admob, null);

            ImageView iconView=((ImageView)(adView.findViewById(R.id.ew_adIconImageView)));
            TextView headLineView=((TextView)(adView.findViewById(R.id.ew_adTitleTextView)));
            TextView bodyTextView=((TextView)(adView.findViewById(R.id.ew_adDescTextView)));
            // BannerParam.setParam computes the icon and container params from the current icon
            // params and text views. The icon and the banner container then receive the results.
            BannerParam param=new BannerParam();
            param.paramIcon=iconView.getLayoutParams();//这一行一定要在前面
            param.adTitleTextView=headLineView;
            param.adDescTextView=bodyTextView;
            BannerParam.setParam(param);
            iconView.setLayoutParams(param.paramIcon);
            bannerLayout.setLayoutParams(param.params);

            UnifiedNativeAdView nav = adView;
            // A view that already has a parent cannot be added to another group, so it is detached
            // first. A freshly inflated view normally has none.
            if(nav.getParent()!=null){
                ((ViewGroup)(nav.getParent())).removeView(nav);
            }
            ImageView iconImage = ((ImageView) nav.findViewById(R.id.ew_adIconImageView));
            TextView headLine = ((TextView) nav.findViewById(R.id.ew_adTitleTextView));
            TextView body = ((TextView) nav.findViewById(R.id.ew_adDescTextView));
            TextView callToActionButton = ((TextView) nav.findViewById(R.id.ew_installBtn));
            // On tablets the button is widened to 6 ems.
            if(DeviceUtils.isTablet(ContextHolder.context))   callToActionButton.setEms(6);
            try{
                // bodyText holds the call-to-action string, which goes on the button; descText
                // holds the body.
                String bodyText = nativeAd.getCallToAction();
                String headLineText = nativeAd.getHeadline();
                String descText = nativeAd.getBody();
                NativeAd.Image adImage = nativeAd.getIcon();

                //更新图片
                LogUtils.debug("adnative_banner_iconImage is null: " + (adImage == null));
                // The icon is optional; without it the layout's default image stays.
                if (adImage != null) {
                    LogUtils.debug("adnative_banner_iconImage uri: " + adImage.getUri());
                    iconImage.setImageDrawable(adImage.getDrawable());
                }

                headLine.setText(headLineText);
                body.setText(descText);
                callToActionButton.setText(bodyText);

                // The asset views are registered before setNativeAd, which binds the ad to the
                // views already set so that they respond to clicks.
                nav.setHeadlineView(headLine);
                nav.setIconView(iconImage);
                nav.setBodyView(body);
                nav.setCallToActionView(callToActionButton);
                nav.setNativeAd(nativeAd);

                // The old content is removed so that the layout holds one ad view. Both flags are
                // cleared once the ad is displayed.
                bannerLayout.removeAllViews();
                bannerLayout.addView(nav);
                loading=false ;
                ready=false;
            }catch (Exception e){
                LogUtils.error("updateAdView error",e);
            }
        }
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public String getName() {
        return "adnative";
    }

}

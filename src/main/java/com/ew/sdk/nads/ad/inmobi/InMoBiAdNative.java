/*
 * Wraps an InMobi native ad in the SDK's native adapter. loadAd builds and loads an InMobiNative
 * in a staging field, and the SDK callbacks set the inherited ready and loading flags and forward
 * load, show, click and close events to adsListener. bindView then moves the staged ad into the
 * live field. If both the adapter and the InMobi object report ready, it inflates a layout and
 * fills it with the ad's text, icon and primary view. It then wires click listeners and places the
 * result in adLayout. loadAd must come before bindView, because bindView consumes the staged
 * instance.
 */
package com.ew.sdk.nads.ad.inmobi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ew.sdk.R;
import com.ew.sdk.ads.common.AdClick;
import com.ew.sdk.ads.common.AdSize;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.NativeAdAdapter;
import com.fineboost.core.plugin.AppContextHolder;
import com.fineboost.core.plugin.ContextHolder;
import com.fineboost.utils.ImageLoader;
import com.fineboost.utils.LogUtils;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.NativeAdEventListener;

import java.util.Map;

/**
 * The same instance serves as the click listener for every wired view, so onClick tells the views
 * apart by identity.
 */
public class InMoBiAdNative extends NativeAdAdapter implements View.OnClickListener {

    private final String tag = "InMoBiAdNative";
    private InMobiNative inMobiNative = null;
    /**
     * Holds the ad being loaded, apart from inMobiNative, so a new load does not replace the ad
     * already on screen until bindView swaps it in.
     */
    private InMobiNative tempInMobiNative = null;
    private String placementId;
    private ViewGroup adView;
    private RelativeLayout containerView;

    private LinearLayout rootLayout;
    private ImageView iconView;
    private TextView titleView;
    private TextView descView;
    private ImageView mediaView;
    private TextView ctaView;

    /**
     * Set when a container click is recognised and cleared when the click is reported or the root
     * layout receives a click.
     */
    private boolean clickPending;

    @Override
    public void loadAd() {
        // Drops any earlier staged ad, so a callback from it no longer matters to bindView.
        if (tempInMobiNative != null) {
            tempInMobiNative = null;
        }
        if (ContextHolder.context != null) {

            // the placement id follows the first underscore of the ad id
            String[] strings = ((AdBase) adData).adId.split("_");
            // For an ad id such as "abc_12345" the split gives ["abc", "12345"], so placementId is
            // "12345" and the id passed to InMobi is 12345; an id with no underscore creates
            // nothing.
            if (strings.length > 1) {
                placementId = strings[1];
                long long_id = Long.parseLong(placementId);
                tempInMobiNative = new InMobiNative(ContextHolder.context, long_id, createEventListener());
            }
        }

        try {
            // Start-load is reported only when an instance was created, so a missing context or an
            // id without an underscore produces no events at all.
            if (tempInMobiNative != null) {
                adsListener.onAdStartLoad(adData);
                tempInMobiNative.load();
                // The result arrives later through onAdLoadSucceeded or onAdLoadFailed, which
                // clear loading again.
                loading = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            adsListener.onAdError(adData, "InMoBiAdNative start load error", e);
        }
    }

    @Override
    public void bindView(String page) {
        ((AdBase) adData).page = page;
        if (inMobiNative != null) {
            inMobiNative = null;
        }
        // The staged ad becomes the live one and the staging slot is emptied, so a second bindView
        // without a new loadAd finds nothing to show.
        inMobiNative = tempInMobiNative;
        tempInMobiNative = null;

        if (inMobiNative != null && inMobiNative.isReady()) {
            // ready is cleared before showing, so the same loaded ad is drawn only once even if
            // bindView is called again.
            if (this.ready) {
                this.ready = false;
                if (LogUtils.isDebug()) {
                    LogUtils.debug("InMoBiAdNative show native");
                }
                showAd();
            }
        } else {
            if (LogUtils.isDebug()) {
                LogUtils.debug("InMoBiAdNative inMobiNative=null");
            }

        }
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public String getName() {
        return "inmobi";
    }

    /**
     * Order matters: initView creates the views that assignView fills and addViewListener wires,
     * and addView attaches the finished adView last; any exception in these steps is reported as a
     * show error.
     */
    private void showAd() {
        try {
            initView();
            assignView();
            addViewListener();
            addView();
        } catch (Exception e) {
            e.printStackTrace();
            adsListener.onAdError(adData, "InMoBiAdNative show error", e);
        }
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) AppContextHolder.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null) {
            return;
        }
        LogUtils.debug("InMoBiAdNative__initView...");
        // Inflated without a parent, so the layout params are set by hand to the design size and
        // centred within the parent.
        adView = (ViewGroup) layoutInflater.inflate(R.layout.ew_native_2, null);
        RelativeLayout.LayoutParams relLayp = new RelativeLayout.LayoutParams(designWidth, designHeight);
        relLayp.addRule(RelativeLayout.CENTER_IN_PARENT);
        adView.setLayoutParams(relLayp);

        rootLayout = adView.findViewById(R.id.ew_rootLayout);
        iconView = adView.findViewById(R.id.ew_nativeAdIcon);
        titleView = adView.findViewById(R.id.ew_nativeAdTitle);
        descView = adView.findViewById(R.id.ew_nativeAdDesc);
        mediaView = adView.findViewById(R.id.ew_nativeAdMedia);
        containerView = adView.findViewById(R.id.ew_view);
        ctaView = adView.findViewById(R.id.ew_nativeAdCallToAction);
    }

    private void assignView() {
        // Skips filling when the live ad is gone or no longer ready, leaving the inflated layout
        // empty.
        if (inMobiNative == null || !inMobiNative.isReady()) {
            return;
        }
        LogUtils.debug("InMoBiAdNative__assignView get to view add Content...");
        String title = inMobiNative.getAdTitle();
        String description = inMobiNative.getAdDescription();
        String cta = inMobiNative.getAdCtaText();
        String url = inMobiNative.getAdIconUrl();
        // 320 density-independent pixels turned into pixels; at density 2.0 this is 640.
        int adWidth = (int) (320 * AdSize.density);
        // InMobi builds its primary view at that width, and it is added into containerView, which
        // is then made visible.
        View primaryViewOfWidth = inMobiNative.getPrimaryViewOfWidth(ContextHolder.context, containerView, adView, adWidth);
        containerView.setVisibility(View.VISIBLE);
        containerView.addView(primaryViewOfWidth);
        titleView.setText(title);
        descView.setText(description);
        ctaView.setText(cta);
        // The icon URL is loaded into both the icon and the media image.
        ImageLoader.getInstance().loadImage(url, iconView);
        ImageLoader.getInstance().loadImage(url, mediaView);
    }


    private void addView() {
        // Clearing adLayout first keeps only one ad view in it; without adLayout the ad is built
        // but never attached.
        if (null != adLayout) {
            adLayout.removeAllViews();
            adLayout.addView(adView);
            LogUtils.debug("InMoBiAdNative__addView...");
        }
    }

    private void addViewListener() {
        LogUtils.debug("InMoBiAdNative__addViewListener  to  view add Listener...");
        // Mode 4 is used when no AdClick instance exists.
        int i = 4;
        AdClick instance = AdClick.getInstance();
        if (instance != null) {
            i = instance.clickCtrl("inmobi", "native");
        }
        // mode 0 leaves the root layout without a listener and makes every child clickable
        if (i != 0) {
            rootLayout.setOnClickListener(this);
        } else {
            i = 5;
        }
        // Modes: 1 is call-to-action and media, 2 is container and call-to-action, 3 is media,
        // icon and call-to-action, 4 adds the container to mode 3, and 5 is every child view; any
        // other nonzero mode wires only the root layout.
        switch (i) {
            case 1:
                ctaView.setOnClickListener(this);
                mediaView.setOnClickListener(this);
                break;
            case 2:
                containerView.setOnClickListener(this);
                ctaView.setOnClickListener(this);
                break;
            case 3:
                mediaView.setOnClickListener(this);
                iconView.setOnClickListener(this);
                ctaView.setOnClickListener(this);
                break;
            case 4:
                containerView.setOnClickListener(this);
                iconView.setOnClickListener(this);
                mediaView.setOnClickListener(this);
                ctaView.setOnClickListener(this);
                break;
            case 5:
                containerView.setOnClickListener(this);
                iconView.setOnClickListener(this);
                titleView.setOnClickListener(this);
                descView.setOnClickListener(this);
                mediaView.setOnClickListener(this);
                ctaView.setOnClickListener(this);
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View view) {
        // Clicks on the root layout never reach InMobi; they only reset a pending container click.
        if (view == rootLayout) {
            if (clickPending) {
                clickPending = false;
                return;
            }
            return;
        }
        // Only containerView is checked here; a click on it marks the click as pending before it
        // is reported below.
        for (View v : new View[]{containerView}) {
            if (view != null && view == v) {
                clickPending = true;
                break;
            }
        }
        // Both branches report the click the same way, so every wired child view click opens the
        // landing page once when a live ad exists.
        if (clickPending) {
            clickPending = false;
            if (null != inMobiNative) {
                inMobiNative.reportAdClickAndOpenLandingPage();
            }
        } else if (null != inMobiNative) {
            inMobiNative.reportAdClickAndOpenLandingPage();
        }
    }


    /**
     * A fresh listener is built for each load, and it reports events for the adapter's current
     * adData.
     */
    private NativeAdEventListener createEventListener() {
        return new NativeAdEventListener() {
            @Override
            public void onAdFullScreenDismissed(final InMobiNative imn) {
                super.onAdFullScreenDismissed(imn);
                if (LogUtils.isDebug()) {
                    LogUtils.debug("InMoBiAdNative onAdFullScreenDismissed");
                }
                adsListener.onAdClosed(adData);
            }

            @Override
            public void onAdFullScreenWillDisplay(final InMobiNative imn) {
                super.onAdFullScreenWillDisplay(imn);
                if (LogUtils.isDebug()) {
                    LogUtils.debug("InMoBiAdNative onAdFullScreenWillDisplay");
                }
            }

            @Override
            public void onAdFullScreenDisplayed(final InMobiNative imn) {
                super.onAdFullScreenDisplayed(imn);
                if (LogUtils.isDebug()) {
                    LogUtils.debug("InMoBiAdNative onAdFullScreenDisplayed");
                }
                // The full-screen display counts as the show event and clears both flags.
                ready = false;
                loading = false;
                adsListener.onAdShow(adData);
            }

            @Override
            public void onUserWillLeaveApplication(final InMobiNative imn) {
                super.onUserWillLeaveApplication(imn);
                if (LogUtils.isDebug()) {
                    LogUtils.debug("InMoBiAdNative onUserWillLeaveApplication");
                }
            }

            @Override
            public void onAdImpressed(final InMobiNative imn) {
                super.onAdImpressed(imn);
                if (LogUtils.isDebug()) {
                    LogUtils.debug("InMoBiAdNative onAdImpressed");
                }
            }

            @Override
            public void onAdClicked(final InMobiNative imn) {
                super.onAdClicked(imn);
                adsListener.onAdClicked(adData);
            }

            @Override
            public void onAdStatusChanged(final InMobiNative imn) {
                super.onAdStatusChanged(imn);
                if (LogUtils.isDebug()) {
                    LogUtils.debug("InMoBiAdNative onAdStatusChanged");
                }
            }

            @Override
            public void onAdFetchSuccessful(final InMobiNative imn, final AdMetaInfo info) {
                super.onAdFetchSuccessful(imn, info);
                if (LogUtils.isDebug()) {
                    LogUtils.debug("InMoBiAdNative onAdFetchSuccessful");
                }
            }

            @Override
            public void onAdLoadSucceeded(final InMobiNative imn, final AdMetaInfo info) {
                super.onAdLoadSucceeded(imn, info);
                if (LogUtils.isDebug()) {
                    LogUtils.debug("InMoBiAdNative onAdLoadSucceeded");
                }
                // ready is set here, and bindView checks this flag before showing.
                ready = true;
                loading = false;
                adsListener.onAdLoadSucceeded(adData);
            }

            @Override
            public void onAdLoadFailed(final InMobiNative imn, final InMobiAdRequestStatus status) {
                super.onAdLoadFailed(imn, status);
                ready = false;
                loading = false;
                // NO_FILL is reported as no ad found; any other status is reported as an error
                // whose text joins the SDK message and the status code.
                InMobiAdRequestStatus.StatusCode code = status.getStatusCode();
                if (code == InMobiAdRequestStatus.StatusCode.NO_FILL) {
                    adsListener.onAdNoFound(adData);
                } else {
                    adsListener.onAdError(adData, status.getMessage() + " Code: " + code, null);
                }
            }

            // This overload also reports a click, so both InMobi click callbacks reach
            // adsListener.
            @Override
            public void onAdClicked(final InMobiNative imn, final Map<Object, Object> map) {
                super.onAdClicked(imn, map);
                adsListener.onAdClicked(adData);
            }

            @Override
            public void onRequestPayloadCreated(final byte[] payload) {
                super.onRequestPayloadCreated(payload);
                if (LogUtils.isDebug()) {
                    LogUtils.debug("InMoBiAdNative onRequestPayloadCreated");
                }
            }

            @Override
            public void onRequestPayloadCreationFailed(final InMobiAdRequestStatus status) {
                super.onRequestPayloadCreationFailed(status);
                if (LogUtils.isDebug()) {
                    LogUtils.debug("InMoBiAdNative onRequestPayloadCreationFailed");
                }
            }
        };
    }
}

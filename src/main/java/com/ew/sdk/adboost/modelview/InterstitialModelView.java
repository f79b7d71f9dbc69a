/*
 * Shows a self-promoted ad in a supplied Activity, as either an exit prompt or an interstitial
 * with an optional video layer on top. onCreate reads the intent extras and any saved ad, then
 * sends control to showExitView or showInterstitialView. Each of those picks an ad, sets the
 * content view and wires buttons to the shared helpers onAdClicked, showMoreAd and finishAd. Most
 * events are logged, reported through EventUtils and sent as broadcasts whose action is the app
 * package plus a suffix plus uniqueId. The video path adds a second layer to the decor view,
 * guarded by a timeout task and the videoReady/videoPlaying flags, and releaseVideo tears it down.
 */
package com.ew.sdk.adboost.modelview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ew.sdk.R;
import com.ew.sdk.adboost.ExitAd;
import com.ew.sdk.adboost.MoreAd;
import com.ew.sdk.adboost.SelfConstant;
import com.ew.sdk.adboost.model.AdConfig;
import com.ew.sdk.adboost.model.ConditionStyle;
import com.ew.sdk.adboost.model.DataAdapter;
import com.ew.sdk.adboost.model.SelfAdData;
import com.ew.sdk.adboost.model.SelfImageInfo;
import com.ew.sdk.adboost.model.SelfVideoInfo;
import com.ew.sdk.adboost.utils.ActionUtils;
import com.ew.sdk.adboost.utils.EventUtils;
import com.ew.sdk.adboost.view.YoutubePlayerView;
import com.fineboost.core.plugin.ContextHolder;
import com.fineboost.core.plugin.HandlerHolder;
import com.fineboost.core.plugin.PluginConfig;
import com.fineboost.utils.AppUtils;
import com.fineboost.utils.DeviceUtils;
import com.fineboost.utils.ImageLoader;
import com.fineboost.utils.LogUtils;

import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Handles callbacks through BaseModelView. The Activity it draws into is only set in onCreate, so
 * onCreate must run before any other callback that touches views.
 */
public class InterstitialModelView implements BaseModelView {


    Activity activity;
    SelfAdData adData;
    /**
     * Filled in setupInterstitialLayout from adData by image type; null when the ad has no image
     * of that type. The exit path does not use these two fields.
     */
    private SelfImageInfo landscapeImage;
    private SelfImageInfo portraitImage;
    /**
     * Only set on the exit path, from adData.getRandomImage(); its imgtype picks the exit layout
     * and the base size used to scale the ad image.
     */
    private SelfImageInfo currentImage;
    /**
     * Appended after a colon to every broadcast action, so a receiver can match the event to this
     * particular show request.
     */
    String uniqueId;
    /**
     * "exit" selects the exit prompt; "home" gives the interstitial an 8 second auto-close and
     * skips video; any other value is a standard interstitial.
     */
    String page;
    private boolean iconShow;
    private SelfAdData iconData;
    FrameLayout adLayout;
    private View moreButton;
    private TextView yesButton;
    private View noButton;
    ImageView closeImage;
    ImageView replayImage;
    private RelativeLayout videoLayout;
    ImageView videoCloseButton;
    YoutubePlayerView youtubePlayer;
    /**
     * Reset to null on each layout setup and only set for non-home pages; supplies the template
     * order, closedelay and closepos.
     */
    ConditionStyle conditionStyle;
    /**
     * 1 puts the close button at the top right; any other value puts it at the top left.
     */
    int closePosition = 1;

    /**
     * Switches to "interstitial_video" once a video starts. Every log, event and click action
     * reads it through getPlacementId, so everything after the switch is reported under the video
     * placement.
     */
    private String placementId = "interstitial";
    /**
     * Set from the player's onReady callback and checked by timeoutTask, so a player that becomes
     * ready in time is kept.
     */
    boolean videoReady = false;
    private SelfVideoInfo videoInfo;
    /**
     * True while the video layer is up. A back press uses it to close only the video and leave the
     * interstitial showing.
     */
    private boolean videoPlaying = false;

    /**
     * Posted 10 seconds after playVideo starts. If the player has not reported ready by then, the
     * video layer is released and the static interstitial underneath stays. releaseVideo removes
     * any pending run.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (!videoReady) {
                    releaseVideo();
                }
            } catch (Exception e) {
                LogUtils.error(e);
            }
        }
    };

    /**
     * Intent extra keys: ICON_DATA carries a serialized SelfAdData when icon_show is true, and
     * SHOW_AD decides whether the exit prompt includes an ad.
     */
    public static final String ICON_DATA = "icon_data";
    public static final String SHOW_AD = "show_ad";

    /**
     * Created once on the first onResume. The null check there stops later resumes from stacking
     * another overlay.
     */
    private FrameLayout overlayLayout;

    /**
     * Order matters here: the extras and any saved ad are read before the view is built, because
     * both show methods only fetch a new ad when adData is still null. The show log and event are
     * emitted only if an ad ended up being chosen.
     */
    @Override
    public void onCreate(Activity ava, Bundle bundle) {
        this.activity = ava;
        Point point = new Point();
        // Reads the full display size in pixels into point, for the xdpi override below.
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // point.x / 360 is integer division before the float multiply. For example, 1080 px gives
        // 3 * 72 = 216.0 and 1000 px gives 2 * 72 = 144.0. This writes into the DisplayMetrics
        // object returned by the activity's Resources.
        dm.xdpi =  point.x / 360 * 72.0F;

        if (ava != null && ava.getIntent()!=null){
            Intent intent =ava.getIntent();
            this.uniqueId = intent.getStringExtra("unique_id");
            this.page =  intent.getStringExtra("page");
            iconShow = intent.getBooleanExtra("icon_show", false);
            if (iconShow){
                iconData = (SelfAdData)intent.getSerializableExtra(ICON_DATA);
            }
        }
        // A saved ad from onSaveInstanceState takes priority, so a recreated activity shows the
        // same ad instead of drawing a new one.
        if(bundle != null){
            SelfAdData savedData = (SelfAdData)bundle.getSerializable("save_data");
            if(savedData!=null){
                adData = savedData;
            }
        }
        if ("exit".equals(page)){
            showExitView();
        }else {
            showInterstitialView();
        }
        if(adData!=null){
            String pkgname = adData.pkgname;
            LogUtils.log("adboost", getPlacementId() , page, "show==>"+pkgname);
            if (SelfConstant.hasDataAgent){
                EventUtils.event(getPlacementId(), page, "show", adData);
            }

        }
    }

    /**
     * The ad version of the exit layout is used only when SHOW_AD is true and an ad with at least
     * one image is found. Otherwise the no-ad layout is shown. In landscape, a portrait image gets
     * its own side-by-side layout.
     */
    private void showExitView( ) {
        if (activity==null){
            return;
        }
        boolean showAd = activity.getIntent()!=null && activity.getIntent().getBooleanExtra(SHOW_AD, false);
        boolean noAd = true;
        if (showAd){
            if(adData == null ){
                adData = DataAdapter.getNextSelfAdData(getPlacementId());
            }
            if(adData!=null){
                currentImage = adData.getRandomImage();
                if(currentImage!=null){
                    // A landscape screen with a portrait ("p") image uses a separate layout; every
                    // other combination uses the default exit layout.
                    if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                            && "p".equals(currentImage.imgtype)){
                        activity.setContentView(R.layout.ew_exit_l_p_1);
                    }else {
                        activity.setContentView(R.layout.ew_exit_1);
                    }
                    noAd = false;
                }

            }
        }
        if(noAd){
            activity.setContentView(R.layout.ew_exit_noad_1);
        }
        // These lookups run after setContentView. Which views exist depends on the layout chosen
        // above (for example, the no-ad layout may lack the image view), so each later use checks
        // for null.
        ImageView adImageView = (ImageView)activity.findViewById(R.id.ew_adImageView);
        TextView contentTextView = (TextView)activity.findViewById(R.id.ew_exitContentTextView);
        noButton = activity.findViewById(R.id.ew_noBtn);
        moreButton = activity.findViewById(R.id.ew_moreBtn);
        yesButton = (TextView) activity.findViewById(R.id.ew_yesBtn);

        // On the exit page, No broadcasts ".interstitial.no.clicked:" plus uniqueId before
        // finishing. On any other page it only finishes.
        if (noButton != null){
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if("exit".equals(page) && ContextHolder.context!=null){

                        if (adData!=null){
                            String pkgname = adData.pkgname;
                            LogUtils.log("adboost", getPlacementId() , page, "click no==>"+pkgname);
                        }else {
                            LogUtils.log("adboost", getPlacementId() , page, "click no");

                        }

                        String pkgname = ContextHolder.context.getPackageName();
                        // For example, with package "com.example.game" and uniqueId "abc", the
                        // action is "com.example.game.interstitial.no.clicked:abc".
                        Intent exitIntent = new Intent( pkgname + ".interstitial.no.clicked:" + uniqueId);
                        ContextHolder.context.sendBroadcast(exitIntent);
                    }
                    finishAd();
                }
            });
        }

        // The button is forced visible and then hidden again when MoreAd has nothing to show, so a
        // layout's default visibility never decides it.
        if (moreButton != null){
            moreButton.setVisibility(View.VISIBLE);
            if(MoreAd.getInstance().hasMore() ){
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(adData!=null){
                            String pkgname = adData.pkgname;
                            LogUtils.log("adboost", getPlacementId() , page, "click more==>"+pkgname);
                            if (SelfConstant.hasDataAgent){
                                EventUtils.event(getPlacementId() , page, "click", adData);
                            }
                        }
                        showMoreAd();
                        finishAd();
                    }
                });
            }else {
                moreButton.setVisibility(View.GONE);
            }
        }

        // Yes on the exit page broadcasts ".interstitial.exit.clicked:" plus uniqueId and closes
        // the prompt. Exceptions are logged rather than thrown out of the click handler.
        if (yesButton != null){
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        if ("exit".equals(page)){
                            if (adData!=null){
                                String pkgname = adData.pkgname;
                                LogUtils.log("adboost", getPlacementId() , page, "click exit==>"+pkgname);
                            }else {
                                LogUtils.log("adboost", getPlacementId() , page, "click exit");
                            }
                            if (ContextHolder.context!=null){
                                String pkgname = ContextHolder.context.getPackageName();
                                Intent exitIntent = new Intent( pkgname + ".interstitial.exit.clicked:" + uniqueId);
                                ContextHolder.context.sendBroadcast(exitIntent);
                            }

                        }
                        finishAd();
                    }catch (Exception e){
                        LogUtils.error(e);
                    }
                }
            });
        }

        if (currentImage!=null && adImageView!=null){
            float adWidth = 0,adHeight = 0;
            // Base pixel size of each image type: p is 480x854, l is 1024x500, s is 500x500. Any
            // other type leaves both values at 0.
            switch (currentImage.imgtype){
                case "p":
                    adWidth = 480;
                    adHeight = 854;
                    break;
                case "l":
                    adWidth = 1024;
                    adHeight = 500;
                    break;
                case "s":
                    adWidth = 500;
                    adHeight = 500;
                    break;
            }
            if (adData!=null){
                // Records which resource was shown on the ad object before loading the image from
                // the resource prefix.
                adData.res = currentImage.imgurl;
                String url = PluginConfig.buildUrl(PluginConfig.resourcePrefix, currentImage.imgurl);
                ImageLoader.getInstance().displayImage(url, adImageView);
            }
            adImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdClicked();
                }
            });

            // Measuring with UNSPECIFIED specs gives the natural heights of the button block and
            // tip text before layout, so the space left for the image can be computed now.
            ViewGroup exitLayout = activity.findViewById(R.id.ew_exitLayout);
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            exitLayout.measure(widthMeasureSpec, heightMeasureSpec);
            contentTextView.setText(R.string.ew_exit_tip_text);
            contentTextView.measure(widthMeasureSpec, heightMeasureSpec);
            int contentHeight = contentTextView.getMeasuredHeight();
            int exitLayoutHeight = exitLayout.getMeasuredHeight();

            // Space left for the ad image below the exit buttons and tip text
            double adHeightLimit = DeviceUtils.getScreenHeight(activity) - exitLayoutHeight - contentHeight;
            // Keeps a 10% margin. For example, on a 1080x1920 screen with a 400 px button block
            // and 100 px of text, the limit is (1920-400-100)*0.9 = 1278 and w is 972.
            adHeightLimit *= 0.9;
            int w = (int)(DeviceUtils.getScreenWidth(activity)*0.9f);
            int h = (int)(adHeightLimit);
            // In the landscape layout for portrait images, the image is fitted to 90% of the full
            // screen height, ignoring the button and text heights.
            if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    && "p".equals(currentImage.imgtype)){
                h = (int) (DeviceUtils.getScreenHeight(activity)*0.9f);
            }
            float dw = w*1.0f;
            float dh = h*1.0f;
            float s;
            // Fits the image inside w x h while keeping its aspect ratio. Continuing the example,
            // 480/854 ≈ 0.562 < 972/1278 ≈ 0.76, so height limits: s = 1278/854 ≈ 1.497, giving
            // about 718x1278.
            if(adWidth/adHeight < dw/dh){
                s = dh/adHeight;
            }else {
                s = dw/adWidth;
            }
            ViewGroup.LayoutParams lp = adImageView.getLayoutParams();
            lp.width = (int)(adWidth * s);
            lp.height = (int)(adHeight * s);
        }

        // Marks the exit prompt as showing; onDestroy clears it for the exit page.
        ExitAd.getInstance().hasShowExit = true;
    }

    /**
     * Ad choice order: a saved ad, then the icon ad passed in the intent, then the next ad from
     * DataAdapter. On the home page a pending push ad replaces that last choice.
     */
    private void showInterstitialView() {
        if(adData==null){
            if (iconShow && iconData!=null){
                adData = iconData;
            }else {
                adData = DataAdapter.getNextSelfAdData(getPlacementId());
                // The flag is cleared before the lookup, so only the first home interstitial after
                // it is set tries the push ad, even when no push data is returned.
                if(SelfConstant.hasPushInterstitial && "home".equals(page)){
                    SelfConstant.hasPushInterstitial = false;
                    SelfAdData pushData = DataAdapter.getPushSelfAdData();
                    if(pushData!=null){
                        adData= pushData;
                    }
                }
            }
        }

        lastShowTime = System.currentTimeMillis();
        // The static layout is built first; any video is then added above it on the decor view, so
        // the interstitial stays underneath when the video is closed or times out.
        setupInterstitialLayout();

        // Video is only tried off the home page, and only when the ad has a video and
        // getRandomVideo returns one.
        if (!"home".equals(page)){
            if(adData!=null && adData.hasVideo()){
                videoInfo = adData.getRandomVideo();
                if (videoInfo!=null){
                    placementId = "interstitial_video";
                    // After the layout setup, res holds the last image or icon shown; the video
                    // URL is appended after a comma, giving "<image>,<video url>".
                    adData.res = adData.res+","+videoInfo.videourl;
                    playVideo();
                }
            }
        }

        try{
            if(adData!=null){
                String pkgname = adData.pkgname;
                LogUtils.log("adboost", getPlacementId() , page, "show==>"+pkgname);

            }else {
                LogUtils.log("adboost", getPlacementId() , page, "show");

            }

            // Sends ".interstitial.displayed:" plus uniqueId. Failures here are logged so that a
            // reporting error does not abort the show.
            if (ContextHolder.context!=null){
                String pkgname = ContextHolder.context.getPackageName();
                Intent inter = new Intent( pkgname + ".interstitial.displayed:" + uniqueId);
                ContextHolder.context.sendBroadcast(inter);
            }
        }catch (Exception e){
            LogUtils.error(e);
        }
    }

    /**
     * Requires videoInfo to be set and the interstitial layout to be in place already. Builds a
     * full-window black video layer on the decor view, starts the player, and schedules the
     * timeout, X-button and reminder-text tasks.
     */
    final void  playVideo(){
        int contentView = R.layout.ew_video;

        // Built up front and only attached to the player when playback reaches ENDED. Tapping it
        // detaches it and restarts the video.
        replayImage = new ImageView(activity);
        replayImage.setImageResource(R.drawable.ew_button_replay);
        replayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs on the shared handler: the replay image is removed from its parent before
                // reStart, so it is gone while the video plays again.
                HandlerHolder.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ((ViewGroup) replayImage.getParent()).removeView(replayImage);
                            youtubePlayer.reStart();
                        } catch (Exception e) {
                            LogUtils.error(e);
                        }
                    }
                });
            }
        });

        // The layer is inflated from ContextHolder.context with no parent. If no inflater is
        // available, the method returns before building the video layer or switching videoPlaying
        // on.
        LayoutInflater layoutInflater = (LayoutInflater) ContextHolder.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null){
            return;
        }
        videoLayout = (RelativeLayout) layoutInflater.inflate(contentView, null);
        videoLayout.setBackgroundColor(Color.BLACK);
        youtubePlayer = (YoutubePlayerView) videoLayout.findViewById(R.id.ew_youtubePlayerView);
        youtubePlayer.setBackgroundColor(Color.BLACK);

        videoCloseButton = (ImageView) videoLayout.findViewById(R.id.ew_closeBtn);

        // Closing the video only removes the layer and broadcasts ".interstitial.dismissed:" plus
        // uniqueId; the activity and the interstitial beneath stay open.
        videoCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoPlaying = false;
                try{
                    releaseVideo();
                    if(adData!=null){
                        String pkgname = adData.pkgname;
                        LogUtils.log("adboost", getPlacementId(), page, "close==>"+pkgname);

                    }else {
                        LogUtils.log("adboost", getPlacementId(), page, "close");

                    }
                    if (ContextHolder.context!=null){
                        String pkgname = ContextHolder.context.getPackageName();
                        Intent exitIntent = new Intent( pkgname + ".interstitial.dismissed:" + uniqueId );
                        ContextHolder.context.sendBroadcast(exitIntent);
                    }
                }catch (Exception e){
                    LogUtils.error(e);
                }

            }
        });

        // A click surface inside the video layer routes taps to onAdClicked. The whole layer is
        // then added to the decor view so it covers the content view.
        View clickView = videoLayout.findViewById(R.id.ew_clickView);
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    onAdClicked();
                }catch (Exception e){
                    LogUtils.error(e);
                }

            }
        });

        ((ViewGroup)activity.getWindow().getDecorView()).addView(videoLayout);

        WebSettings webSettings = youtubePlayer.getSettings();
        // The player exposes WebSettings; JavaScript and DOM storage are switched on before
        // initialize loads the video ID parsed from the URL.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        String id = YoutubePlayerView.parseIDfromVideoUrl(videoInfo.videourl);
        youtubePlayer.initialize(id, new YoutubePlayerView.YouTubeListener() {
            @Override
            public void onReady() {
                // Marking ready here keeps timeoutTask from releasing the layer. The X button is
                // shown 5 seconds later if the player has not shown it yet; the null check covers
                // a release in the meantime.
                videoReady = true;
                HandlerHolder.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        long delay = 5000 ;
                        HandlerHolder.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(youtubePlayer != null && !youtubePlayer.isVisibilityOfX()){
                                    youtubePlayer.visibilityOfX();
                                }
                            }
                        }, delay);
                    }
                });
            }

            @Override
            public void onStateChange(YoutubePlayerView.STATE state) {
                // When playback ends, the replay image is attached on the handler thread; errors
                // such as the image already having a parent are logged.
                if (YoutubePlayerView.STATE.ENDED == state){
                    HandlerHolder.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                youtubePlayer.addView(replayImage);
                            }catch (Exception e){
                                LogUtils.error(e);
                            }

                        }
                    });
                }
            }
        }, null);

        // Hides the player's reminder text 5 seconds after start. The null check covers a video
        // that was already released.
        HandlerHolder.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (youtubePlayer != null) {
                        youtubePlayer.visibilityOfRemindTextView(false);
                    }
                } catch (Exception e) {
                    LogUtils.error(e);
                }
            }
        }, 5000);
        // Arms the 10 second ready timeout and then marks the video as playing for onResume and
        // onBackPressed.
        HandlerHolder.handler.postDelayed(timeoutTask, 10000);
        videoPlaying = true;

    }

    /**
     * Can be called more than once: each field is nulled after it is torn down. The emptied layout
     * is hidden and cleared, but it is not removed from the decor view.
     */
    final void  releaseVideo(){
        try {
            if(youtubePlayer!=null){
                youtubePlayer.pause();
                youtubePlayer.stop();
                youtubePlayer = null;
            }
            // The pending timeout is removed on every release, so it cannot fire on a layer that
            // was already torn down.
            HandlerHolder.handler.removeCallbacks(timeoutTask);
            if(videoLayout!=null){
                videoLayout.setVisibility(View.GONE);
                videoLayout.removeAllViews();
                videoLayout = null;
            }
        }catch (Exception e){
            LogUtils.error(e);
        }
    }

    /**
     * Picks a content layout from the page, the screen orientation and which image types the ad
     * has. It then wires the close button, images, texts and buttons found in that layout. A
     * result of -1 falls back to the no-image layout.
     */
    private void setupInterstitialLayout() {

        conditionStyle = null;

        if(this.adData!=null){
            this.landscapeImage = this.adData.getRandomImageByType("l");
            this.portraitImage = this.adData.getRandomImageByType("p");
        }

        Random random = new Random();

        int contentView = -1;

        int orientation = DeviceUtils.getOrientation(activity);
        // Home page: launcher_style 2 and 3 fix the layout, while 1 and any other value pick one
        // of the two at random. An image of the other orientation is used only when launcher_style
        // is 0.
        if("home".equals(page)){

            if(orientation==Configuration.ORIENTATION_LANDSCAPE ){
                if(landscapeImage!=null){
                    int launcherStyle = AdConfig.getInstance().launcher_style;
                    switch (launcherStyle) {
                        case 1:
                            if (random.nextInt(2)==0){
                                contentView = R.layout.ew_interstitial_l_i_1;
                            }else {
                                contentView = R.layout.ew_interstitial_l_i_2;
                            }
                            break;
                        case 2:
                            contentView = R.layout.ew_interstitial_l_i_2;
                            break;
                        case 3:
                            contentView = R.layout.ew_interstitial_l_i_1;
                            break;
                        default:
                            if (random.nextInt(2)==0){
                                contentView = R.layout.ew_interstitial_l_i_1;
                            }else {
                                contentView = R.layout.ew_interstitial_l_i_2;
                            }
                            break;
                    }
                }else if(portraitImage!=null && AdConfig.getInstance().launcher_style==0){
                    contentView = R.layout.ew_interstitial_l_i_3;
                }
            }else if(orientation==Configuration.ORIENTATION_PORTRAIT){
                if(portraitImage!=null){
                    int launcherStyle = AdConfig.getInstance().launcher_style;
                    switch (launcherStyle) {
                        case 1:
                            if (random.nextInt(2)==0){
                                contentView = R.layout.ew_interstitial_p_i_1;
                            }else {
                                contentView = R.layout.ew_interstitial_p_i_2;
                            }
                            break;
                        case 2:
                            contentView = R.layout.ew_interstitial_p_i_2;
                            break;
                        case 3:
                            contentView = R.layout.ew_interstitial_p_i_1;
                            break;
                        default:
                            if (random.nextInt(2)==0){
                                contentView = R.layout.ew_interstitial_p_i_1;
                            }else {
                                contentView = R.layout.ew_interstitial_p_i_2;
                            }
                            break;
                    }
                }else if(landscapeImage!=null && AdConfig.getInstance().launcher_style==0){
                    if (random.nextInt(2)==0){
                        contentView = R.layout.ew_interstitial_p_i_3;
                    }else {
                        contentView = R.layout.ew_interstitial_p_i_4;
                    }
                }
            }
        }
        else {
            if(orientation==Configuration.ORIENTATION_LANDSCAPE ){
                // Other pages take the ordered template list from the "interstitial_l" or
                // "interstitial_p" condition style. With no style, no list or no matching
                // template, contentView stays -1.
                conditionStyle = AdConfig.getInstance().getConditionStyleByName("interstitial_l");
                if (conditionStyle!=null){
                    List<ConditionStyle.StyleWeight> styles = conditionStyle.getTemplateList();
                    if(styles!=null){
                        boolean hasStyle = false;
                        // First template in the list whose image type is available wins
                        for (ConditionStyle.StyleWeight style : styles){
                            String name = style.name;
                            switch (name){
                                case "l_i_1":
                                    if(landscapeImage!=null){
                                        hasStyle = true;
                                        contentView = R.layout.ew_interstitial_l_i_1;
                                    }
                                    break;
                                case "l_i_2":
                                    if(landscapeImage!=null){
                                        hasStyle = true;
                                        contentView = R.layout.ew_interstitial_l_i_2;
                                    }
                                    break;
                                case "l_i_3":
                                    if(portraitImage!=null){
                                        hasStyle = true;
                                        contentView = R.layout.ew_interstitial_l_i_3;
                                    }
                                    break;
                            }
                            // For example, with the templates [l_i_3, l_i_1] and only a landscape
                            // image, l_i_3 is skipped for lack of a portrait image and l_i_1 is
                            // chosen.
                            if (hasStyle){
                                break;
                            }
                        }
                    }
                }
            }else if(orientation==Configuration.ORIENTATION_PORTRAIT){
                conditionStyle = AdConfig.getInstance().getConditionStyleByName("interstitial_p");
                if (conditionStyle!=null){
                    List<ConditionStyle.StyleWeight> styles = conditionStyle.getTemplateList();
                    if(styles!=null){
                        boolean hasStyle = false;
                        for (ConditionStyle.StyleWeight style : styles){
                            String name = style.name;
                            switch (name){
                                case "p_i_1":
                                    if (portraitImage!=null){
                                        hasStyle = true;
                                        contentView = R.layout.ew_interstitial_p_i_1;
                                    }
                                    break;
                                case "p_i_2":
                                    if (portraitImage!=null){
                                        hasStyle = true;
                                        contentView = R.layout.ew_interstitial_p_i_2;
                                    }
                                    break;
                                case "p_i_3":
                                    if (landscapeImage!=null){
                                        hasStyle = true;
                                        contentView = R.layout.ew_interstitial_p_i_3;
                                    }
                                    break;
                                case "p_i_4":
                                    if (landscapeImage!=null){
                                        hasStyle = true;
                                        contentView = R.layout.ew_interstitial_p_i_4;
                                    }
                                    break;
                            }
                            if (hasStyle){
                                break;
                            }
                        }
                    }
                }
            }
        }

        // -1 means no layout matched the available images.
        if(contentView!=-1){
            activity.setContentView(contentView);
        }else {
             activity.setContentView(R.layout.ew_interstitial_no_image);
        }

        // The close button starts hidden and is only added to the window by the delayed task
        // below. The visibility check in the click handler ignores taps before it is shown.
        closeImage = new ImageView(activity);
        closeImage.setVisibility(View.GONE);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(closeImage.getVisibility() != View.VISIBLE){
                    return;
                }
                finishAd();
            }
        });

        adLayout = activity.findViewById(R.id.ew_adLayout);
        ImageView adImageViewP = activity.findViewById(R.id.ew_adImageViewP);
        ImageView adImageViewL = activity.findViewById(R.id.ew_adImageViewL);
        ImageView adIconImageView = activity.findViewById(R.id.ew_adIconImageView);
        TextView adTitleTextView = activity.findViewById(R.id.ew_adTitleTextView);
        TextView adDescTextView = activity.findViewById(R.id.ew_adDescTextView);

        moreButton = activity.findViewById(R.id.ew_moreBtn);
        yesButton = (TextView) activity.findViewById(R.id.ew_yesBtn);
        noButton = activity.findViewById(R.id.ew_noBtn);

        if(yesButton != null){
            // The yes label is picked at random between two strings, and the close icon below
            // between three drawables.
            if(new Random().nextInt(2)==0){
                yesButton.setText(R.string.ew_play_now);
            }else {
                yesButton.setText(R.string.ew_start_now);
            }
        }
        int closeIndex = new Random().nextInt(3);
        switch (closeIndex){
            case 0:
                closeImage.setImageResource(R.drawable.ew_button_close_1);
                break;
            case 1:
                closeImage.setImageResource(R.drawable.ew_button_close_2);
                break;
            default:
                closeImage.setImageResource(R.drawable.ew_button_close_3);
                break;
        }


        // Close button appears after a random delay between half and the full configured delay
        int delay = 0;
        // The delay is in milliseconds for postDelayed. For example, closedelay 4000 gives 2000 +
        // nextInt(2000), which is 2000 to 3999 ms. Without a condition style the button appears at
        // once.
        if (conditionStyle!=null && conditionStyle.closedelay >0){
            delay = conditionStyle.closedelay/2 + new Random().nextInt(conditionStyle.closedelay/2);
        }

        // closepos 0 picks a side at random, and 1 and 2 fix it. Any other value, or no condition
        // style at all, keeps the current closePosition, which starts at 1 (top right).
        if(conditionStyle!=null){
            switch (conditionStyle.closepos){
                case 0:
                    closePosition = random.nextInt(2)==0? 1 : 2;
                    break;
                case 1:
                    closePosition = 1;
                    break;
                case 2:
                    closePosition = 2;
                    break;
                default:
                    break;
            }
        }

        // The close button is added to the decor view rather than the content layout, so it sits
        // above everything in a top corner.
        HandlerHolder.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeImage.setVisibility(View.VISIBLE);
                ViewGroup viewGroup = (ViewGroup)activity.getWindow().getDecorView();
                ViewGroup.LayoutParams layoutParams;
                if(closePosition==1){
                    layoutParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.TOP | Gravity.RIGHT );
                }else {
                    layoutParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.TOP | Gravity.LEFT );
                }

                viewGroup.addView(closeImage, layoutParams);
            }
        }, delay);

        // res is overwritten by each block below that applies, so it ends up as the portrait
        // image, else the landscape image, else the icon.
        if(adIconImageView!=null && adData!=null){
            adData.res = adData.icon;
            ImageLoader.getInstance().displayImage(adData.iconurl, adIconImageView);
        }

        // landscapeImage and portraitImage are only set from a non-null adData, so adData can be
        // dereferenced inside these blocks.
        if (adImageViewL!=null && landscapeImage!=null){
            adData.res = landscapeImage.imgurl;
            String url = PluginConfig.buildUrl(PluginConfig.resourcePrefix, landscapeImage.imgurl);
            ImageLoader.getInstance().displayImage(url, adImageViewL);
            adImageViewL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdClicked();
                }
            });

        }

        if (adImageViewP!=null && portraitImage!=null){
            adData.res = portraitImage.imgurl;
            String url = PluginConfig.buildUrl(PluginConfig.resourcePrefix, portraitImage.imgurl);
            ImageLoader.getInstance().displayImage(url, adImageViewP);
            adImageViewP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdClicked();
                }
            });
        }

        // The portrait layout fits a 480x854 image into 80% width by 90% height. For example, on a
        // 1080x1920 screen the box is 864x1728; 0.562 > 0.5, so width limits: s = 1.8, giving
        // 864x1537.
        if (adImageViewP!=null && R.layout.ew_interstitial_p_i_1==contentView){
            ViewGroup.LayoutParams lp = adImageViewP.getLayoutParams();
            int w = (int)(DeviceUtils.getScreenWidth(activity)*0.8f);
            int h = (int) (DeviceUtils.getScreenHeight(activity)*0.9f);
            float dw = w*1.0f;
            float dh = h*1.0f;
            float adWidthDp = 480*1.0f, adHeightDp = 854*1.0f;
            float s;
            // The same fit rule is used in each branch: a narrower image than the box scales by
            // height, otherwise by width.
            if(adWidthDp/adHeightDp < dw/dh){
                s = dh/adHeightDp;
            }else {
                s = dw/adWidthDp;
            }
            lp.width = (int)(adWidthDp * s);
            lp.height = (int)(adHeightDp * s);

        }else if (adImageViewL!=null && contentView==R.layout.ew_interstitial_l_i_1){

            // The landscape layout fits a 1024x500 image into 90% by 90%. For example, on a
            // 1920x1080 screen the box is 1728x972; 2.048 > 1.778, so s = 1.6875, giving 1728x843.
            ViewGroup.LayoutParams lp = adImageViewL.getLayoutParams();
            int w = (int)(DeviceUtils.getScreenWidth(activity)*0.9f);
            int h = (int) (DeviceUtils.getScreenHeight(activity)*0.9f);
            float dw = w*1.0f;
            float dh = h*1.0f;
            float adWidthDp = 1024*1.0f, adHeightDp = 500*1.0f;
            float s;
            if(adWidthDp/adHeightDp < dw/dh){
                s = dh/adHeightDp;
            }else {
                s = dw/adWidthDp;
            }
            lp.width = (int)(adWidthDp * s);
            lp.height = (int)(adHeightDp * s);

        }else if (adImageViewP!=null && contentView==R.layout.ew_interstitial_l_i_3){

            // In the portrait-image-on-landscape layout, the image only gets 40% of the screen
            // width, next to the text.
            ViewGroup.LayoutParams lp = adImageViewP.getLayoutParams();
            int w = (int)(DeviceUtils.getScreenWidth(activity)*0.4f);
            int h = (int) (DeviceUtils.getScreenHeight(activity)*0.9f);
            float dw = w*1.0f;
            float dh = h*1.0f;
            float adWidthDp = 480*1.0f, adHeightDp = 854*1.0f;
            float s;
            if(adWidthDp/adHeightDp < dw/dh){
                s = dh/adHeightDp;
            }else {
                s = dw/adWidthDp;
            }
            lp.width = (int)(adWidthDp * s);
            lp.height = (int)(adHeightDp * s);

        }

        if (adData!=null){
            if (adTitleTextView!=null){
                adTitleTextView.setText(adData.title);
            }
            if (adDescTextView!=null){
                adDescTextView.setText(adData.ldesc);
            }
        }

        // Wired the same way as on the exit path: a click logs, reports a click event, shows the
        // more-ads screen, then closes this ad.
        if(moreButton != null){
            moreButton.setVisibility(View.VISIBLE);
            if(MoreAd.getInstance().hasMore() ){
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(adData!=null){
                            String pkgname = adData.pkgname;
                            LogUtils.log("adboost", getPlacementId() , page, "click more==>"+pkgname);
                            if (SelfConstant.hasDataAgent){
                                EventUtils.event(getPlacementId() , page, "click", adData);
                            }
                        }
                        showMoreAd();
                        finishAd();
                    }
                });
            }else {
                moreButton.setVisibility(View.GONE);
            }
        }

        // Yes counts as an ad click and then closes the ad; No only closes it.
        if(yesButton != null){
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdClicked();
                    finishAd();
                }
            });
        }

        if (noButton != null){
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   finishAd();
                }
            });
        }

        // The whole ad area is clickable, not just the image.
        if(adLayout!=null){
            adLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdClicked();
                }
            });
        }

    }

    /**
     * The isFinishing check stops a second finish when several paths (auto-close, buttons, back)
     * fire. Any video is released before the activity finishes.
     */
    final void finishAd(){
        if(activity!=null && !activity.isFinishing()){
            releaseVideo();
            activity.finish();
        }

    }

    /**
     * Does nothing without an ad. Otherwise it stamps the current page on the ad, runs its action,
     * logs and reports the click, and broadcasts ".interstitial.clicked:" plus uniqueId.
     */
    final void onAdClicked(){
        if(adData!=null){
            adData.page = page;
            ActionUtils.gotoAction(activity, adData , getPlacementId());
            String pkgname = adData.pkgname;
            LogUtils.log("adboost", getPlacementId() , page, "click==>"+pkgname);
            if (SelfConstant.hasDataAgent){
                EventUtils.event(getPlacementId() , page, "click", adData);
            }

            try {
                if (ContextHolder.context!=null){
                    String pkgname1 = ContextHolder.context.getPackageName();
                    Intent exitIntent = new Intent( pkgname1 + ".interstitial.clicked:" + uniqueId);
                    ContextHolder.context.sendBroadcast(exitIntent);
                }

            }catch (Exception e){
                LogUtils.error(e);
            }
        }
    }

    final void showMoreAd(){
        MoreAd.getInstance().show();
    }

    private long lastShowTime ;
    /**
     * On the home page, every resume schedules another finish 8 seconds later; the isFinishing
     * check makes any extra runs do nothing. Other pages resume a video that was still playing.
     */
    @Override
    public void onResume() {
        if("home".equals(page)){
            HandlerHolder.handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    try{
                        if( activity!=null && !activity.isFinishing()){
                            finishAd();
                        }
                    }catch (Exception e){
                        LogUtils.error(e);
                    }

                }
            }, 8000);
        }else {
            if (videoPlaying && youtubePlayer != null) {
                youtubePlayer.play();
            }
        }
        // The overlay fills the window and holds only a 15 dp view, so it covers the screen with
        // one small tap target on top.
        if(activity!=null && overlayLayout == null){
            ViewGroup viewGroup =(ViewGroup) activity.getWindow().getDecorView();
            int v = DeviceUtils.dip2px(activity, 15);
            ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(v,v);
            ((FrameLayout.LayoutParams)layoutParams).gravity = Gravity.BOTTOM|Gravity.RIGHT;
            // Small hidden tap target in the bottom-right corner: ten quick taps show a debug info dialog
            View child = new View(activity);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // tapCount starts at 1, and taps less than a second apart each add one.
                    // Starting fresh, the first nine taps bring it to 10 and the tenth shows the
                    // dialog. A gap of a second or more resets it to 1, and that tap does not
                    // count.
                    if(tapCount>=10){
                        String serial = Build.SERIAL;
                        if (serial == null) {
                            serial = UUID.randomUUID().toString();
                        }
                        // A name-based UUID from the serial bytes gives the same testid each time
                        // for the same serial; when the serial is null, a random one is used, so
                        // the id changes on each show.
                        String testid = UUID.nameUUIDFromBytes(serial.getBytes()).toString();
                        String buildTime = AppUtils.getMetaData(activity, "ant_build");
                        String buffer = "appkey:" + PluginConfig.appKey
                                + "\ntestid:" + testid
                                + "\nvcode:" + AppUtils.getVersionCode(activity)
                                + "\nscode:" + 9999
                                + "\nbuild:" + buildTime
                                + "\ndebug:" + LogUtils.isDebug();

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        builder.setMessage(buffer);
                        builder.setCancelable(true);
                        final AlertDialog alertDialog = builder.create();
                        alertDialog.show();

                        // After the dialog the counter goes back to its starting state, so another
                        // ten taps are needed.
                        lastTapTime = 0;
                        tapCount = 1;
                    }else {
                        long currentTime = System.currentTimeMillis();
                        if(lastTapTime>0 && currentTime-lastTapTime>=1000){
                            tapCount = 1;
                            lastTapTime = 0;
                        }else {
                            tapCount++;
                            lastTapTime = currentTime;
                        }
                    }
                }
            });

            overlayLayout = new FrameLayout(activity);
            overlayLayout.addView(child, layoutParams);
            ViewGroup.LayoutParams layoutParams1 =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            viewGroup.addView(overlayLayout, layoutParams1);
        }
    }

    /**
     * Counter state for the hidden tap target, shared across its clicks for as long as this object
     * lives.
     */
    int tapCount = 1;
    long lastTapTime= 0;

    /**
     * The exit page only clears the exit-showing flag. Other pages log a close, report a close
     * event and broadcast ".interstitial.dismissed:" plus uniqueId.
     */
    @Override
    public void onDestroy() {
        if ("exit".equals(page)){
            ExitAd.getInstance().hasShowExit = false;
        }else {
            if(adData!=null){
                String pkgname = adData.pkgname;
                LogUtils.log("adboost", getPlacementId() , page, "close==>"+pkgname);
                if (SelfConstant.hasDataAgent){
                    EventUtils.event(getPlacementId() , page, "close", adData);
                }
            }else {
                LogUtils.log("adboost", getPlacementId() , page, "close");

            }

            if (ContextHolder.context!=null){
                String pkgname = ContextHolder.context.getPackageName();
                Intent exitIntent = new Intent( pkgname + ".interstitial.dismissed:" + uniqueId);
                ContextHolder.context.sendBroadcast(exitIntent);
            }

        }
    }

    /**
     * On the exit page back closes the prompt. Otherwise the first back while a video plays closes
     * just the video, and the next one closes the ad.
     */
    @Override
    public boolean onBackPressed() {
        if ("exit".equals(page)){
            finishAd();
        }else {
            if(videoPlaying){
                videoPlaying = false;
                releaseVideo();
            }else {
                finishAd();
            }
        }
        return false;
    }

    /**
     * Saves the shown ad under "save_data", where onCreate reads it back so a recreated activity
     * keeps the same ad.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if(adData!=null){
            bundle.putSerializable("save_data", adData);
        }
    }

    /**
     * Returns "interstitial" until a video is played, then "interstitial_video".
     */
    @Override
    public String getPlacementId() {
        return placementId;
    }

}

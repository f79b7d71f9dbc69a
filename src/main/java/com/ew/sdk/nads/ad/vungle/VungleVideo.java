/*
 * Connects Vungle full-screen video ads to the VideoAdAdapter contract. loadAd starts a Vungle
 * load whose result reaches adsListener through loadCallback. show plays the placement with a
 * default AdConfig, and playCallback reports start, click, reward, close and errors. Unlike the
 * native adapter, each step works out the placement id again from adData's ad id, so no placement
 * state is kept between calls.
 */
package com.ew.sdk.nads.ad.vungle;

import android.text.TextUtils;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.VideoAdAdapter;
import com.fineboost.utils.LogUtils;
import com.vungle.warren.AdConfig;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class VungleVideo extends VideoAdAdapter {

	/**
	 * Always false; readiness is checked per ad id through isReady(String).
	 */
	@Deprecated
	@Override
	public boolean isReady() {
		//在Vungle中，没有isReady函数
		return false;
	}

	/**
	 * When Vungle can play the placement, the matching "video" config, if found, replaces adData
	 * so show and later callbacks use it; exceptions are logged and give false.
	 */
	@Override
	public boolean isReady(final String adId) {
		boolean result = false;
		try{
			final String placementId = VungleSDK.extractPlacementId(adId);
			if(!TextUtils.isEmpty(placementId)){
				result = Vungle.canPlayAd(placementId);
				if(result){
					AdBase adData = VungleSDK.findAdData("video", placementId);
					if(null != adData){
						this.adData = adData;
					}
				}
			}else{
				if(LogUtils.isDebug()) LogUtils.log( "VungleNative_show error, placementId is null");
			}
		}catch (Exception e){
			LogUtils.log( "VungleNative_ready Exception!");
		}

		return result;
	}

    @Override
    public void loadAd() {

		// No config to load: clear the flag and return without a listener call.
		if(null == adData){
			loading = false;
			return ;
		}

		// Report the error, then start initialization so a later load can go through.
		if (!Vungle.isInitialized()) {
			if(LogUtils.isDebug())LogUtils.logAdEvent("VungleNative", "load ad", "vungle", "video", null, "Vungle.isInitialized() is false!");

            loading = false;
			adsListener.onAdError(adData, "VungleNative_not init", null);
            VungleSDK.initAd();
            return;
        }

		// Empty or null when the ad id has no underscore after its first character.
		final String placementId = VungleSDK.extractPlacementId(((AdBase) adData).adId);
		if(LogUtils.isDebug()) LogUtils.log("VungleNative_loadAd_placementId: " + placementId);

		if(!TextUtils.isEmpty(placementId)){
			loading = true;
			adsListener.onAdStartLoad(adData);
			Vungle.loadAd(placementId, loadCallback);
		}else{
			loading = false;
			adsListener.onAdError(adData, "VungleNative_AdStartLoad error, instanceId is null", null);
		}

    }

	/**
	 * Both outcomes clear loading; ready becomes true only on a successful load.
	 */
	private final LoadAdCallback loadCallback = new LoadAdCallback(){
		@Override
		public void onAdLoad(String s) {
            loading = false;
            ready = true;
			adsListener.onAdLoaded(adData);
		}

		@Override
		public void onError(String s, final VungleException exception) {
			//TODO 如果抛出异常，需要重新初始化
			if(LogUtils.isDebug()) LogUtils.logAdEvent("VungleNative","load ad onError", "vungle", "video", s, exception.getLocalizedMessage());

            loading = false;
			ready = false;
			adsListener.onAdError(adData, exception.getLocalizedMessage(), null);
		}
	};

    /**
     * Tags the config with the current page before playback, so callbacks from this show carry it.
     */
    @Override
    public void show(String currPage) {
        if(null != adData){
			((AdBase) adData).page = currPage;
		}

        final AdConfig adConfig = new AdConfig();

        String placementId = VungleSDK.extractPlacementId(((AdBase) adData).adId);
        if(LogUtils.isDebug()) LogUtils.log("VungleNative_show_placementId: " + placementId);
        if(!TextUtils.isEmpty(placementId)){
			try{
				// An exception thrown here is only logged; the listener receives no error for it.
				Vungle.playAd(placementId, adConfig , playCallback);
			}catch (Exception e){
				LogUtils.logException(e);
			}
        }else{
            adsListener.onAdError(adData, "VungleNative_show error, placementId is null", null);
        }
    }



	protected final PlayAdCallback playCallback = new PlayAdCallback() {

		@Override
		public void onAdStart(String s) {
            // Ready drops as soon as playback starts, so the same load is not counted as showable
            // again.
            ready = false;
            adsListener.onAdShow(adData);
		}

		// Left empty; closing is reported by the single-argument onAdEnd.
		@Override
		public void onAdEnd(String s, boolean b, boolean b1) {
		}

		@Override
		public void onAdEnd(String s) {
			loading = false;
            ready = false;
			adsListener.onAdClosed(adData);
		}

		@Override
		public void onAdClick(String s) {
			adsListener.onAdClicked(adData);
		}

		@Override
		public void onAdRewarded(String s) {
			// The reward goes to the listener separately from close, in whatever order Vungle
			// calls these methods.
			adsListener.onRewarded(adData);
		}

		@Override
		public void onAdLeftApplication(String s) {
			LogUtils.log("VungleNative_onAdLeftApplication ");
		}

		// After the listener learns of the error, both flags are clear so a new load can start.
		@Override
		public void onError(String s, final VungleException e) {
			// 9: SDK未初始化，需要重新初始化
			if(null != e && e.getExceptionCode() == 9){
				VungleSDK.initAd();
			}

			loading = false;
            ready = false;
			adsListener.onAdError(adData, e.getLocalizedMessage(), null);
		}
	};

	/**
	 * Matches the name VungleSDK filters on when caching and builds into lookup keys.
	 */
	@Override
	public String getName() {
		return "vungle";
	}
}

/*
 * Connects Vungle native ads in medium-rectangle size to the NativeAdAdapter contract. loadAd
 * turns the configured ad id into a Vungle placement id and starts a load, and loadCallback
 * reports the result to adsListener. bindView then fetches and renders the ad for the same stored
 * placementId into adLayout, and playCallback removes that view when the ad ends. The placementId
 * field is the state shared between the two steps, so bindView relies on an earlier loadAd having
 * set it.
 */
package com.ew.sdk.nads.ad.vungle;

import android.text.TextUtils;
import android.view.View;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.NativeAdAdapter;
import com.fineboost.utils.LogUtils;
import com.vungle.warren.AdConfig;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleNativeAd;
import com.vungle.warren.error.VungleException;

public class VungleNative extends NativeAdAdapter {

	/**
	 * Kept so the end-of-ad callback can remove exactly this view from adLayout.
	 */
	View adView;
	/**
	 * Written by loadAd once the SDK is initialized and read by bindView; stays empty until then.
	 */
	String placementId = "";

	@Override
	public void loadAd() {
		// No config to load: clear the flag and return without telling the listener.
		if(null == adData){
			loading = false;
			return ;
		}

		// Report the failure first, then start SDK initialization so a later loadAd can succeed;
		// initAd returns at once if initialization is already done.
		if (!Vungle.isInitialized()) {
			if(LogUtils.isDebug())LogUtils.logAdEvent("VungleNative", "load ad", "vungle", "native", null, "Vungle.isInitialized() is false!");

			loading = false;
			adsListener.onAdError(adData, "VungleNative_isInitialized is false...", null);
			VungleSDK.initAd();
			return;
		}

		// For example, an ad id "vg_P1" gives the placement id "P1"; an id with no underscore, or
		// one starting with one, gives null and takes the error branch below.
		final AdBase adBase = (AdBase) adData;
		placementId = VungleSDK.extractPlacementId(adBase.adId);
		if(LogUtils.isDebug()) LogUtils.log("VungleNative_loadAd_placementId: " + placementId);

		if(!TextUtils.isEmpty(placementId)){
			loading = true;
			adsListener.onAdStartLoad(adBase);
			Vungle.loadAd(placementId, loadCallback);
		}else{
			loading = false;
			adsListener.onAdError(adBase, "VungleNative_AdStartLoad error, placementId is null", null);
		}

	}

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
	 * Asks Vungle whether the placement can play; when it can and a matching config exists, that
	 * config replaces adData so later callbacks report it. Any exception is logged and the result
	 * stays false.
	 */
	@Override
	public boolean isReady(String adId) {
		boolean result = false;
		try{
			String placementId = VungleSDK.extractPlacementId(adId);
			if(!TextUtils.isEmpty(placementId)){
				result = Vungle.canPlayAd(placementId);
				LogUtils.log( "VungleNative_placementId" + placementId + "; isReady: " + result);
				if(result){
					AdBase adData = VungleSDK.findAdData("native", placementId);
					if(null != adData){
						this.adData = adData;
					}
				}
			}else{
				if(LogUtils.isDebug()) LogUtils.log( "VungleNative_error, placementId is null");
			}
		}catch (Exception e){
			LogUtils.log( "VungleNative_ready Exception!");
		}

		return result;
	}

	/**
	 * Load results reach the listener only through this callback; both paths clear loading, and
	 * ready is true only after a successful load.
	 */
	LoadAdCallback loadCallback = new LoadAdCallback(){
		@Override
		public void onAdLoad(String s) {
			if(LogUtils.isDebug()) LogUtils.log("VungleNative_loadAd_onAdLoad placementID:" + s);

			loading = false;
			ready = true;
			adsListener.onAdLoaded(adData);

		}

		@Override
		public void onError(String s, final VungleException exception) {
			//TODO 如果抛出异常，需要重新初始化
			if(LogUtils.isDebug()) LogUtils.logAdEvent("VungleNative","load ad onError", "vungle", "native", s, exception.getLocalizedMessage());

			loading = false;
			ready = false;
			adsListener.onAdError(adData, exception.getLocalizedMessage(), null);
		}
	};

	/**
	 * Requests the native ad in MREC size for the placement stored by loadAd, with playCallback
	 * for its events.
	 */
	@Override
	public void bindView(String currPage) {
		final AdConfig adConfig = new AdConfig();
		adConfig.setAdSize(AdConfig.AdSize.VUNGLE_MREC);
		vungleNativeAd = Vungle.getNativeAd(placementId, adConfig, playCallback);
		// No native ad available: return without notifying the listener.
		if(null == vungleNativeAd)
			return;

		adView = vungleNativeAd.renderNativeView();
		// The page is recorded and onAdShow fires only when both the container and the rendered
		// view exist; clearing the container first leaves this ad view as its only child.
		if(null != adLayout && null != adView){
			((AdBase) adData).page = currPage;
			adLayout.removeAllViews();
			adLayout.addView(adView);
			adsListener.onAdShow(adData);
		}
	}

	/** Native 广告 **/
	public VungleNativeAd vungleNativeAd;

	PlayAdCallback playCallback = new PlayAdCallback() {
		@Override
		public void onAdStart(String s) {
			LogUtils.log("VungleNative_onAdStart placementId" + s);
		}

		@Override
		public void onAdEnd(String s, boolean b, boolean b1) {
			LogUtils.log("VungleNative_onAdEnd placementId" + s + " completed: " + b + " isCTAClicked: " + b1);
		}

		@Override
		public void onAdEnd(String s) {
			LogUtils.log("VungleNative_Vungle onAdEnd placementId:" + s);
			ready = false;
			loading = false;

			// Detach the view, end the display and drop the reference, so the next bindView
			// fetches a new native ad.
			if (null != vungleNativeAd && null != adView) {
				adLayout.removeView(adView);
				vungleNativeAd.finishDisplayingAd();
				vungleNativeAd = null;
			}
		}

		@Override
		public void onAdClick(String s) {
			adsListener.onAdClicked(adData);
		}

		@Override
		public void onAdRewarded(String s) {
			LogUtils.log("VungleNative_onAdRewarded ");
		}

		@Override
		public void onAdLeftApplication(String s) {
			LogUtils.log("VungleNative_onAdLeftApplication");
		}

		// Both flags are cleared before the listener is told about the error.
		@Override
		public void onError(String s, final VungleException e) {
			ready = false;
			loading = false;

			// 9: SDK未初始化，需要重新初始化
			if(null != e && e.getExceptionCode() == 9){
				VungleSDK.initAd();
			}

			adsListener.onAdError(adData, e.getLocalizedMessage(), null);
		}
	};

	/**
	 * Matches the "vungle" name that VungleSDK uses to find configs and build lookup keys.
	 */
	@Override
	public String getName() {
		return "vungle";
	}
}

/*
 * Loads a Smaato interstitial through Unified Bidding: loadAd initializes the SDK if needed,
 * resolves the unit id and requests a prebid. On a bid, prebidListener starts Interstitial.loadAd
 * and runs the same walk over the interstitial sources as the banner adapter, setting the smaato
 * score to the bid. eventListener keeps the loaded InterstitialAd that show displays and updates
 * the ready and loading flags. There is no canLoad gate, so each loadAd sends a new prebid.
 */
package com.ew.sdk.nads.ad.smaato;

import android.util.SparseArray;

import com.ew.sdk.ads.common.AdType;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.ad.InterstitialAdAdapter;
import com.ew.sdk.nads.model.AdsData;
import com.ew.sdk.nads.service.AdCacheManager;
import com.ew.sdk.nads.service.AdConfigService;
import com.ew.sdk.nads.util.SparseArrayUtils;
import com.fineboost.core.plugin.ActivityHolder;
import com.fineboost.utils.LogUtils;
import com.smaato.sdk.interstitial.EventListener;
import com.smaato.sdk.interstitial.Interstitial;
import com.smaato.sdk.interstitial.InterstitialAd;
import com.smaato.sdk.interstitial.InterstitialError;
import com.smaato.sdk.interstitial.InterstitialRequestError;
import com.smaato.sdk.ub.UBBid;
import com.smaato.sdk.ub.UBBidRequestError;
import com.smaato.sdk.ub.UnifiedBidding;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class SmaatoBiddingInterstital extends InterstitialAdAdapter {
	/**
	 * Set only by onAdLoaded and replaced by each later load; show does nothing while it is null.
	 */
	InterstitialAd interstitialAd;
	String adUnitId;
	
	@Override
	public void loadAd() {
		if (!SmaatoSDK.isInitSmatto) {
			SmaatoSDK.init();
		}
		AdManager.getInstance().smaatoSetAge();
		// Resolved before the prebid; an adId without an underscore yields null.
		this.adUnitId = SmaatoSDK.parseAdUnitId(((AdBase) this.adData).adId);

		//请求广告入口
		try {
			UnifiedBidding.prebidInterstitial(adUnitId, prebidListener);
			// Reported as soon as the prebid request is sent, before any bid result.
			adsListener.onAdStartLoad(adData);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}
	private UnifiedBidding.PrebidListener prebidListener = new UnifiedBidding.PrebidListener() {
		@Override
		public void onPrebidResult(UBBid ubBid, UBBidRequestError ubBidRequestError) {
			// If the bid and the error are both null, nothing happens and the flags stay
			// unchanged.
			if (ubBid != null) {
				final double ubBidRlt = (double)ubBid.bidPrice;//竞价结果
				if (LogUtils.isDebug()) {
					LogUtils.debug("SmaatoBiddingInterstital_ubBid: " + ubBidRlt);
				}
				// The load starts before the source walk below; its outcome arrives through
				// eventListener.
				Interstitial.loadAd(adUnitId, eventListener);

				//进行竞价去掉失败加载
				ArrayList<AdsData> datas = AdConfigService.getInstance().allAdDatas.get(AdType.TYPE_INTERSTITIAL_HASH);
				ArrayList<AdBase> caches = new ArrayList<>(4);//缓存
				ArrayList<AdBase> bfloadings = new ArrayList<>(4);//buffer loading
				ArrayList<AdBase> loadings = new ArrayList<>(4);//loading
				CopyOnWriteArrayList<AdBase> failList = null;
				int valus = AdType.TYPE_INTERSTITIAL_HASH;
				// The interstitial entry of failMap, if any, lists the sources to skip.
				SparseArray<CopyOnWriteArrayList<AdBase>> array = AdManager.getInstance().failMap;
				if (SparseArrayUtils.containsKey(array, valus)) {
					failList = array.get(valus);
				}
				AdCacheManager.getInstance().chooseAds("interstitial", datas, bfloadings, caches, loadings);
				ArrayList<AdsData> removeQueue = new ArrayList<>();
				// Same rules as the banner: smaato takes the bid as its score, failed or
				// buffer-loading sources are only logged, and others are queued when their score
				// beats the bid or when they have a zero score and a higher current_priority.
				for (AdsData ad: datas) {
					if (ad.name.equals("smaato"))
						ad.score = ubBidRlt;
					if (failList != null && failList.contains(ad)) {
						LogUtils.adLog("SmaatoBiddingInterstital", "排除中", ad.name, "interstitial", null, "排除广告加载失败的平台....  score:" + ad.score + "  优先级为：" + ad.current_priority);
					}else if (bfloadings.contains(ad)) {
						LogUtils.adLog("SmaatoBiddingInterstital", "排除中", ad.name, "interstitial", null, "排除正在loding的....  score:" + ad.score + "  优先级为：" + ad.current_priority);
					}else {
						if (ubBidRlt < ad.score) {
							removeQueue.add(ad);
						}
						if (ad.score == 0 && ad.current_priority > ((AdsData)adData).current_priority) {
							removeQueue.add(ad);
						}
						if (caches.contains(ad)) {
							LogUtils.adLog("SmaatoBiddingInterstital", "checkFBidding", ad.name, "interstitial", null, "缓存成功的广告平台....  score:" + ad.score + "  优先级为：" + ad.current_priority);
						}
					}
				}
			} else if (ubBidRequestError != null) {
				// A bid error clears the flags so the ad is not treated as ready.
				ready = false;
				loading = false;
				adsListener.onAdError(adData, ubBidRequestError.error.toString(), null);
			}
		}
	};
	EventListener eventListener = new EventListener() {
		@Override
		public void onAdLoaded(final InterstitialAd ad) {
			interstitialAd = ad;
			ready = true;
			loading = false;
			adsListener.onAdLoadSucceeded(adData);
		}

		@Override
		public void onAdFailedToLoad(final InterstitialRequestError interstitialRequestError) {
			LogUtils.debug("SmaatoBiddingInterstital is onAdFailedToLoad...");
			ready = false;
			loading = false;
			adsListener.onAdError(adData, String.valueOf(interstitialRequestError), null);
		}

		@Override
		public void onAdError(final InterstitialAd interstitialAd, final InterstitialError error) {
			ready = false;
			loading = false;
			adsListener.onAdError(adData, error.toString(), null);
		}

		@Override
		public void onAdOpened(final InterstitialAd interstitialAd) {
			// Opening clears ready, so a shown ad is not reported ready again.
			ready = false;
			loading = false;
			adsListener.onAdShow(adData);
		}

		@Override
		public void onAdClosed(final InterstitialAd interstitialAd) {
			adsListener.onAdClosed(adData);
		}

		@Override
		public void onAdClicked(final InterstitialAd interstitialAd) {
			adsListener.onAdClicked(adData);
		}

		@Override
		public void onAdImpression(final InterstitialAd interstitialAd) {
			LogUtils.debug("SmaatoBiddingInterstital is onAdImpression...");
		}

		@Override
		public void onAdTTLExpired(final InterstitialAd interstitialAd) {
			// Expiry is reported as an error, so the caller must load again.
			ready = false;
			loading = false;
			adsListener.onAdError(adData, "onAdTTLExpired is A Creative resource\u2018 s TTL expired.", null);
		}
	};

	@Override
	public boolean isReady() {
		return ready;
	}

	@Override
	public void show(String page) {
		try {
			if (interstitialAd != null) {
				((AdBase) adData).page = page;
				interstitialAd.showAd(ActivityHolder.activity);
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	public String getName() {
		return "smaato";
	}
}

/*
 * Sets up the Smaato SDK once per process and records this in the static isInitSmatto flag, which
 * both adapters check before loading; it also turns "prefix_unit" ad ids into unit ids.
 */
package com.ew.sdk.nads.ad.smaato;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ew.sdk.nads.AdManager;
import com.fineboost.utils.LogUtils;
import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.SmaatoSdk;

public class SmaatoSDK {
	/**
	 * Becomes true only after SmaatoSdk.init returns; a missing publisher id or an exception
	 * leaves it false, so the next call tries again.
	 */
	public static boolean isInitSmatto = false;

	public static void init() {
		if (isInitSmatto) {
			if (LogUtils.isDebug()) {
				LogUtils.debug("NGAds_SmattoSDK Has been initialized...");
			}
			return;
		}
		try {
			// Publisher id comes from the app's manifest meta-data; a null or empty value stops
			// setup.
			String publisherId = AdManager.getInstance().getAppMetaData(com.fineboost.core.plugin.ContextHolder.context,"com.smaato.sdk.android.PUBLISHER_ID");
			if (publisherId == null || publisherId.equals("")) {
				if (LogUtils.isDebug()) {
					if (LogUtils.isDebug()) {
						LogUtils.debug("NGAds_SmattoSDK publisherId is null...");
					}
				}
				return;
			}
			//默认设置成0
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(com.fineboost.core.plugin.ContextHolder.context);
			// The "0" defaults are written only when neither key exists, so stored values are
			// kept; commit writes synchronously.
			if (!prefs.contains("IABConsent_SubjectToGDPR") && !prefs.contains("IABConsent_ConsentString")) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("IABConsent_SubjectToGDPR", "0");
				editor.putString("IABConsent_ConsentString", "0");
				editor.commit();
			}

			Config config = Config.builder()
					.setHttpsOnly(true)
					.build();
			SmaatoSdk.init(com.fineboost.core.plugin.ContextHolder.context, config, publisherId);
			isInitSmatto = true;
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	protected static String parseAdUnitId(String adId) {
		String adUnitId = null;
		if (TextUtils.isEmpty(adId)) {
			return adUnitId;
		}
		// Returns the second underscore segment: "a_b_c" gives "b" and "abc" gives null.
		String[] ads = adId.split("_");
		if (ads.length >= 2) {
			adUnitId = ads[1];
		}
		return adUnitId;
	}
}

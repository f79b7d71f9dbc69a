/*
 * Answers whether an ad or data SDK with a given platform name can be used in this app. Each call
 * first re-reads the manifest meta-data LOAD_ADS_PLATFORM and rebuilds the shared arrayList from
 * its comma-separated entries. A switch on the name then picks a per-platform tri-state flag. If
 * the flag is still 0, it is settled either from that list or by trying to load one marker class
 * of the SDK. After that, later calls return the stored answer directly. The list and the flags
 * are static, so every caller in the process sees the same results.
 */
package com.ew.sdk.nads;

import android.text.TextUtils;

import com.fineboost.core.plugin.PluginContext;
import com.fineboost.utils.LogUtils;

import java.util.ArrayList;

/**
 * 广告平台静态类
 */
public class AdPlatform {

	/**
	 * String.hashCode is defined by the Java language, so this value is the same on every runtime
	 * and matches the hash of NAME_ADBOOST.
	 */
	public static final int NAME_ADBOOST_HASH = "fineadboost".hashCode();
	public static final String NAME_ADBOOST = "fineadboost";
	public static final String NAME_DATA = "fine_data";
	public static final String NAME_ADMOB = "admob";
	public static final String NAME_ADNATIVE = "adnative";
	public static final String NAME_FACEBOOK = "facebook";
	public static final String NAME_FINEBOOST = "fineboost";
	public static final String NAME_INMOBI = "inmobi";
	public static final String NAME_UNITY = "unityads";
	public static final String NAME_VUNGLE = "vungle";
	public static final String NAME_NVUNGLE = "nvungle";
	public static final String NAME_APPLOVIN = "applovin";
	public static final String NAME_CHARTBOOST = "chartboost";
	public static final String NAME_FBIDDING = "fbidding";
	public static final String NAME_IRONSOURCE = "ironsrc";
	public static final String NAME_SMAATO = "smaato";
	public static final String NAME_TOUTIAO = "toutiao";



	/**
	 * Raw meta-data value, overwritten on every call. Null and empty count the same way in the
	 * checks below: no list is configured, so a platform with a 0 flag goes on to class detection.
	 */
	private static String configuredPlatforms;

	//Flag whether the SDK class exists (0 = not checked, 1 = present, -1 = absent), so reflection runs only once
	private static int adBoostDetected = 0;
	/**
	 * A flag never goes back to 0 in this class. Once a platform is settled, a later change to the
	 * manifest list has no effect until the process restarts.
	 */
	private static int dataDetected = 0;
	private static int admobDetected = 0;
	private static int facebookDetected = 0;
	private static int fbiddingDetected = 0;
	private static int vungleDetected = 0;
	private static int unityAdsDetected = 0;
	private static int ironSourceDetected = 0;
	private static int chartboostDetected = 0;
	private static int inMobiDetected = 0;
	private static int fineBoostDetected = 0;
	private static int appLovinDetected = 0;
	private static int smaatoDetected =0;
	private static int toutiaoDetected =0;
	/**
	 * Public and static, so any code can read or change it. Its contents are replaced only when
	 * the meta-data value is non-empty. A missing or empty value leaves the previous entries in
	 * place.
	 */
	public static ArrayList<String> arrayList = new ArrayList<>();

	public static boolean isPlatformSdkIn(String name) {
		try {
			AdManager.getInstance();
			// This lookup runs on every call, even when the requested platform's flag is already
			// settled and the list will not be consulted.
			configuredPlatforms = AdManager.getAppMetaData(PluginContext.appContext, "LOAD_ADS_PLATFORM");
			if (configuredPlatforms != null && !TextUtils.isEmpty(configuredPlatforms)) {
				// Each entry is trimmed, so "admob, facebook" stores "facebook", which matches
				// "facebook" in the contains checks below.
				String strings[] = configuredPlatforms.split(",");
				if (strings != null) {
					// Clearing before refilling keeps repeated calls from piling up duplicates.
					// For example, two calls with "admob,facebook" leave two entries, not four.
					if (!arrayList.isEmpty()) {
						arrayList.clear();
					}
					for (String string : strings) {
						arrayList.add(string.trim());
					}
				}
			}
		}catch (Exception e){
			// A failure while reading or parsing the meta-data is only logged. The platform check
			// below still runs with whatever list and value are left from earlier.
			LogUtils.error(e);
		}
		try {
		// Switching on a String compares with equals, so matching is case-sensitive. For example,
		// "AdMob" reaches default and returns false.
		switch (name) {
			// fineadboost and fine_data skip the manifest list entirely. On their first call they
			// always go straight to class detection.
			case NAME_ADBOOST:
					try {
						if (adBoostDetected == 0) {
							if(LogUtils.isDebug()) {
								LogUtils.debug("AndroidManifest.xml There is no need to detect that the list is not configured in the file: fineadboost Start reflection detection.....");
							}
							// A missing class stores -1, so the reflection runs at most once per
							// platform while the flag stays non-zero.
							adBoostDetected = isClassAvailable("com.ew.sdk.adboost.SelfAgent") ? 1 : -1;
						}
						return adBoostDetected == 1;
					} catch (Exception e) {
						LogUtils.error(e);
					}
					return false;
			case NAME_DATA:
					try {
						if (dataDetected == 0) {
							if(LogUtils.isDebug()) {
								LogUtils.debug("AndroidManifest.xml There is no need to detect that the list is not configured in the file: fine_data Start reflection detection.....");
							}
							dataDetected = isClassAvailable("com.ew.sdk.data.DataAgent") ? 1 : -1;
						}
						return dataDetected == 1;
					} catch (Exception e) {
						LogUtils.error(e);
					}
					return false;
			// adnative and admob share one flag and both look for the entry "admob". For example,
			// a list "adnative,facebook" has no "admob" entry, so both names are settled as false
			// without loading any class.
			case NAME_ADNATIVE:
			case NAME_ADMOB:
				try {
					if (admobDetected == 0) {
						// The shortcut needs a non-empty list that lacks the entry. For example,
						// with "facebook,unityads" admob is set to -1 at once, while with no
						// meta-data at all the class check below decides.
						if (!arrayList.contains("admob")&&configuredPlatforms!=null&&!configuredPlatforms.equals("")) {
						if (LogUtils.isDebug()) {
							LogUtils.debug("AndroidManifest.xml There is no configuration required to detect the list in the file: admob(adnative)  No reflection detection is required.....");
						}
						// Storing -1 makes later calls return false straight away, without reading
						// the list again.
						admobDetected = -1;
						// This always evaluates to false; it is written as a comparison to match
						// the other return paths.
						return admobDetected==1;
					}
						if(LogUtils.isDebug()) {
							LogUtils.debug("AndroidManifest.xml There is no need to detect that the list is not configured in the file: admob(adnative)  Start reflection detection.....");
						}
						// Whether the SDK is present rests only on this one class being loadable.
						// The SDK could still be unusable in other ways.
						admobDetected = isClassAvailable("com.google.android.gms.ads.AdActivity") ? 1 : -1;
					}
					return admobDetected==1;
				} catch (Exception e) {
					LogUtils.error(e);
				}
				return false;
			case NAME_FACEBOOK:
				try {
					if (facebookDetected == 0) {
					// Same pattern as admob: an explicit list without "facebook" rules the
					// platform out before any reflection.
					if (!arrayList.contains("facebook")&&configuredPlatforms!=null&&!configuredPlatforms.equals("")) {
						if (LogUtils.isDebug()) {
							LogUtils.debug("AndroidManifest.xml There is no configuration required to detect the list in the file: facebook No reflection detection is required.....");
						}
						facebookDetected = -1;
						return facebookDetected==1;
					}
						if(LogUtils.isDebug()) {
							LogUtils.debug("AndroidManifest.xml There is no need to detect that the list is not configured in the file: facebook Start reflection detection.....");
						}
						facebookDetected = isClassAvailable("com.facebook.ads.Ad") ? 1 : -1;
					}
					return facebookDetected==1;
				} catch (Exception e) {
					LogUtils.error(e);
				}
				return false;
			case NAME_FBIDDING:
			try {
				if (fbiddingDetected == 0) {
				// fbidding is checked on its own, with its own flag and its own list entry,
				// separately from facebook.
				if (!arrayList.contains("fbidding")&&configuredPlatforms!=null&&!configuredPlatforms.equals("")) {
					if (LogUtils.isDebug()) {
						LogUtils.debug("AndroidManifest.xml There is no configuration required to detect the list in the file: fbidding No reflection detection is required.....");
					}
					fbiddingDetected = -1;
					return fbiddingDetected==1;
				}
					if(LogUtils.isDebug()) {
						LogUtils.debug("AndroidManifest.xml There is no need to detect that the list is not configured in the file: fbidding Start reflection detection.....");
					}
					// This class is used as the marker for the bidding SDK.
					fbiddingDetected = isClassAvailable("com.facebook.biddingkit.bidders.BidderWithNotifier") ? 1 : -1;
				}
				return fbiddingDetected==1;
			} catch (Exception e) {
				LogUtils.error(e);
			}
			return false;
			// vungle and nvungle share one flag and both look for the entry "vungle". For example,
			// a list containing only "nvungle" settles both as false.
			case NAME_VUNGLE:
			case NAME_NVUNGLE:
				try {
					if (vungleDetected == 0) {
					if (!arrayList.contains("vungle")&&configuredPlatforms!=null&&!configuredPlatforms.equals("")) {
						if (LogUtils.isDebug()) {
							LogUtils.debug("AndroidManifest.xml There is no configuration required to detect the list in the file: vungle(nvungle) No reflection detection is required.....");
						}
						vungleDetected = -1;
						return vungleDetected==1;
					}
						if(LogUtils.isDebug()) {
							LogUtils.debug("AndroidManifest.xml There is no need to detect that the list is not configured in the file: vungle(nvungle) Start reflection detection.....");
						}
						vungleDetected = isClassAvailable("com.vungle.warren.Vungle") ? 1 : -1;
					}
					return vungleDetected==1;
				} catch (Exception e) {
					LogUtils.error(e);
				}
				return false;
			case NAME_UNITY:
				try {
					if (unityAdsDetected == 0) {
					// The entry must be "unityads", the value of NAME_UNITY. Writing "unity" in
					// the manifest list would rule this platform out.
					if (!arrayList.contains("unityads")&&configuredPlatforms!=null&&!configuredPlatforms.equals("")) {
						if (LogUtils.isDebug()) {
							LogUtils.debug("AndroidManifest.xml There is no configuration required to detect the list in the file: unityads No reflection detection is required.....");
						}
						unityAdsDetected = -1;
						return unityAdsDetected==1;
					}
						if(LogUtils.isDebug()) {
							LogUtils.debug("AndroidManifest.xml There is no need to detect that the list is not configured in the file: unityads Start reflection detection.....");
						}
						unityAdsDetected = isClassAvailable("com.unity3d.ads.UnityAds") ? 1 : -1;
					}
					return unityAdsDetected==1;
				} catch (Exception e) {
					LogUtils.error(e);
				}
				return false;
			case NAME_IRONSOURCE:
				try {
					if (ironSourceDetected == 0) {
						// The list entry is "ironsrc", the value of NAME_IRONSOURCE, not the full
						// SDK name.
						if (!arrayList.contains("ironsrc")&&configuredPlatforms!=null&&!configuredPlatforms.equals("")) {
							if (LogUtils.isDebug()) {
								LogUtils.debug("AndroidManifest.xml There is no configuration required to detect the list in the file: ironsrc No reflection detection is required.....");
							}
							ironSourceDetected = -1;
							return ironSourceDetected==1;
						}
						if(LogUtils.isDebug()) {
							LogUtils.debug("AndroidManifest.xml There is no need to detect that the list is not configured in the file: ironsrc Start reflection detection.....");
						}
						// Detection relies on this adapter class rather than the SDK's main entry
						// class.
						ironSourceDetected = isClassAvailable("com.ironsource.adapters.supersonicads.SupersonicConfig") ? 1 : -1;
					}
					return ironSourceDetected==1;
				} catch (Exception e) {
					LogUtils.error(e);
				}
				return false;
			case NAME_CHARTBOOST:
				try {
					if (chartboostDetected == 0) {
					if (!arrayList.contains("chartboost")&&configuredPlatforms!=null&&!configuredPlatforms.equals("")) {
						if (LogUtils.isDebug()) {
							LogUtils.debug("AndroidManifest.xml There is no configuration required to detect the list in the file: chartboost No reflection detection is required.....");
						}
						chartboostDetected = -1;
						return chartboostDetected==1;
					}
						if(LogUtils.isDebug()) {
							LogUtils.debug("AndroidManifest.xml There is no need to detect that the list is not configured in the file: chartboost Start reflection detection.....");
						}
						chartboostDetected = isClassAvailable("com.chartboost.sdk.Chartboost") ? 1 : -1;
					}
					return chartboostDetected==1;
				} catch (Exception e) {
					LogUtils.error(e);
				}
				return false;
			case NAME_INMOBI:
				try {
					if (inMobiDetected == 0) {
					if (!arrayList.contains("inmobi")&&configuredPlatforms!=null&&!configuredPlatforms.equals("")) {
						if (LogUtils.isDebug()) {
							LogUtils.debug("AndroidManifest.xml There is no configuration required to detect the list in the file: inmobi No reflection detection is required.....");
						}
						inMobiDetected = -1;
						return inMobiDetected==1;
					}
						if(LogUtils.isDebug()) {
							LogUtils.debug("AndroidManifest.xml There is no need to detect that the list is not configured in the file: inmobi Start reflection detection.....");
						}
						inMobiDetected = isClassAvailable("com.inmobi.sdk.InMobiSdk") ? 1 : -1;
					}
					return inMobiDetected==1;
				} catch (Exception e) {
					LogUtils.error(e);
				}
				return false;
			case NAME_FINEBOOST:
				try {
					if (fineBoostDetected == 0) {
					// Entry "fineboost" is a different string from "fineadboost". Listing one does
					// not enable the other, and fineadboost ignores the list anyway.
					if (!arrayList.contains("fineboost")&&configuredPlatforms!=null&&!configuredPlatforms.equals("")) {
						if (LogUtils.isDebug()) {
							LogUtils.debug("AndroidManifest.xml There is no configuration required to detect the list in the file: fineboost No reflection detection is required.....");
						}
						fineBoostDetected = -1;
						return fineBoostDetected==1;
					}
						if(LogUtils.isDebug()) {
							LogUtils.debug("AndroidManifest.xml There is no need to detect that the list is not configured in the file: fineboost Start reflection detection.....");
						}
						// The marker class belongs to the fineboost SDK package, not to
						// com.ew.sdk.
						fineBoostDetected = isClassAvailable("com.fineboost.ads.FineSdk") ? 1 : -1;
					}
					return fineBoostDetected==1;
				} catch (Exception e) {
					LogUtils.error(e);
				}
				return false;
			case NAME_APPLOVIN:
				try {
					if (appLovinDetected == 0) {
					if (!arrayList.contains("applovin")&&configuredPlatforms!=null&&!configuredPlatforms.equals("")) {
						if (LogUtils.isDebug()) {
							LogUtils.debug("AndroidManifest.xml There is no configuration required to detect the list in the file: applovin No reflection detection is required.....");
						}
						appLovinDetected = -1;
						return appLovinDetected==1;
					}
						if(LogUtils.isDebug()) {
							LogUtils.debug("AndroidManifest.xml There is no need to detect that the list is not configured in the file: applovin Start reflection detection.....");
						}
						appLovinDetected = isClassAvailable("com.applovin.sdk.AppLovinSdk") ? 1 : -1;
					}
					return appLovinDetected==1;
				} catch (Exception e) {
					LogUtils.error(e);
				}
				return false;
			case NAME_SMAATO:
				try {
					if (smaatoDetected == 0) {
						if (!arrayList.contains("smaato")&&configuredPlatforms!=null&&!configuredPlatforms.equals("")) {
							if (LogUtils.isDebug()) {
								LogUtils.debug("AndroidManifest.xml There is no configuration required to detect the list in the file: smaato No reflection detection is required.....");
							}
							smaatoDetected = -1;
							return smaatoDetected==1;
						}
						if(LogUtils.isDebug()) {
							LogUtils.debug("AndroidManifest.xml There is no need to detect that the list is not configured in the file: smaato Start reflection detection.....");
						}
						// The same settle-once rule applies here: the first call decides smaato
						// for the rest of the process.
						smaatoDetected = isClassAvailable("com.smaato.sdk.core.SmaatoSdk") ? 1 : -1;
					}
					return smaatoDetected==1;
				} catch (Exception e) {
					LogUtils.error(e);
				}
				return false;
			case NAME_TOUTIAO:
				try {
					if (toutiaoDetected == 0) {
						// For toutiao, the entry must be "toutiao"; the marker class below comes
						// from a different package name.
						if (!arrayList.contains("toutiao")&&configuredPlatforms!=null&&!configuredPlatforms.equals("")) {
							if (LogUtils.isDebug()) {
								LogUtils.debug("AndroidManifest.xml There is no configuration required to detect the list in the file: toutiao No reflection detection is required.....");
							}
							toutiaoDetected = -1;
							return toutiaoDetected==1;
						}
						if(LogUtils.isDebug()) {
							LogUtils.debug("AndroidManifest.xml There is no need to detect that the list is not configured in the file: toutiao Start reflection detection.....");
						}
						toutiaoDetected = isClassAvailable("com.bytedance.sdk.openadsdk.TTAdSdk") ? 1 : -1;
					}
					return toutiaoDetected==1;
				} catch (Exception e) {
					LogUtils.error(e);
				}
				return false;
			// Every NAME_ constant has its own case. Any other string lands here, returns false at
			// the end, and is not cached.
			default:
				break;
		}
		} catch (Exception e) {
			// a null name ends up here
			LogUtils.error(e);
		}

		// Reached from the default branch or after the outer catch. Neither path changes any flag,
		// so the same name is checked again on its next call.
		return false;
	}

	/**
	 * Result depends on the class loader that loaded AdPlatform. Class.forName(String) also runs
	 * the class's static initializer the first time.
	 */
	private static boolean isClassAvailable(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}

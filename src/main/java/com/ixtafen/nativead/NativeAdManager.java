/*
 * Manages native ad lists for activity adapters. It uses online parameters to decide whether ads
 * may show, builds each adapter's ad list from a JSON config, and caches ad images on disk.
 * loadAdsInternal either parks an adapter under its activity name until the native switch turns
 * on, or it filters, sorts and trims the config's apps and injects them on the main thread. Image
 * downloads run on a priority queue; each finished one sends message 1 to the main handler, which
 * tells every registered adapter about the new path. Lifecycle and connectivity callbacks flush
 * parked adapters, replay inject tasks deferred while offline, and drop per-activity state when an
 * activity is destroyed.
 */
package com.ixtafen.nativead;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaldelia.utils.HostOverride;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class NativeAdManager {
	/**
	 * Replaced in the constructor by the package's version name, then compared with the
	 * no_ad_version_name online parameter to turn ads off for that one version.
	 */
	static String appVersion = "x.x.x";
	static EventTracker eventTracker;
	/**
	 * When this is still the config loader at construction, the constructor starts loading the ad
	 * config with taskQueue.
	 */
	static OnlineParamsProvider onlineParamsProvider = AdConfigLoader.INSTANCE;
	/**
	 * Extra parameters set through setAreaParam; only the area_id entry is copied into tracked
	 * events.
	 */
	static Map areaParams = new HashMap();
	static String appId = "", abTest = "";
	private static NativeAdManager instance;
	/**
	 * Single background thread, used here only for stats uploads started when the UI is hidden.
	 */
	private ExecutorService downloadExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Per-package weight overrides read by getWeight; resetWeight stores 0 for a package.
	 */
	private SharedPreferences weightPrefs;
	/**
	 * Keys are hashKey values of downloaded image URLs, each stored as true.
	 */
	private SharedPreferences downloadPrefs;
	/**
	 * Holds both the hash keys loaded from downloadPrefs at construction and the raw URLs added by
	 * markDownloaded.
	 */
	private Set downloadedUrls = new HashSet();
	private Handler mainHandler;
	/**
	 * Debounces connectivity broadcasts: each one cancels the previously posted update and
	 * schedules a new one debounceDelayMs later, so only the last state in a burst reaches
	 * setNetworkConnected.
	 */
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final boolean connected = AdUtils2.isNetworkConnected(context);
			if (pendingRunnable != null) {
				mainHandler.removeCallbacks(pendingRunnable);
				pendingRunnable = null;
			}
			pendingRunnable = new Runnable() {
				@Override
				public void run() {
					setNetworkConnected(connected);
					pendingRunnable = null;
				}
			};
			mainHandler.postDelayed(pendingRunnable, debounceDelayMs);

			// Runs on every connected broadcast, without the debounce.
			if (connected) InstallRefUploader.reuploadInstallRef(context);
		}
	};
	/**
	 * receiverNotRegistered asks for registration at the next resume, and receiverRegistered
	 * records whether unregisterReceiver is needed; the resume and trim-memory callbacks flip them
	 * together.
	 */
	private boolean receiverNotRegistered = true;
	private boolean receiverRegistered = false;
	private Runnable pendingRunnable;
	/**
	 * Activity class name to the set of inject tasks deferred while offline; setNetworkConnected
	 * replays and clears them.
	 */
	private Map pendingRunnablesByActivity = new HashMap();
	/**
	 * Activity class name to the adapters that were given ads; the download message walks every
	 * set to notify each adapter.
	 */
	private Map adaptersByActivity = new HashMap();
	/**
	 * Activity class name to adapters parked while the native switch is off; flushed on resume or
	 * on the first config fetch.
	 */
	private Map pendingAdaptersByActivity = new HashMap();
	/**
	 * Apps beyond config.count for each adapter, kept only when online at load time; otherwise an
	 * empty list.
	 */
	Map<NativeAdWrapAdapter, List<Configs.App>> overflowAds = new HashMap<>();
	/**
	 * Set to 0 for an adapter on every load and removed when its activity is destroyed.
	 */
	Map<NativeAdWrapAdapter, Integer> adapterLoadCounts = new HashMap<>();
	/**
	 * Entries stay after the download ends, so each URL is queued at most once per process.
	 */
	private Set downloadingUrls = new HashSet();
	private PriorityExecutor taskQueue;
	/**
	 * Set by setPendingUpdate; when that activity is next resumed, the pending adapter gets
	 * notifyPendingUpdate.
	 */
	private String pendingActivityName, currentActivityName;
	private NativeAdWrapAdapter pendingAdapter;
	/**
	 * inSampleSize becomes 2 on screens narrower than 600 pixels, halving each dimension of
	 * decoded images.
	 */
	private BitmapFactory.Options imageOptions = new BitmapFactory.Options();
	private ExecutorService imageExecutor;
	private File imageDir;
	private boolean networkConnected;
	StatsUploader adRecorder;
	/**
	 * True only when not in test mode and upload_stats is "1" at construction.
	 */
	private boolean uploadStats;
	boolean testMode;
	private Activity currentActivity;

	/**
	 * Only the SDK-backed provider can pass the check; any other provider gives false.
	 */
	static boolean isCheckCtrlPassed() {
		if (onlineParamsProvider == SdkOnlineParams.INSTANCE) {
			return SdkOnlineParams.checkCtrl();
		}
		return false;
	}

	/**
	 * Ads are on only when the control check fails, native_switch is "1", native_ads is non-empty
	 * and no_ad_version_name differs from appVersion. Example: with appVersion 2.1.0 and
	 * no_ad_version_name 2.1.0, this is false even with the switch on.
	 */
	static boolean isNativeSwitchOn() {
		return !isCheckCtrlPassed() && "1".equals(onlineParamsProvider.getOnlineParam("native_switch"))
				&& !TextUtils.isEmpty(onlineParamsProvider.getOnlineParam("native_ads"))
				&& !appVersion.equals(onlineParamsProvider.getOnlineParam("no_ad_version_name"));
	}

	public static void setEventTracker(EventTracker eventTracker) {
		NativeAdManager.eventTracker = eventTracker;
	}

	/**
	 * Stores any key. For area_id, a change from a non-empty earlier area first removes every
	 * entry whose value equals the old id, and then updates areaId. Example: a1 then a2 drops
	 * entries valued a1 and keeps area_id=a2.
	 */
	public static void setAreaParam(String key, String value) {
		areaParams.put(key, value);
		if ("area_id".equals(key)) {
			if (!TextUtils.isEmpty(areaId) && !value.equals(areaId)) {
				for (Iterator<Map.Entry> it = ((Set<Map.Entry>) areaParams.entrySet()).iterator(); it.hasNext();) {
					if (it.next().getValue().equals(areaId)) it.remove();
				}
			}
			areaId = value;
		}
	}

	public static void setOnlineParamsProvider(OnlineParamsProvider onlineParamsProvider) {
		NativeAdManager.onlineParamsProvider = onlineParamsProvider;
	}

	/**
	 * Builds the parameters from the area id, the ab test tag when set, the ad's type, material,
	 * group and ad ids, and the app id, then hands them to eventTracker.
	 */
	private static void trackEvent(String eventName, NativeAd currentAd) {
		Map params = new HashMap();
		if (areaParams.containsKey("area_id")) {
			params.put("area_id", areaParams.get("area_id"));
		}
		if (!TextUtils.isEmpty(abTest)) {
			params.put("abtest", abTest);
		}
		params.put("ad_type", currentAd.adType);
		params.put("ad_material_type", currentAd.materialType);
		params.put("ad_material_id", currentAd.materialId);
		params.put("ad_group_id", currentAd.groupId);
		params.put("ad_id", currentAd.adId);
		params.put("app_id", appId);
		eventTracker.onEvent(eventName, params);
		if (AdLog.debugEnabled) AdLog.info(String.format("trackEvent key:%s, params:%s", eventName, params));
	}

	/**
	 * Clicks are tracked only for ads with a material id; other clicks are just logged.
	 */
	public static void trackAdClick(NativeAd currentAd) {
		if (!TextUtils.isEmpty(currentAd.materialId)) {
			trackEvent("ad_click", currentAd);
		} else {
			AdLog.info("ad_id:" + currentAd.adId + " has no materialId");
		}
	}

	/**
	 * Shows are deduplicated by material id. The first show records the current areaId, and later
	 * shows in that same area return early. A show in a different area is tracked, but the stored
	 * area keeps its first value.
	 */
	public static void trackAdShow(NativeAd currentAd) {
		if (!TextUtils.isEmpty(currentAd.materialId)) {
			if (shownMaterialIds.containsKey(currentAd.materialId)) {
				if (shownMaterialIds.get(currentAd.materialId).equals(areaId)) return;
			} else {
				shownMaterialIds.put(currentAd.materialId, areaId);
			}
			trackEvent("ad_show", currentAd);
		} else {
			AdLog.info("ad_id:" + currentAd.adId + " has no materialId");
		}
	}

	/**
	 * Falls back to an EventTracker that forwards to EventReporter when DefaultEventTracker cannot
	 * be created.
	 */
	private void initEventTracker() {
		if (eventTracker == null) {
			try {
				eventTracker = new DefaultEventTracker();
			} catch (Throwable e) {
				e.printStackTrace();
				eventTracker = new EventTracker() {
					@Override
					public void onEvent(String name, Map params) {
						EventReporter.trackEvent(this, name, params);
					}
				};
			}
		}
	}

	/**
	 * Creates the singleton on the first call, and writes first_version and first_time to
	 * .variables only if they were never stored.
	 */
	public static NativeAdManager getInstance(Context context) {
		if (instance == null) {
			synchronized (NativeAdManager.class) {
				instance = new NativeAdManager(context);
				SharedPreferences prefs = context.getSharedPreferences(".variables", Context.MODE_PRIVATE);
				if (!prefs.contains("first_version")) {
					prefs.edit().putString("first_version", AdUtils2.getAppVersionName(context))
							.putLong("first_time", System.currentTimeMillis()).apply();
				}
			}
		}
		return instance;
	}

	/**
	 * Order matters here: initImageCache creates taskQueue, and the config loader receives that
	 * queue at the end.
	 */
	private NativeAdManager(Context context) {
		initEventTracker();
		mainHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message 1 is sent by downloadFile with the downloaded URL; every adapter of
				// every activity is told, so each can refresh views using that image.
				if (msg.what == 1) {
					String path = (String) msg.obj;
					Iterator iter = adaptersByActivity.values().iterator();
					while (iter.hasNext()) {
						Set adapters = (Set) iter.next();
						Iterator it = adapters.iterator();
						while (it.hasNext()) {
							NativeAdWrapAdapter adapter = (NativeAdWrapAdapter) it.next();
							adapter.notifyAdChange(path);
						}
					}
				}
			}
		};

		try {
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		weightPrefs = context.getSharedPreferences(".ad_weight", Context.MODE_PRIVATE);
		downloadPrefs = context.getSharedPreferences(".ad_download", Context.MODE_PRIVATE);
		// The stored keys are hashKey values, and they go into downloadedUrls as they are.
		Map m = downloadPrefs.getAll();
		if (m != null) {
			Iterator iter = m.keySet().iterator();
			while (iter.hasNext()) {
				downloadedUrls.add((String) iter.next());
			}
		}
		adRecorder = new StatsUploader(context);

		if (context.getResources().getDisplayMetrics().widthPixels < 600) {
			imageOptions.inSampleSize = 2;
		}
		Application app = (Application) context.getApplicationContext();
		try {
			ApplicationInfo appinfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = appinfo.metaData;
			// If the manifest has no meta-data, the resulting exception is caught and test mode
			// stays off.
			if (metaData.containsKey("native.ad.test")) {
				testMode = metaData.getBoolean("native.ad.test");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (testMode) {
			uploadStats = false;
		} else if ("1".equals(onlineParamsProvider.getOnlineParam("upload_stats"))) {
			uploadStats = true;
		}
		initImageCache(context);
		networkConnected = AdUtils2.isNetworkConnected(app);
		// When the UI is hidden, the connectivity receiver is unregistered. If stats upload is on
		// and the network was connected, stats are uploaded on the single background thread.
		app.registerComponentCallbacks(new ComponentCallbacks2() {
			@Override
			public void onTrimMemory(int level) {
				if (level == TRIM_MEMORY_UI_HIDDEN) {
					receiverNotRegistered = true;
					if (receiverRegistered) {
						try {
							app.unregisterReceiver(connectivityReceiver);
							receiverRegistered = false;

						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
					if (uploadStats && networkConnected) {
						downloadExecutor.execute(new Runnable() {
							@Override
							public void run() {
								adRecorder.uploadStats();
							}
						});
					}
				}
			}

			@Override
			public void onConfigurationChanged(Configuration newConfig) {

			}

			@Override
			public void onLowMemory() {

			}
		});

		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

			}

			@Override
			public void onActivityStarted(Activity activity) {

			}

			@Override
			public void onActivityResumed(Activity activity) {
				// Records the resumed activity, re-registers the connectivity receiver after it
				// was dropped, delivers a pending update to the activity that asked for it, and
				// loads adapters parked for this activity.
				currentActivityName = activity.getClass().getName();
				currentActivity = activity;
				if (receiverNotRegistered) {
					receiverNotRegistered = false;
					app.registerReceiver(connectivityReceiver,
							new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
					receiverRegistered = true;
				}
				if (currentActivityName.equals(pendingActivityName) && pendingAdapter != null) {
					pendingAdapter.notifyPendingUpdate();
					pendingActivityName = null;
					pendingAdapter = null;
				}
				flushPendingAds();
			}

			@Override
			public void onActivityPaused(Activity activity) {

			}

			@Override
			public void onActivityStopped(Activity activity) {

			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				// Drops all state keyed by this class name, including the overflow lists and load
				// counts of its adapters, so download messages no longer reach them.
				String activityName = activity.getClass().getName();
				pendingRunnablesByActivity.remove(activityName);
				pendingAdaptersByActivity.remove(activityName);
				Set adapters = (Set) adaptersByActivity.remove(activityName);
				if (adapters != null) {
					Iterator iter = adapters.iterator();
					while (iter.hasNext()) {
						NativeAdWrapAdapter a = (NativeAdWrapAdapter) iter.next();
						overflowAds.remove(a);
						adapterLoadCounts.remove(a);
					}
				}
				if (activityName.equals(pendingActivityName)) {
					pendingAdapter = null;
				}
			}
		});
		final Context applicationContext = context.getApplicationContext();
		// One-shot receiver: the first ACTION_CONFIG_FETCHED broadcast flushes parked adapters and
		// then unregisters this receiver.
		LocalBroadcastManager.getInstance(applicationContext).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				flushPendingAds();
				LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(this);
			}
		}, new IntentFilter("ACTION_CONFIG_FETCHED"));
		if (onlineParamsProvider == AdConfigLoader.INSTANCE) {
			AdConfigLoader.INSTANCE.loadAdConfig(applicationContext, taskQueue);
		}
	}

	/**
	 * Orders files oldest first by modification time.
	 */
	private static int compareByLastModified(File f1, File f2) {
		return f1.lastModified() > f2.lastModified() ? 1 : (f1.lastModified() == f2.lastModified() ? 0 : -1);
	}

	/**
	 * At start-up, if the cached images exceed maxCacheBytes, the older half of the files is
	 * deleted. Example: 10 files totalling 40 MiB lose the 5 oldest.
	 */
	private void initImageCache(Context context) {
		imageExecutor = Executors.newCachedThreadPool();
		taskQueue = new PriorityExecutor();
		imageDir = AdUtils2.getOrCreateDirectory(context, "ad_image");
		File[] files = imageDir.listFiles();
		long totalSize = 0;
		for (int i = 0; i < files.length; i++) {
			totalSize += files[i].length();
		}
		if (totalSize > maxCacheBytes) {
			List<File> res = new ArrayList<>();
			res.addAll(Arrays.asList(files));
			Collections.sort(res, (f1, f2) -> compareByLastModified(f1, f2));
			for (int i = 0; i < res.size() / 2; i++) {
				File f = res.get(i);
				f.delete();
			}
		}
	}

	/**
	 * The file name and preference key for a URL is its String.hashCode in decimal, so URLs with
	 * equal hashes share one entry.
	 */
	private String hashKey(String key) {
		return String.valueOf(key.hashCode());
	}

	/**
	 * A cached content URI is set directly. A cached file is decoded off the main thread with the
	 * view held weakly, then set on the main thread. An uncached image clears the view and queues
	 * a download, whose completion notifies adapters through the main handler.
	 */
	void loadImage(final ImageView imageView, final String path) {
		if (isImageCached(path)) {
			if (AdUtils2.isContentUri(path)) {
				imageView.setImageURI(Uri.parse(path));
			} else {
				final WeakReference ref = new WeakReference(imageView);
				imageExecutor.submit(new Runnable() {
					@Override
					public void run() {
						final Bitmap bitmap = BitmapFactory.decodeFile(getImagePath(path), imageOptions);
						final ImageView imageView = (ImageView) ref.get();
						if (bitmap != null && imageView != null) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									imageView.setImageBitmap(bitmap);
								}
							});
						}
					}
				});
			}
		} else {
			imageView.setImageBitmap(null);
			enqueueDownload(path);
		}
	}

	/**
	 * The cached file is named by the hash key plus .png inside the image directory.
	 */
	public String getImagePath(String path) {
		File f = new File(imageDir, hashKey(path));
		return f.getAbsolutePath() + ".png";
	}

	/**
	 * Persists the hash key and remembers the raw URL, so later checks in this process skip the
	 * preferences.
	 */
	public void markDownloaded(String path) {
		if (!downloadedUrls.contains(path)) {
			downloadPrefs.edit().putBoolean(hashKey(path), true).apply();
			downloadedUrls.add(path);
		}
	}

	public void resetWeight(String pkg) {
		weightPrefs.edit().putInt(pkg, 0).apply();
	}

	/**
	 * directLoad true also removes the adapter from its activity's parked set.
	 */
	public void loadAds(Activity activity, NativeAdWrapAdapter adapter) {
		loadAdsInternal(activity, adapter, true);
	}

	public void loadAdsInternal(Activity activity, NativeAdWrapAdapter adapter, boolean directLoad) {
		// While the native switch is off and not in test mode, the adapter is parked under its
		// activity name for flushPendingAds.
		if (!testMode && !isNativeSwitchOn()) {
			String activityName = activity.getClass().getName();
			Set s = (Set) pendingAdaptersByActivity.get(activityName);
			if (s == null) {
				s = new HashSet();
			}
			s.add(adapter);
			pendingAdaptersByActivity.put(activityName, s);
			AdLog.debug("pendingNativeAdAdapters add, from:" + activityName);
		} else {
			Set s;
			String activityName = activity.getClass().getName();
			s = (Set) adaptersByActivity.get(activityName);
			if (s == null) {
				s = new HashSet();
			}
			s.add(adapter);
			adaptersByActivity.put(activityName, s);

			// flushPendingAds passes false because it clears the parked set itself after iterating
			// it; removing here would change the set during that loop.
			if (directLoad && pendingAdaptersByActivity.containsKey(activityName)) {
				s = (Set) pendingAdaptersByActivity.get(activityName);
				s.remove(adapter);
			}


			// load
			String s2 = "";
			// Test mode reads the config from the test.json asset instead of the native_ads online
			// parameter.
			if (testMode) {
				AssetManager am = activity.getAssets();
				StringBuilder sb = new StringBuilder();
				try {
					InputStream is = am.open("test.json");
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					String line;
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				s2 = sb.toString();
			} else {
				s2 = onlineParamsProvider.getOnlineParam("native_ads");
			}

			try {
				Configs configs = Configs.parse(NativeAdManager.this, s2, adapter.nonSquare);

				Configs.Config config;
				final String cc = Locale.getDefault().getCountry().toLowerCase();
				final List apps = new ArrayList();
				if (adapter.isTopBanner) {
					config = configs.bannerConfig;
				} else {
					config = configs.listConfig;
				}
				// Keeps apps whose package is not installed and, for a top banner, that allow
				// banner ads. An app with zones must list the device country in lower case. Each
				// kept app's weight is replaced by any stored override.
				for (int i = 0; i < configs.apps.size(); i++) {
					Configs.App app = (Configs.App) configs.apps.get(i);
					if (!AdUtils2.isPackageInstalled(activity, app.pkg) && (!adapter.isTopBanner || app.bannerAd)) {
						if (app.zones.isEmpty()) {
							app.weight = getWeight(app.pkg, app.weight);
							apps.add(app);
						} else {
							if (app.zones.contains(cc)) {
								app.weight = getWeight(app.pkg, app.weight);
								apps.add(app);
							}
						}
					}
				}
				// Sorted by Configs.App's own ordering; the first config.count entries stay and
				// the rest move to overflow. Example: 7 eligible apps with count 5 leave 5 apps
				// and 2 in overflow, or an empty overflow when offline.
				Collections.sort(apps);
				if (apps.size() > config.count) {
					Iterator iter = apps.iterator();
					for (int i = 0; i < config.count; i++) {
						iter.next();
					}
					List overflow = new ArrayList();
					while (iter.hasNext()) {
						Object o = iter.next();
						overflow.add(o);
						iter.remove();
					}
					List l = networkConnected ? overflow : Collections.EMPTY_LIST;
					overflowAds.put(adapter, l);
				} else {
					overflowAds.put(adapter, Collections.EMPTY_LIST);
				}
				adapterLoadCounts.put(adapter, 0);
				final Configs.Config config2 = config;
				final Runnable task = new Runnable() {
					@Override
					public void run() {
						adapter.injectAds(apps, config2);
					}
				};
				// Online, all apps are injected on the main thread. Offline, only apps with cached
				// images are injected now; if any were left out, the full task is parked under the
				// activity until connectivity returns.
				if (networkConnected) {
					mainHandler.post(task);
				} else {
					List result = new ArrayList();
					Iterator iter = apps.iterator();
					while (iter.hasNext()) {
						Configs.App app = (Configs.App) iter.next();
						if (isImageCached(app.imageUrl)) {
							result.add(app);
						}
					}
					adapter.injectAds(result, config);
					if (result.size() < apps.size()) {
						Set pendingSet = (Set) pendingRunnablesByActivity.get(activityName);
						if (pendingSet == null) {
							pendingSet = new HashSet();
							pendingRunnablesByActivity.put(activityName, pendingSet);
						}
						pendingSet.add(task);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the adapters parked for the resumed activity once the native switch is on, then drops
	 * that activity's entry.
	 */
	void flushPendingAds() {
		if (pendingAdaptersByActivity.containsKey(currentActivityName) && isNativeSwitchOn() && currentActivity != null) {
			Set s = (Set) pendingAdaptersByActivity.get(currentActivityName);
			Iterator iter = s.iterator();
			while (iter.hasNext()) {
				NativeAdWrapAdapter a = (NativeAdWrapAdapter) iter.next();
				loadAdsInternal(currentActivity, a, false);
			}
			s.clear();
			pendingAdaptersByActivity.remove(currentActivityName);
		}
	}

	/**
	 * An image counts as cached if it was downloaded in this process, is a content URI, or has its
	 * hash key stored in the download preferences.
	 */
	public boolean isImageCached(String url) {
		boolean con = downloadedUrls.contains(url) || AdUtils2.isContentUri(url);
		if (!con) {
			con = downloadPrefs.contains(hashKey(url));
		}
		return con;
	}

	public int getWeight(String pkg, int originWeight) {
		return weightPrefs.getInt(pkg, originWeight);
	}

	/**
	 * Remembers the adapter and the current activity, so the update is delivered at that
	 * activity's next resume.
	 */
	void setPendingUpdate(NativeAdWrapAdapter adapter) {
		pendingActivityName = currentActivityName;
		pendingAdapter = adapter;
	}

	/**
	 * Set.add returns false for a URL already queued, so each URL is submitted at most once.
	 */
	public void enqueueDownload(final String imageUrl) {
		if (downloadingUrls.add(imageUrl)) {
			AdLog.debug("enqueueDownload " + imageUrl);
			taskQueue.submit(() -> {
				downloadFile(imageUrl);
			});
		}
	}

	/**
	 * Acts only on a real change; a switch to connected posts every deferred inject task to the
	 * main thread and clears them all.
	 */
	void setNetworkConnected(boolean networkConnected) {
		if (this.networkConnected != networkConnected) {
			this.networkConnected = networkConnected;
			if (networkConnected && !pendingRunnablesByActivity.isEmpty()) {
				Iterator iter = pendingRunnablesByActivity.values().iterator();
				while (iter.hasNext()) {
					Set set = (Set) iter.next();
					Iterator iterator = set.iterator();
					while (iterator.hasNext()) {
						Runnable r = (Runnable) iterator.next();
						mainHandler.post(r);
					}
				}
				pendingRunnablesByActivity.clear();
			}
		}
	}


	/**
	 * Runs on the task queue. The URL is passed through HostOverride.apply, streamed into the
	 * image file, marked downloaded, and announced to the main handler with message 1. A malformed
	 * URL or a failed transfer is only logged, and no mark is written.
	 */
	private void downloadFile(String url) {
		URL destinationUrl = null;
		try {
			destinationUrl = new URL(HostOverride.apply(url));
		} catch (MalformedURLException e) {
			e.printStackTrace();
			AdLog.debug("MalformedURLException " + url);
			return;
		}
		try (InputStream in = new BufferedInputStream(destinationUrl.openStream());
			 OutputStream os = new FileOutputStream(getImagePath(url))) {
			AdUtils2.copyStream(in, os);
			os.flush();
			markDownloaded(url);
			AdLog.debug("download success " + url);
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = url;
			mainHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			AdLog.debug("download failed " + url);
		}
	}

	/**
	 * Quiet time after the last connectivity broadcast before the new state is applied.
	 */
	private static long debounceDelayMs = 1000;

	/**
	 * Current area; used to deduplicate shows and updated by setAreaParam.
	 */
	private static String areaId = "";

	/**
	 * 32 MiB limit, checked once when the image cache is set up.
	 */
	private static long maxCacheBytes = 1024 * 1024 * 32;
	/**
	 * Material id to the area of its first tracked show.
	 */
	private static Map<String, String> shownMaterialIds = new ConcurrentHashMap<>();

}

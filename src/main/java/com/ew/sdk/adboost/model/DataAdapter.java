/*
 * Selects in-house ad entries for each ad type from Campaign's option, cache, push and
 * native-content collections. Most lookups go through getSelfAdData, which takes the list for the
 * type or the "default" list. filterAvailable then drops entries that fail isAdValid or the
 * follow-task limits and returns clones of the rest. pickWeighted draws one entry at random in
 * proportion to weight. Interstitial and native ads keep one pre-picked entry per type in
 * Campaign.cacheDataMap, and cacheSelfAdData refreshes it after each request. The offer helpers
 * narrow the offer list by tasktype or feature, and the push and native-content pickers apply
 * their own filters before the same weighted draw.
 */
package com.ew.sdk.adboost.model;

import android.text.TextUtils;

import com.ew.sdk.adboost.utils.ActionUtils;
import com.ew.sdk.adboost.utils.TaskUtils;
import com.fineboost.core.control.AdControl;
import com.fineboost.core.plugin.AppEnv;
import com.fineboost.core.plugin.Globals;
import com.fineboost.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public final class DataAdapter {

	/**
	 * Returns true only when the network is up, AdControl does not block this type and entry, and
	 * at least one filtered entry exists for the type. The checks run in that order, so data
	 * filtering is reached only when online and unblocked.
	 */
	public static boolean hasSelfAd(String adtype, String entry) {

		if (!NetworkUtils.isAvailable(Globals.context)) {
			return false;
		}

		if (AdControl.isBlocked(adtype, entry, null)) {
			return false;
		}

		boolean isHasSelfAd = hasAdDataByType(adtype);
		
		if (!isHasSelfAd) {
			com.fineboost.utils.LogUtils.logAd("adboost", adtype, entry, "has no selfAd data by type!");
			return false;
		}
		
		com.fineboost.utils.LogUtils.logAd("adboost", adtype, entry, "hasSelfAd=" + isHasSelfAd);
		
		return true;
	}

	public static boolean hasAdDataByType(String adtype) {

		ArrayList<SelfAdData> selfAdDatas = getSelfAdData(adtype);
		if (selfAdDatas != null && selfAdDatas.size() > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Uses only the list under the exact type key. The "default" list is used only when the type
	 * has no key at all, so an empty list under the type still hides the defaults.
	 */
	public static ArrayList<SelfAdData> getSelfAdData(String adtype) {

		ArrayList<SelfAdData> potentialDatas = new ArrayList<>();
		if (Campaign.optionMap.containsKey(adtype)) {
			potentialDatas.addAll(Campaign.optionMap.get(adtype));
		} else if (Campaign.optionMap.containsKey("default")) {
			potentialDatas.addAll(Campaign.optionMap.get("default"));
		}

		return filterAvailable(potentialDatas, adtype);
	}
	
	/**
	 * Interstitial and native requests serve the entry stored in Campaign.cacheDataMap. That entry
	 * is swapped for a fresh weighted pick among entries whose images already exist when it no
	 * longer passes isAdValid or its image is missing. A new entry is then cached for the next
	 * call. Without a cache key for the type the result is null, and every other type gets a
	 * direct weighted pick.
	 */
	public static SelfAdData getNextSelfAdData(String adtype) {

		SelfAdData adData = null;
		
		if ("interstitial".equals(adtype) || "native".equals(adtype)) {
			
			if (Campaign.cacheDataMap.containsKey(adtype)) {
				adData = Campaign.cacheDataMap.get(adtype);
				
			
				boolean needCache = false;
				// A stored null is returned unchanged; only a non-null but stale entry triggers
				// the replacement pick.
				if (adData == null) {
					needCache = false;
				} else {
					// The entry must still be valid without the pub-account check, and its images
					// must be present: any image for interstitial, a large "l" image for native.
					if (isAdValid(adData, adtype, false) && (!"interstitial".equals(adtype) || adData.hasImageExists()) && (!"native".equals(adtype) || adData.hasImageExists("l"))) {
						needCache = false;
					} else {
						needCache = true;
					}
				}
				
				if (needCache) {
					List<SelfAdData> canCacheDatas = getSelfAdData(adtype);
					canCacheDatas = filterImageExists(canCacheDatas, adtype);
					SelfAdData canCacheData = DataAdapter.pickWeighted(canCacheDatas, adtype);
					
					// If no candidate has its images on hand, the stale cached entry is returned
					// rather than null.
					if (canCacheData != null) {
						adData = canCacheData;
					}
				}
				
				// Runs whether or not the cached entry was used, so each request moves the cache
				// to a newly drawn entry and starts caching its images for the next call. It
				// stores null when nothing qualifies.
				DataAdapter.cacheSelfAdData(adtype);
			}
			
		} else {
			List<SelfAdData> potentialDatas = getSelfAdData(adtype);
			adData = DataAdapter.pickWeighted(potentialDatas, adtype);
		}
		
		return adData;
	}

	/**
	 * Weighted random draw: with weights 3, 1 and 2 the total is 6 and selectNumber falls in 0..5,
	 * so 0-2 picks the first, 3 the second and 4-5 the third. Entries of weight 0 are never
	 * chosen, and a non-positive total returns null.
	 */
	private static SelfAdData pickWeighted(List<SelfAdData> potentialDatas, String adtype) {

		if (potentialDatas == null || potentialDatas.size() == 0) {

			return null;
		}

		SelfAdData adData = null;

		// 计算总权重
		int totalweight = 0;
		for (SelfAdData data : potentialDatas) {

			totalweight += data.weight;
		}

		if (totalweight <= 0) {

			return null;
		}

		// 按权重随机抽取
		Random random = new Random();
		int selectNumber = random.nextInt(totalweight);

		int tempweight = 0;
		for (SelfAdData data : potentialDatas) {
			tempweight += data.weight;

			if (selectNumber < tempweight) {

				adData = data;
				break;
			}
		}

		return adData;
	}

	/**
	 * Returns clones of the entries that pass isAdValid, in their original order. Follow tasks
	 * survive only for the "offer" type with a feature and a social or page id. They are also
	 * limited to one per matching socialid and feature pair and to a per-feature count.
	 */
	private static ArrayList<SelfAdData> filterAvailable(List<SelfAdData> potentialDatas, String adtype) {

		ArrayList<SelfAdData> result = new ArrayList<>();

		if (potentialDatas == null || potentialDatas.size() == 0) {

			return result;
		}

		// Read once per call so every entry is judged under the same pub-account setting.
		boolean checkPubAccount = AdControl.isCheckPubAccount(adtype);
		
		result.addAll(potentialDatas);
		
		// countTempMap counts, per feature, the follow tasks considered so far in this call;
		// coinsWarnTempList marks features whose recent-click penalty has already been applied.
		HashMap<String, Integer> countTempMap = new HashMap<>();
		List<String> coinsWarnTempList = new ArrayList<>();
		// In seconds; it is compared directly with the stored last click time and the configured
		// interval.
		long currentTime = System.currentTimeMillis() / 1000;	
		
		// 过滤
		int size = result.size();
		if (size > 0) {
			ArrayList<SelfAdData> availableList = new ArrayList<>(size);
			for (int i = 0; i < size; i++) {
				SelfAdData data = result.get(i);
				if (isAdValid(data, adtype, checkPubAccount)) {
					
					if ("follow".equals(data.tasktype)) {
						
						boolean isExit = false;
						Iterator<SelfAdData> iterator2 = availableList.iterator();
						while (iterator2.hasNext()) {
							SelfAdData selfAdData = iterator2.next();
							// A follow task is a duplicate when an already accepted follow task
							// has the same non-empty socialid and the same non-empty feature, so
							// the first in list order wins.
							if ("follow".equals(selfAdData.tasktype) && !TextUtils.isEmpty(selfAdData.socialid) && selfAdData.socialid.equals(data.socialid)) {
								if (!TextUtils.isEmpty(selfAdData.feature) && selfAdData.feature.equals(data.feature)) {
									isExit = true;
									break;
								}
							}
						}
						
						if (!isExit) {
							
							// Follow tasks outside the offer type, or lacking a feature or both
							// ids, are dropped by the continue below.
							if ("offer".equals(adtype) && !TextUtils.isEmpty(data.feature) && (!TextUtils.isEmpty(data.socialid) || !TextUtils.isEmpty(data.pageid))) {
								
								long taskTime = Globals.prefs.getLong("last_click_time_" + data.feature);
								int interval = 0;
								int count = 0;
								boolean isCheckCount = true;
								
								// Interval lookup order: the feature's own entry, then "default",
								// then followtaskInterval.
								if (AdConfig.getInstance().taskTimeMap.containsKey(data.feature)) {
									interval = AdConfig.getInstance().taskTimeMap.get(data.feature);
								} else if (AdConfig.getInstance().taskTimeMap.containsKey("default")) {
									interval = AdConfig.getInstance().taskTimeMap.get("default");
								} else {
									interval = AdConfig.getInstance().followtaskInterval;
								}
								// Count limit lookup: the feature's entry, then "default"; a
								// non-positive or absent limit turns the count check off.
								if (AdConfig.getInstance().taskCountMap.containsKey(data.feature)) {
                                    if (AdConfig.getInstance().taskCountMap.get(data.feature) > 0) {
                                        count = AdConfig.getInstance().taskCountMap.get(data.feature);
                                    } else {
                                        isCheckCount = false;
                                    }
								} else if (AdConfig.getInstance().taskCountMap.containsKey("default")) {
                                    if (AdConfig.getInstance().taskCountMap.get("default") > 0) {
                                        count = AdConfig.getInstance().taskCountMap.get("default");
                                    } else {
                                        isCheckCount = false;
                                    }
								} else {
								    isCheckCount = false;
                                }
								
								// tempCount is this entry's position among the feature's follow
								// tasks in this call, starting at 1.
								int tempCount = 1;
								if (countTempMap.containsKey(data.feature)) {
									tempCount = countTempMap.get(data.feature) + 1;
								}
								
								// Within the interval since the last click on this feature, the
								// first entry seen adds one to the count, and later entries of the
								// feature inherit it through the map. Example with a limit of 2:
								// outside the interval the counts are 1, 2, 3 and the third is
								// dropped. Inside it they are 2, 3, and only the first survives.
								if (currentTime - taskTime < interval) {
									//未过指定间隔时间
									if (!coinsWarnTempList.contains(data.feature)) {
										
										coinsWarnTempList.add(data.feature);
										tempCount++;
									}
								}
								
								countTempMap.put(data.feature, tempCount);
								
								if (isCheckCount && tempCount > count) {
									//判定间隔数量
									continue;
								}
							} else {
								continue;
							}
							
							try {
								
								// An entry whose clone fails is logged and left out of the result.
								availableList.add((SelfAdData) data.clone());
							} catch (CloneNotSupportedException e) {
								
								com.fineboost.utils.LogUtils.logException(e);
							}
						}
					} else {

						try {
							
							availableList.add((SelfAdData) data.clone());
						} catch (CloneNotSupportedException e) {
							
							com.fineboost.utils.LogUtils.logException(e);
						}
					}
				}
			}

			return availableList;
		}

		return null;
	}

	/**
	 * Checks run in order: the AdControl condition, the TaskUtils task filter, then the optional
	 * pub-account match, which rejects only when both accounts are non-empty and differ. Per-type
	 * content rules follow: icon ads need an icon, interstitial needs an icon and at least one
	 * image, and native needs an "l" image. More ads may not link to "more", and offers may not
	 * link to "offer" or "more". Install tasks pass only while their package is not installed.
	 */
	private static boolean isAdValid(SelfAdData adData, String adtype, boolean checkPubAccount) {

		if (!AdControl.matchCondition(adData.condition, adtype, null, null)) {
			return false;
		}
		
		if (TaskUtils.filterTaskData(adData)) {
			return false;
		}
		
		if (checkPubAccount && !TextUtils.isEmpty(AppEnv.pubAccount) &&
				!TextUtils.isEmpty(adData.pub_account) && 
				!AppEnv.pubAccount.equals(adData.pub_account)) {
			return false;
		}
		
		if ("icon".equals(adtype) && TextUtils.isEmpty(adData.icon)) {
			return false;
		}
		if ("interstitial".equals(adtype)) {
			if (TextUtils.isEmpty(adData.icon)) {
				return false;
			}
			if (adData.img == null || adData.img.size() == 0) {
				return false;
			}
		}
		if ("native".equals(adtype) && !adData.hasImageByType("l")) {
			return false;
		}
		if ("more".equals(adtype) && adtype.equals(adData.action)) {
			return false;
		}
		if ("offer".equals(adtype) && (adtype.equals(adData.action) || "more".equals(adData.action))) {
			return false;
		}
		if ("install".equals(adData.tasktype)) {
			return !AppEnv.installedPackages.contains(adData.pkgname);
		}
		return true;
	}
	
	/**
	 * Starts image caching for the pick, then stores it even when null. That keeps the type's key
	 * in cacheDataMap, so getNextSelfAdData takes its cached path afterwards.
	 */
	public static void cacheSelfAdData(String type) {
		SelfAdData adData = pickWeighted(getSelfAdData(type), type);
		if (adData != null) {
			adData.cacheImage();
		}
		Campaign.cacheDataMap.put(type, adData);
	}
	
	/**
	 * Only interstitial and native are handled; any other type yields an empty list.
	 */
	private static List<SelfAdData> filterImageExists(List<SelfAdData> potentialDatas, String adtype) {
		List<SelfAdData> list = new ArrayList<>();
		for (SelfAdData adData : potentialDatas) {
			if ("interstitial".equals(adtype) && adData.hasImageExists()) {
				list.add(adData);
			} else if ("native".equals(adtype) && adData.hasImageExists("l")) {
				list.add(adData);
			}
		}
		return list;
	}
	
	/**
	 * taskFlag 1 keeps install tasks, 2 keeps follow tasks, and any other value keeps every
	 * filtered offer entry.
	 */
	public static List<SelfAdData> getOffer(int taskFlag) {
		
		String tasktype = "all";
		if (taskFlag == 1) {
			tasktype = "install";
		} else if (taskFlag == 2) {
			tasktype = "follow";
		} else {
			tasktype = "all";
		}
		
		List<SelfAdData> tempDatas = getSelfAdData("offer");
		List<SelfAdData> newDatas = new ArrayList<SelfAdData>();
		if (tempDatas != null && tempDatas.size() > 0) {
			Iterator<SelfAdData> iterator = tempDatas.iterator();
			while (iterator.hasNext()) {
				SelfAdData data = iterator.next();
				if ("all".equals(tasktype)) {
					newDatas.add(data);
				} else if (tasktype.equals(data.tasktype)) {
					newDatas.add(data);
				}
			}
		}
		
		return newDatas;
	}
	
	/**
	 * Same weighted draw as pickWeighted, over getOffer(taskFlag); any exception is logged and
	 * yields null.
	 */
	public static SelfAdData getTask(int taskFlag) {
		
		SelfAdData adData = null;
		
		try {
			
			List<SelfAdData> tempDatas = getOffer(taskFlag);
			
			// 计算总权重
			int totalweight = 0;
			if (tempDatas == null || tempDatas.size() == 0) {
				return null;
			}
			
			for (SelfAdData data : tempDatas) {
				totalweight += data.weight;
			}

			if (totalweight <= 0) {
				return null;
			}

			// 按权重随机抽取
			Random random = new Random();
			int selectNumber = random.nextInt(totalweight);

			int tempweight = 0;
			for (SelfAdData data : tempDatas) {
				tempweight += data.weight;

				if (selectNumber < tempweight) {
					adData = data;
					break;
				}
			}
		} catch (Exception e) {
			
			com.fineboost.utils.LogUtils.logError("getOfferByFollow error", e);
		}
		
		return adData;
	}
	
	/**
	 * True when at least one filtered offer entry is a follow task; errors are logged and give
	 * false.
	 */
	public static boolean hasFollowTask() {
		
		try {
			
			List<SelfAdData> tempDatas = getSelfAdData("offer");
			List<SelfAdData> newDatas = new ArrayList<SelfAdData>();
			if (tempDatas != null && tempDatas.size() > 0) {
				Iterator<SelfAdData> iterator = tempDatas.iterator();
				while (iterator.hasNext()) {
					SelfAdData data = iterator.next();
					if ("follow".equals(data.tasktype)) {
						newDatas.add(data);
					}
				}
			}
			
			if (newDatas.size() > 0) {
				return true;
			}
		} catch (Exception e) {
			
			com.fineboost.utils.LogUtils.logError("hasFollowTask error", e);
		}
		
		return false;
	}
	
	/**
	 * Follow tasks here have already passed filterAvailable's duplicate and count limits, so a
	 * feature over its limit reports false.
	 */
	public static boolean hasTask(String feature) {
		
		try {
			
			List<SelfAdData> tempDatas = getSelfAdData("offer");
			List<SelfAdData> newDatas = new ArrayList<SelfAdData>();
			if (tempDatas != null && tempDatas.size() > 0) {
				Iterator<SelfAdData> iterator = tempDatas.iterator();
				while (iterator.hasNext()) {
					SelfAdData data = iterator.next();
					if ("follow".equals(data.tasktype)) {
						newDatas.add(data);
					}
				}
			}
			
			Iterator<SelfAdData> iterator = newDatas.iterator();
			while (iterator.hasNext()) {
				SelfAdData data = iterator.next();
				if (feature.equals(data.feature)) {
					return true;
				}
			}
		} catch (Exception e) {
			
			com.fineboost.utils.LogUtils.logError("hasFollowTaskForFeature error", e);
		}
		
		return false;
	}
	
	/**
	 * Runs the offer action for the first follow task with this feature. A positive coins value
	 * replaces the entry's coins only while gotoAction runs, then the old value is put back; zero
	 * or negative keeps the configured amount.
	 */
	public static void clickTask(String feature, int coins) {
		
		try {
			
			List<SelfAdData> tempDatas = getSelfAdData("offer");
			List<SelfAdData> newDatas = new ArrayList<SelfAdData>();
			if (tempDatas != null && tempDatas.size() > 0) {
				Iterator<SelfAdData> iterator = tempDatas.iterator();
				while (iterator.hasNext()) {
					SelfAdData data = iterator.next();
					if ("follow".equals(data.tasktype)) {
						newDatas.add(data);
					}
				}
			}
			
			Iterator<SelfAdData> iterator = newDatas.iterator();
			while (iterator.hasNext()) {
				SelfAdData data = iterator.next();
				if (feature.equals(data.feature)) {
					
					int tempCoins = data.coins;
					
					if (coins > 0) {
						data.coins = coins;
					}
					
					ActionUtils.gotoAction(Globals.context, data, "offer");
					
					data.coins = tempCoins;
					
					break;
				}
			}
		} catch (Exception e) {
			
			com.fineboost.utils.LogUtils.logError("clickFollowTaskForFeature error", e);
		}
	}

	/**
	 * Draws a push entry from Campaign.pushSelfAdDatas by weight after removing apps already
	 * installed. Unlike getSelfAdData it applies no isAdValid checks. Returns null when nothing
	 * remains or the total weight is zero.
	 */
	public static SelfAdData getPushSelfAdData() {

		SelfAdData adData = null;
		
		ArrayList<SelfAdData> pushSelfAdDatas = new ArrayList();
		pushSelfAdDatas.addAll(Campaign.pushSelfAdDatas);

		// 过滤已安装app
		for (int i = 0; i < pushSelfAdDatas.size(); i++) {

			if (AppEnv.installedPackages.contains(pushSelfAdDatas.get(i).pkgname)) {

				pushSelfAdDatas.remove(i);
				// Step back so the element shifted into index i is checked too.
				i--;
			}
		}

		if (pushSelfAdDatas != null && pushSelfAdDatas.size() > 0) {

			// 计算总权重
			int totalweight = 0;
			for (SelfAdData data : pushSelfAdDatas) {

				totalweight += data.weight;
			}

			if (totalweight == 0) {

				return null;
			}

			// 按权重随机抽取
			Random random = new Random();
			int selectNumber = random.nextInt(totalweight);

			int tempweight = 0;
			for (SelfAdData data : pushSelfAdDatas) {
				tempweight += data.weight;

				if (selectNumber < tempweight) {

					adData = data;
					break;
				}
			}
		}

		return adData;
	}
	
	/**
	 * Returns up to size entries for the given entry, drawn by weight without repeats. The entry's
	 * own content list is used when present, otherwise the "default" one. An empty list comes back
	 * when there is no native data at all. Null comes back when no content matches, or when a draw
	 * meets a non-positive total weight; in that case picks already made are discarded.
	 */
	public static List<SelfAdData> getNextSelfNativeData(String entry, int size) {
		
		List<SelfNativeData> tempDatas = new ArrayList<SelfNativeData>();
		tempDatas.addAll(Campaign.selfNativeDatas);
		List<SelfAdData> result = new ArrayList<SelfAdData>();
		
		if (tempDatas == null || tempDatas.size() == 0) {
			return result;
		}
		
		// 移除空数据和被过滤的任务数据
		for (int i = 0; i < tempDatas.size(); i++) {
			
			// tempDatas holds the same SelfNativeData objects as Campaign.selfNativeDatas, so null
			// and filtered entries removed below also leave those shared contents lists.
			SelfNativeData tmpD = tempDatas.get(i);
			if (tmpD.contents != null) {
				List<SelfAdData> contents = tmpD.contents;
				
				// j advances only when nothing is removed, since a removal shifts the next element
				// into slot j.
				for (int j = 0; j < contents.size(); ) {
					
					SelfAdData selfAdData = contents.get(j);
					if (selfAdData == null || TaskUtils.filterTaskData(selfAdData)) {
						contents.remove(j);
					} else {
						j++;
					}
				}
			}
		}
		
		SelfNativeData selfNativeData = null;
		
		for (SelfNativeData aselfNativeData : tempDatas) {
			// An exact entry match ends the scan. A "default" match is kept but scanning
			// continues, so a later exact match still wins.
			if (aselfNativeData.entry != null && aselfNativeData.entry.equals(entry)) {
				selfNativeData = new SelfNativeData();
				selfNativeData.entry = aselfNativeData.entry;
				if (aselfNativeData.contents != null) {
					
					// Because contents is copied, removals during drawing touch only this copy,
					// not the stored list.
					selfNativeData.contents = new ArrayList<>();
					selfNativeData.contents.addAll(aselfNativeData.contents);
				}
				break;
			} else if (aselfNativeData.entry != null && "default".equals(aselfNativeData.entry)) {
				selfNativeData = new SelfNativeData();
				selfNativeData.entry = aselfNativeData.entry;
				if (aselfNativeData.contents != null) {
					
					selfNativeData.contents = new ArrayList<>();
					selfNativeData.contents.addAll(aselfNativeData.contents);
				}
			}
		}
		
		if (selfNativeData != null && selfNativeData.contents != null && selfNativeData.contents.size() != 0) {
			
			// Caps the picks at the number available; for example, size 5 with 3 contents gives 3
			// draws.
			if (size > selfNativeData.contents.size()) {
				size = selfNativeData.contents.size();
			}
			
			for (int i = 0; i < size; i++) {
				
				// 计算总权重
				int totalweight = 0;
				for (SelfAdData data : selfNativeData.contents) {
					
					totalweight += data.weight;
				}
				
				if (totalweight <= 0) {
					
					return null;
				}

				// 按权重随机抽取
				Random random = new Random();
				int selectNumber = random.nextInt(totalweight);

				int tempweight = 0;
				for (int j = 0; j < selfNativeData.contents.size(); j++) {
					
					SelfAdData data = selfNativeData.contents.get(j);
					
					tempweight += data.weight;

					if (selectNumber < tempweight) {
						result.add(data);
						// Removing the pick keeps it out of later draws and lowers the next total
						// weight.
						selfNativeData.contents.remove(j);
						
						break;
					}
				}
			}
			
		} else {
			return null;
		}
		
		return result;
	}
}

/*
 * Singleton that holds the optional push configuration and decides when to post a push
 * notification. loadOptPush parses the rule, the local-hour window, the push-hour thresholds and
 * the mutex from JSON into the shared instance. hasOptPush needs that data to pass: it compares
 * the hours since the last app start against the thresholds and stores the chosen step in prefs.
 * show then draws a push ad through DataAdapter and posts a notification whose sound and vibration
 * follow rule, with taps routed to MonitorReceiver.
 */
package com.ew.sdk.adboost.model;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ew.sdk.R;
import com.ew.sdk.adboost.SelfConstant;
import com.ew.sdk.adboost.receiver.MonitorReceiver;
import com.ew.sdk.adboost.utils.EventUtils;
import com.fineboost.core.plugin.Globals;
import com.fineboost.utils.ImageHelper;
import com.fineboost.utils.JsonUtils;
import com.fineboost.utils.LogUtils;
import com.fineboost.utils.NotificationHelper;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class OptionPush {

	private static final OptionPush instance = new OptionPush();
	private OptionPush() {}
	
	public static OptionPush getInstance() {
		return instance;
	}
	
	/**
	 * These fields are filled only by loadOptPush. Before that they hold 0 and null, so hasOptPush
	 * cannot return true.
	 */
	private int rule ;
	private String localTime ;
	private String pushTime;
	private int mutex ;
	
	public boolean hasMutex() {
		
		LogUtils.log("opt push mutex = " + mutex);
		
		// Only a mutex of exactly 1 counts; the 0 from a missing key does not.
		return mutex == 1;
	}
	
	/**
	 * Missing keys fall back to org.json defaults: 0 for numbers and an empty string for text. A
	 * parse error is logged and leaves the previous values in place.
	 */
	public void loadOptPush(String data) {
		if (TextUtils.isEmpty(data)) {
			
			LogUtils.log("opt push data is null");
			return;
		}
		OptionPush optData = getInstance();
		
		try {
			
			LogUtils.log("opt push load data");
			
			JSONObject optObject = new JSONObject(data);
			optData.rule = optObject.optInt("rule");
			optData.localTime = optObject.optString("localtime");
			optData.pushTime = optObject.optString("pushtime");
			optData.mutex = optObject.optInt("mutex");
		} catch (Exception e) {
			
			LogUtils.logError("opt push load data exception", e);
		}
	}

	/**
	 * A push is allowed only with pushEnable on, push ad data available, a recorded app start, and
	 * the current hour inside localtime. pushtime lists hour thresholds in rising order, and the
	 * walk picks the first step after the stored index whose range holds the hours since the last
	 * start.
	 */
	public boolean hasOptPush() {

		
		//push开关未打开
		if (!SelfConstant.pushEnable) {
			
			LogUtils.log("opt push pushEnable return false");
			
			return false;
		}
		
		//无push数据
		if (!DataAdapter.hasSelfAd("push", null)) {
			
			LogUtils.log("opt push hasPush return false");
			
			return false;
		}
		
		Calendar tempCalendar = Calendar.getInstance();
		tempCalendar.setTime(new Date());
		
		int pushIndex = Globals.prefs.getInt("last_opt_push_index", -1);	
		long lastStartTime = Globals.prefs.getLong("last_app_start_time");
		long currentTime = System.currentTimeMillis();
		// Hours since the last app start as a fraction; for example, 90 minutes gives 1.5.
		double minTime = (double) (currentTime - lastStartTime) / (1000 * 60 * 60);
		
		LogUtils.log("opt push hasPush lastStartTime==>" + lastStartTime + ",currentTime==>" + currentTime + ",minTime==>" + minTime
				+ ",localtime==>" + localTime + ",pushtime==>" + pushTime + ",pushIndex==>" + pushIndex);
		
		if (lastStartTime != -1) {
			if (TextUtils.isEmpty(localTime)) {
				LogUtils.log("opt push localtime is null");
				return false;
			}
			
			// localtime is "start-end" in whole hours, start inclusive and end exclusive; any
			// other shape falls through to false.
			String localtimes[] = localTime.split("-");
			if (localtimes.length == 2) {
				
				int currentHours = tempCalendar.get(Calendar.HOUR_OF_DAY);
				int first = Integer.parseInt(localtimes[0]);
				int second = Integer.parseInt(localtimes[1]);
				
				LogUtils.log("opt push currentHours==>" + currentHours + ",firstLocalHours==>" + first + ",secondLocalHours==>" + second);
				
				if (currentHours >= first && currentHours < second) {
					if (TextUtils.isEmpty(pushTime)) {
						LogUtils.log("opt push time is null");
						return false;
					}
					
					// Entries must parse as integers. Example with "2,6,24" and no stored index: 3
					// hours since start matches step 0 (2 to 6). Once index 0 is stored, 7 hours
					// skips step 0 and matches step 1 (6 to 24).
					String pushtimes[] = pushTime.split(",");
					
					if (pushtimes.length > 0) {
						for (int i = 0; i < pushtimes.length; i++) {
							// The last threshold repeats and ignores the stored index. After a
							// final push that follows the last start, hours are counted from that
							// push instead, so with 24 a push fires every 24 hours. The local
							// pushTime below shadows the field.
							if (i == pushtimes.length - 1) {
								long pushTime = Globals.prefs.getLong("last_opt_second_push_time");
								if (pushTime > 0 && pushTime > lastStartTime) {
									minTime = (double) (currentTime - pushTime) / (1000 * 60 * 60);
								}
								
								int data1 = Integer.parseInt(pushtimes[i]);
								
								LogUtils.log("opt push pushTime==>" + pushTime + ",minTime==>" + minTime + ",data1==>" + data1);
								
								if (minTime >= data1) {
									
									// Storing the index and times marks this step as used and
									// starts the next repeat interval.
									Globals.prefs.putInt("last_opt_push_index", i);
									Globals.prefs.putLong("last_opt_push_time", System.currentTimeMillis());
									Globals.prefs.putLong("last_opt_second_push_time", System.currentTimeMillis());
									
									LogUtils.log("opt push return true");
									
									return true;
								}
								
							} else if (i > pushIndex) {
								int data1 = Integer.parseInt(pushtimes[i]);
								// Non-final steps match inclusively at both ends, so a value equal
								// to the next threshold still matches this step.
								int data2 = Integer.parseInt(pushtimes[i + 1]);
								
								LogUtils.log("opt push minTime==>" + minTime + ",data1==>" + data1 + ",data2==>" + data2);
								
								if (minTime >= data1 && minTime <= data2) {
									
									Globals.prefs.putInt("last_opt_push_index", i);
									Globals.prefs.putLong("last_opt_push_time", System.currentTimeMillis());
									
									LogUtils.log("opt push return true");
									
									return true;
								}
							}
						}
					}
				} else {
					
					LogUtils.log("opt push time ctrl");
					
					return false;
				}
			}
		}
		
		LogUtils.log("opt push return false");
		
		return false;
	}
	
	public void show(Context context) {
		
		try {
			
			// Push uses DataAdapter's plain weighted pick, not the cached interstitial and native
			// path.
			SelfAdData selfAdData = DataAdapter.getNextSelfAdData("push");
			
			if (selfAdData == null || context == null) {
				
				LogUtils.log("opt push show SelfAdData or Context is null");
				return;
			}
			
			selfAdData.adtype = "push";
			String title = selfAdData.title;
			
			String text = selfAdData.sdesc;
			
			Bitmap largeIcon = null;
			
			// A cached icon becomes the large icon; otherwise the bundled placeholder is used.
			if (ImageHelper.getInstance().isCached(selfAdData.iconurl)) {
				largeIcon = ImageHelper.getInstance().getBitmap(selfAdData.iconurl);
			} else {
				largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ew_placeholder);
			}
			
			selfAdData.res = selfAdData.icon;
			
			if (SelfConstant.hasDataAgent) {
				EventUtils.event("push", null, "show", selfAdData);
			}
			
			//添加统计监听
			Intent intent = new Intent(context, MonitorReceiver.class);
			intent.setAction("com.android.app.START_REFERRER");
			// The receiver gets the ad as JSON plus this app's package name.
			intent.putExtra("selfAdData", JsonUtils.toJson(selfAdData));
			intent.putExtra("packageName", context.getPackageName());
			// FLAG_UPDATE_CURRENT makes a matching existing pending intent take these new extras.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis() / 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			int rule = getInstance().rule;
			
			LogUtils.log("opt push rule==>" + rule);
			
			boolean sound = false;
			boolean vibrate = false;
			
			// rule 0 sounds and vibrates, 1 only sounds, 2 is silent, and 3 only vibrates; any
			// other value stays silent like 2.
			switch (rule) {
				case 0:
					
					sound = true;
					vibrate = true;
					break;
				case 1:
					
					sound = true;
					vibrate = false;
					break;
				case 2: 
					
					sound = false;
					vibrate = false;
					break;
				case 3: 
					
					sound = false;
					vibrate = true;
					break;
				default:
					break;
			}
			
			NotificationHelper notification = new NotificationHelper(context);
			notification.showNotification(pendingIntent, android.R.drawable.star_on, largeIcon, "", 
					title, text, sound, vibrate, false);	
			
			LogUtils.log("opt push show");
		} catch (Exception e) {
			
			LogUtils.logError("opt push show error", e);
		}
	}
}

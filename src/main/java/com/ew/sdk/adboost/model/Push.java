/*
 * Schedules and shows a local promotional notification from a server push config. loadPush parses
 * the JSON into the singleton's texts, image entries, alert rule and timing strings, and resets
 * the stored push counters when the config id changes. hasPush then uses those strings and the
 * persisted timestamps to decide whether a push is due now, and records it when it is. showPush
 * starts fetching an optional image, waits a delay, and then posts either an image or a text
 * notification with random text that opens the app's launcher activity. State lives in the
 * singleton fields and in the last_push_* and last_app_start_time keys of plugin storage.
 */
package com.ew.sdk.adboost.model;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.ew.sdk.adboost.SelfConstant;
import com.ew.sdk.adboost.utils.EventUtils;
import com.fineboost.core.plugin.PluginConfig;
import com.fineboost.core.plugin.PluginContext;
import com.fineboost.core.plugin.PluginHandler;
import com.fineboost.utils.ImageLoader;
import com.fineboost.utils.LogUtils;
import com.fineboost.utils.NotificationHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class Push {


    /**
     * One entry of the config's img array; getPushImageUrl picks among these entries by language
     * and returns the imgUrl of the chosen one.
     */
    class ImgInfo {
        String language;//语言
        String type;
        String resolution;//分辨率
        String imgUrl;
    }

    /**
     * One title and body pair from the info array; loadPush fills it either from language-suffixed
     * keys or from the plain title and desc keys.
     */
    public class PushInfo {
        String title;//标题
        String desc;//描述
    }

    /**
     * Absolute image URL for the pending push. It is set in showPush before the delay and read
     * again by the delayed task; because it is static, a later showPush call overwrites it for any
     * task still waiting.
     */
    static String pushImageUrl;

    /**
     * Small notification icons; each shown push picks one of the two at random.
     */
    private static final int[] notificationIcons =
            {
                    android.R.drawable.star_on,
                    android.R.drawable.ic_input_add
            };

    private static final Push instance = new Push();
    private List<PushInfo> pushInfos;
    private List<ImgInfo> imgInfos;
    private int pushId;
    /**
     * Values 0 to 3 map to vibrate and sound, vibrate only, silent, and sound only; any other
     * value is silent.
     */
    private int rule;//推送弹框模式
    /**
     * Hour window written as "start-end", e.g. "9-22", which hasPush turns into hours 9 through
     * 21.
     */
    private String localTime;//时间段
    /**
     * Comma-separated hour thresholds measured from last_app_start_time, e.g. "2,6,24"; hasPush
     * interprets them.
     */
    private String silenceTime;//沉默时间
    /**
     * Delay range in seconds written as "start-end"; getPushDelay interprets it.
     */
    private String delayTime;//推送延时时间

    private Push() {
    }

    public static Push getInstance() {
        return instance;
    }

    /**
     * Resolves the image to a full resource URL and starts its download, then waits getPushDelay()
     * seconds before showing the push. The download and the delay race, so if the image fetch is
     * slow the delayed task falls back to a text notification.
     */
    public static void showPush(final Context context) {
        Push.pushImageUrl = getInstance().getPushImageUrl();
        if (!TextUtils.isEmpty(pushImageUrl)) {
            pushImageUrl = PluginConfig.buildUrl(
                    PluginConfig.resourceBaseUrl, pushImageUrl);
            ImageLoader.getInstance().download(pushImageUrl);
        }
        PluginHandler.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = ImageLoader.getInstance().getBitmap(pushImageUrl);
                if (bitmap != null) {
                    LogUtils.debug("push action show image");
                    showImagePush(context, bitmap);
                } else {
                    LogUtils.debug("push action show");
                    showTextPush(context);
                }
            }
        }, getInstance().getPushDelay() * 1000);
    }

    /**
     * Builds the click intent, picks a random text and icon, derives the alerts from rule, and
     * shows a notification with a large picture. It returns without showing anything or logging an
     * event when the app has no launcher intent or no texts are loaded.
     */
    static void showImagePush(Context context, Bitmap bitmap) {
        Intent launcherIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        if (launcherIntent == null) {
            return;
        }
        // These extras let the launched activity tell a push click, and the time the push was
        // posted, apart from a normal launch.
        launcherIntent.putExtra("push_intent_click", true);

        launcherIntent.putExtra("push_time", System.currentTimeMillis());

        // SINGLE_TOP reuses an activity already on top of the stack instead of stacking a new one.
        launcherIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The fixed request code 100 with FLAG_UPDATE_CURRENT means every push shares one
        // PendingIntent, whose extras are replaced by the newest push. Android requires an
        // explicit mutability flag such as FLAG_IMMUTABLE from API 31.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 100, launcherIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        PushInfo pushInfo = getInstance().getRandomPushInfo();
        if (pushInfo == null) {
            LogUtils.debug("push action pushInfo is null");
            return;
        }
        int image = notificationIcons[new Random().nextInt(notificationIcons.length)];

        String title = pushInfo.title;
        String content = pushInfo.desc;

        boolean vibrate = false;
        boolean sound = false;
        boolean cancel = false;
        int rule = getInstance().rule;
        // Example: rule 1 gives vibrate=true and sound=false; rule 5 matches no case and leaves
        // both false.
        switch (rule) {
            case 0:
                vibrate = true;
                sound = true;
                break;
            case 1:
                vibrate = true;
                break;
            case 2:
                break;
            case 3:
                sound = true;
                break;
        }


        NotificationHelper liecustomNotification = new NotificationHelper(context);
        liecustomNotification.showImageNotification(resultPendingIntent, image, getAppIconBitmap(context), bitmap,
                "", title, content, vibrate, sound, cancel);

        LogUtils.debug("pushEvent:11111111 ");
        // The event is logged only after the notification call, so the early returns above record
        // no push event.
        EventUtils.eventPush(1);
    }


    /**
     * Follows the same flow as showImagePush but calls showNotification without a picture; it runs
     * when no image URL was found or the image was not downloaded by the time the delay ended.
     */
    static void showTextPush(Context context) {
        Intent launcherIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        if (launcherIntent == null) {
            return;
        }
        launcherIntent.putExtra("push_intent_click", true);

        launcherIntent.putExtra("push_time", System.currentTimeMillis());
        launcherIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 100, launcherIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        PushInfo pushInfo = getInstance().getRandomPushInfo();

        if (pushInfo == null) {
            LogUtils.debug("push action pushInfo is null");
            return;
        }

        int image = notificationIcons[new Random().nextInt(notificationIcons.length)];

        String title = pushInfo.title;
        String content = pushInfo.desc;

        boolean vibrate = false;
        boolean sound = false;
        boolean cancel = false;
        int rule = getInstance().rule;
        switch (rule) {
            case 0:
                vibrate = true;
                sound = true;
                break;
            case 1:
                vibrate = true;
                break;
            case 2:
                break;
            case 3:
                sound = true;
                break;
        }


        NotificationHelper liecustomNotification = new NotificationHelper(context);
        liecustomNotification.showNotification(resultPendingIntent, image, getAppIconBitmap(context),
                "", title, content, vibrate, sound, cancel);

        LogUtils.debug("pushEvent:11111111 ");
        EventUtils.eventPush(1);
    }

    /**
     * Returns the large icon. It uses the cached bitmap for PluginConfig.appIconUrl if there is
     * one; otherwise it takes the installed app's icon and draws it into a bitmap when it is not
     * already a BitmapDrawable.
     */
    private static Bitmap getAppIconBitmap(Context context) {
        if (!TextUtils.isEmpty(PluginConfig.appIconUrl)) {
            Bitmap logo = ImageLoader.getInstance().getBitmap(PluginConfig.appIconUrl);
            if (logo != null)
                return logo;
        }
        PackageManager pm = null;
        ApplicationInfo info = null;
        try {
            pm = context.getApplicationContext().getPackageManager();
            info = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // 忽略
        }
        Drawable icon = pm.getApplicationIcon(info);
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        // Drawables such as adaptive or color ones can report an intrinsic size of -1; clamping to
        // 1 keeps createBitmap from being given a zero or negative size.
        Bitmap iconBitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()),
                Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(iconBitmap);
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        return iconBitmap;
    }

    /**
     * Parses the push config JSON into the singleton, whichever instance this is called on. A
     * missing or empty array leaves the previously loaded list in place, and a parse error stops
     * parsing at that point while keeping the fields already written.
     */
    public void loadPush(String data) {
        String language = PluginConfig.language;
        Push push = Push.getInstance();
        try {
            JSONObject obj = new JSONObject(data);
            push.pushId = obj.optInt("id");
            // The stored id survives restarts. A stored -1 skips the reset, and a different id
            // restarts the push schedule through resetPushState before the new id is saved.
            int lastPushId = PluginContext.storage.getInt("last_push_id");
            if (lastPushId != -1) {
                if (lastPushId != push.pushId) {//如果新的pushid与原来的不一样则重置
                    resetPushState();
                }
            }
            PluginContext.storage.putInt("last_push_id", push.pushId);
            push.rule = obj.optInt("rule");
            push.localTime = obj.optString("localtime");
            push.silenceTime = obj.optString("silencetime");
            push.delayTime = obj.optString("delay");

            JSONArray jsonArray = obj.optJSONArray("info");
            JSONArray jsonArrayImg = obj.optJSONArray("img");
            if (jsonArray != null && jsonArray.length() > 0) {
                List<PushInfo> pushInfoList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    PushInfo pushInfo = new PushInfo();

                    // Localized keys are used only when both exist, e.g. title_de and desc_de for
                    // language de; otherwise the plain keys are tried, and an entry with neither
                    // pair is dropped.
                    if (jsonObject.has("title_" + language) && jsonObject.has("desc_" + language)) {
                        pushInfo.title = jsonObject.optString("title_" + language);
                        pushInfo.desc = jsonObject.optString("desc_" + language);
                        pushInfoList.add(pushInfo);
                    } else if (jsonObject.has("title") && jsonObject.has("desc")) {
                        pushInfo.title = jsonObject.optString("title");
                        pushInfo.desc = jsonObject.optString("desc");
                        pushInfoList.add(pushInfo);
                    }
                }
                push.pushInfos = pushInfoList;
            }

            if (jsonArrayImg != null && jsonArrayImg.length() > 0) {
                List<ImgInfo> imgInfoList = new ArrayList<>();
                for (int i = 0; i < jsonArrayImg.length(); i++) {
                    JSONObject jsonObject = jsonArrayImg.getJSONObject(i);
                    ImgInfo imgInfo = new ImgInfo();
                    imgInfo.imgUrl = jsonObject.optString("imgurl");
                    imgInfo.language = jsonObject.optString("language");
                    imgInfo.resolution = jsonObject.optString("resolution");
                    imgInfo.type = jsonObject.optString("type");
                    imgInfoList.add(imgInfo);
                }
                push.imgInfos = imgInfoList;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes a uniform random pick; returns null when no texts were loaded, which makes both show
     * methods return without notifying.
     */
    private PushInfo getRandomPushInfo() {
        if (pushInfos != null && pushInfos.size() > 0) {
            int index = new Random().nextInt(pushInfos.size());
            return pushInfos.get(index);
        }
        return null;
    }

    /**
     * Decides whether a push is due, and when it returns true it also records the push in storage,
     * so calling it has side effects. The checks run in this order: the global enable flag, a 3
     * minute gap since the last push, a known start time, the hour window, and then the silence
     * thresholds.
     */
    public boolean hasPush() {
        if (!SelfConstant.pushEnable) {
            LogUtils.debug("push pushEnable return false");
            return false;
        }
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(new Date());

        int pushIndex = PluginContext.storage.getInt("last_push_index", -1);
        long lastStartTime = PluginContext.storage.getLong("last_app_start_time");
        long lastPushTime = PluginContext.storage.getLong("last_push_time");

        long currentTime = System.currentTimeMillis();
        // Hours since last_app_start_time, as a fraction; e.g. 90 minutes gives 1.5.
        double minTime = (currentTime - lastStartTime) * 1.0 / (3600 * 1000);
        LogUtils.debug("push lastStartTime==>" + lastStartTime + ",currentTime==>" + currentTime + ",minTime==>" + minTime + ",localtime==>" + localTime + ",silencetime==>" + silenceTime + ",pushIndex==>" + pushIndex);
        // Rejects the push when the last one was less than 3 minutes ago, e.g. 2 minutes after a
        // push.
        if (System.currentTimeMillis() - 3 * 60 * 1000 < lastPushTime) {
            LogUtils.debug("push less than 3 minutes");
            return false;
        }

        if (lastStartTime != -1) {//判断是否是新用户
            if (!TextUtils.isEmpty(localTime)) {
                String[] localData = localTime.split("-");
                // A window such as "9-22" admits hours 9 to 21, with the end excluded; a start
                // that is not below the end, e.g. "22-6" or "9-9", admits no hour.
                if (localData.length == 2) {//如果分割的不正确直接不推送
                    int currentHours = mCalendar.get(Calendar.HOUR_OF_DAY);//当前时间
                    int data1 = Integer.parseInt(localData[0]);
                    int data2 = Integer.parseInt(localData[1]);
                    LogUtils.debug("push currentHours==>" + currentHours + ",firstLocalHours==>" + data1 + ",secondLocalHours==>" + data2);

                    if (currentHours < data1 || currentHours >= data2) {
                        LogUtils.debug("push time ctrl");
                        return false;//时间控制
                    }

                    // Each threshold except the last opens a window from its own value to the next
                    // value; the last threshold repeats. With "2,6,24": at 3 hours with stored
                    // index -1, window [2,6] matches and index 0 is saved. A later call skips
                    // index 0 and matches [6,24] at, say, 7 hours. After that, the last entry
                    // fires whenever 24 hours have passed since the previous repeat push, or since
                    // the start if no repeat push came after it.
                    String[] silenceData = silenceTime.split(",");

                    if (!TextUtils.isEmpty(silenceTime) && silenceData.length > 0) {
                        int oldPushIndex = PluginContext.storage.getInt("last_push_index", -1);//旧索引
                        for (int i = 0; i < silenceData.length; i++) {
                            if (i == silenceData.length - 1) {//最后一个推送一直重复推
                                long pushTime = PluginContext.storage.getLong("last_second_push_time");
                                // Only a repeat push made after the current start time moves the
                                // reference point; the reset value -1 keeps the measure relative
                                // to the start.
                                if (pushTime > 0 && pushTime > lastStartTime) {
                                    minTime = (currentTime - pushTime) * 1.0 / (3600 * 1000);
                                }
                                int data = Integer.parseInt(silenceData[i]);
                                LogUtils.debug("push pushTime==>" + pushTime + ",minTime==>" + minTime + ",data1==>" + data);
                                if (minTime >= data) {
                                    PluginContext.storage.putInt("last_push_index", i);
                                    PluginContext.storage.putLong("last_push_time", System.currentTimeMillis());
                                    PluginContext.storage.putLong("last_second_push_time", System.currentTimeMillis());
                                    LogUtils.debug("push return true");
                                    return true;
                                }
                            } else {
                                // Windows at or before the saved index are skipped, so each window
                                // fires at most once per start time; a window whose hours pass
                                // without a push does not fire afterwards.
                                if (i > oldPushIndex) {
                                    int silenceStart = Integer.parseInt(silenceData[i]);
                                    int silenceEnd = Integer.parseInt(silenceData[i + 1]);
                                    LogUtils.debug("push minTime==>" + minTime + ",data1==>" + silenceStart + ",data2==>" + silenceEnd);
                                    // Both bounds are inclusive, so at exactly 6 hours with
                                    // "2,6,24" the first window matches.
                                    if (minTime >= silenceStart && minTime <= silenceEnd) {
                                        PluginContext.storage.putInt("last_push_index", i);
                                        PluginContext.storage.putLong("last_push_time", System.currentTimeMillis());
                                        LogUtils.debug("push return true");
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                LogUtils.debug("push localtime is null");
            }

        } else {
            LogUtils.debug("push lastStartTime is null");
        }

        return false;
    }

    /**
     * Restarts the schedule: hours are measured from now, every window becomes eligible again, and
     * the 3 minute gap and the repeat timer are cleared.
     */
    private void resetPushState() {
        PluginContext.storage.putLong("last_app_start_time", System.currentTimeMillis());
        PluginContext.storage.putInt("last_push_index", -1);
        PluginContext.storage.putLong("last_push_time", -1L);
        PluginContext.storage.putLong("last_second_push_time", -1L);
    }


    //获得推送延时
    private int getPushDelay() {
        // Example: "10-20" gives start 10 plus nextInt(10), so 10 to 19 seconds with the end
        // excluded; "5-5" gives exactly 5. A missing, malformed, reversed or negative-start range
        // uses 15 to 19 seconds instead.
        if (!TextUtils.isEmpty(delayTime)) {
            String[] delayData = delayTime.split("-");
            if (delayData.length == 2) {
                int start = Integer.parseInt(delayData[0]);
                int end = Integer.parseInt(delayData[1]);
                int delay = end - start;
                if (start >= 0 && delay >= 0)
                    return start + (delay > 0 ? new Random().nextInt(delay) : 0);
            }

        }
        return 15 + new Random().nextInt(5);
    }


    /**
     * Collects the imgUrl of entries whose language equals PluginConfig.language, falling back to
     * entries marked "en" when none match or the language is empty. Returns a random one of those
     * URLs, or null if there are none.
     */
    private String getPushImageUrl() {
        if (imgInfos==null)
            return null;
        List<String> list = new ArrayList<>();
        for (ImgInfo info : imgInfos) {
            if(!TextUtils.isEmpty(PluginConfig.language)){
               if(PluginConfig.language.equals(info.language)){
                   list.add(info.imgUrl);
                }
            }
        }
        if (list.size() == 0) {
            for (ImgInfo info : imgInfos) {
                if ("en".equals(info.language))
                    list.add(info.imgUrl);
            }
        }

        if (list.size() > 0) {
            int index = new Random().nextInt(list.size());
            return list.get(index);
        }

        return null;
    }


}

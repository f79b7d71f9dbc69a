/*
 * Posts local status-bar notifications through one process-wide instance. The constructor picks a
 * builder once by API level: on 26 and above it registers channel 1 and keeps a framework
 * Notification.Builder for it, below that a NotificationCompat.Builder with maximum priority. Each
 * send method fills that single builder and posts it with NotificationManager.notify under the
 * caller's id, so a later call with the same id updates the earlier notification. Because the
 * builder is reused, values one call sets and another does not reset, such as the content intent
 * or the progress bar, stay on it for the calls that follow.
 */
package com.zaldelia.utils.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class LocalNotificationManager {
    /**
     * Set only below API 26; stays null otherwise.
     */
    private NotificationCompat.Builder mLowOBuilder;

    /**
     * Set only on API 26 and above; every method that uses it checks the same version first.
     */
    private Notification.Builder mThanOBuilder;
    private NotificationManager mManager;
    private static LocalNotificationManager instance;
    private static final String NOTIFICATION_CHANNEL = "1";
    private static final String NOTIFICATION_CHANNEL_NAME = "channe_notfication";

    /**
     * The API 26 threshold here equals Build.VERSION_CODES.O checked in the send methods, so each
     * send path finds its builder initialized.
     */
    private LocalNotificationManager(Context context) {
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT>=26){
            createThanOBuilder(context);
        }else{
            createLowOBuilder(context);
        }
    }

    private void createLowOBuilder(Context context) {
        mLowOBuilder=new NotificationCompat.Builder(context);
        mLowOBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
    }

    @TargetApi(26)
    private void createThanOBuilder(Context context) {
        // Creating a channel whose id already exists does not reset the settings the user changed,
        // so running this on every process start is harmless.
        NotificationChannel channel=new NotificationChannel(NOTIFICATION_CHANNEL,NOTIFICATION_CHANNEL_NAME,NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableLights(true);
        channel.setLightColor(Color.GREEN);
        channel.setShowBadge(true);
        mManager.createNotificationChannel(channel);
        mThanOBuilder=new Notification.Builder(context,NOTIFICATION_CHANNEL);
    }

    /**
     * Only the first caller's application context is kept; context arguments of later calls are
     * ignored.
     */
    public static LocalNotificationManager getInstance(Context context) {
        synchronized (LocalNotificationManager.class) {
            // The null check sits inside the class lock so concurrent first calls still create a
            // single instance.
            if (instance == null) {
                instance = new LocalNotificationManager(context.getApplicationContext());
            }
        }
        return instance;
    }

    private void sendSDK_Low_O_Notification(Context context, String title, int smallIcon, int id, String defShowMsg) {
        // The large icon is decoded from the same resource id as the small icon.
        mLowOBuilder.setWhen(System.currentTimeMillis())//设置通知时间
                .setSmallIcon(smallIcon)//设置小图标
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), smallIcon))//设置大图标
                .setTicker(defShowMsg)//设置状态栏的通知文字提示
                .setOngoing(false)
                .setAutoCancel(true)
                .setContentText(defShowMsg)
                .setContentTitle(title);
        mLowOBuilder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        mManager.notify(id, mLowOBuilder.build());
    }

    @TargetApi(26)
    private void sendSDK_Than_O_Notification(Context context, String title, int smallIcon, int id, String defShowMsg) {
        mThanOBuilder.setWhen(System.currentTimeMillis())//设置通知时间
                .setSmallIcon(smallIcon)//设置小图标
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), smallIcon))//设置大图标
                .setTicker(defShowMsg)//设置状态栏的通知文字提示
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setOngoing(false)
                .setAutoCancel(true)
                .setContentText(defShowMsg)
                .setContentTitle(title);
        mManager.notify(id, mThanOBuilder.build());
    }

    public void cancel(int notifId) {
        mManager.cancel(notifId);
    }

    public void cancelAll() {
        mManager.cancelAll();
    }


    /**
     * Posts a dismissible notification that clears on tap; reusing an id replaces the notification
     * shown under it.
     */
    public void sendNotification(Context context, String title, int smallIcon, int id, String defShowMsg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sendSDK_Than_O_Notification(context, title, smallIcon, id, defShowMsg);
        } else {
            sendSDK_Low_O_Notification(context, title, smallIcon, id, defShowMsg);
        }

    }

    /**
     * Progress is shown against a maximum of 100, so 0 to 100 is the expected range. Example with
     * defShowMsg Downloading and progress 40: the ticker reads Downloading 40%; on API 26 and
     * above the content text reads the same, while below it the text stays Downloading and 40%
     * goes into the content info. The notification is ongoing and not auto-cancelled, so a later
     * plain send or cancel with the same id is needed to remove it.
     */
    public void sendProgressNotification(Context context, String title, int smallIcon, int id, int progress, String defShowMsg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mThanOBuilder.setWhen(System.currentTimeMillis())//设置通知时间
                    .setSmallIcon(smallIcon)//设置小图标
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), smallIcon))//设置大图标
                    .setTicker(defShowMsg+progress+"%")//设置状态栏的通知文字提示
                    .setProgress(100,progress,false)
                    .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setContentText(defShowMsg+progress+"%")
                    .setContentTitle(title);
            mManager.notify(id, mThanOBuilder.build());
        } else {
            mLowOBuilder.setWhen(System.currentTimeMillis())//设置通知时间
                    .setSmallIcon(smallIcon)//设置小图标
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), smallIcon))//设置大图标
                    .setTicker(defShowMsg+progress+"%")//设置状态栏的通知文字提示
                    .setProgress(100,progress,false)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setContentText(defShowMsg)
                    .setContentTitle(title)
                    .setContentInfo(progress+"%");
            mLowOBuilder.setCategory(NotificationCompat.CATEGORY_PROGRESS);
            mManager.notify(id, mLowOBuilder.build());
        }
    }


    /**
     * Same as the other sendNotification, but tapping the notification fires the given
     * PendingIntent.
     */
    public void sendNotification(Context context, String title, int smallIcon, int id, String defShowMsg, PendingIntent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sendSDK_Than_O_Notification(context, title, smallIcon, id, defShowMsg, intent);
        } else {
            sendSDK_Low_O_Notification(context, title, smallIcon, id, defShowMsg, intent);
        }
    }

    /**
     * The intent is set on the shared builder before delegating, so it also stays attached to
     * later notifications built without one.
     */
    private void sendSDK_Low_O_Notification(Context context, String title, int smallIcon, int id, String defShowMsg, PendingIntent intent) {
        mLowOBuilder.setContentIntent(intent);
        sendSDK_Low_O_Notification(context,title,smallIcon,id,defShowMsg);
    }

    @TargetApi(21)
    private void sendSDK_Than_O_Notification(Context context, String title, int smallIcon, int id, String defShowMsg, PendingIntent intent) {
        mThanOBuilder.setContentIntent(intent);
        sendSDK_Than_O_Notification(context,title,smallIcon,id,defShowMsg);
    }

}

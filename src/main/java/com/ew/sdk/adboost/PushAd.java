/*
 * Decides which push messages to display and when to refresh push data. showPush always tries the
 * regular push. When online it may also show an optional push. It also reinitializes Campaign and
 * reloads push data from the cached app config on TaskExecutor when the stored update time is old
 * enough or config is not loaded. Offline calls only try the regular push.
 */
package com.ew.sdk.adboost;

import android.content.Context;
import android.text.TextUtils;

import com.ew.sdk.adboost.model.Campaign;
import com.ew.sdk.adboost.model.OptionPush;
import com.ew.sdk.adboost.model.Push;
import com.fineboost.core.plugin.SdkConfig;
import com.fineboost.core.plugin.SdkContext;
import com.fineboost.core.plugin.Task;
import com.fineboost.core.plugin.TaskExecutor;
import com.fineboost.utils.DeviceUtils;
import com.fineboost.utils.LogUtils;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class PushAd {
    private PushAd() {
    }

    public static PushAd getInstance() {
        return PushAd.SingletonHolder.instance;
    }

    public void showOptPush(Context context) {
        OptionPush.getInstance().show(context);
    }

    public void showPush(Context context) {
        if (DeviceUtils.isNetworkAvailable(SdkContext.context)) {
            // Seconds since the last data update. The stored value is compared against
            // currentTimeMillis / 1000, so it is expected in seconds; a value stored 3600 s ago
            // gives 3600.
            long updateTimeDiff = (System.currentTimeMillis() / 1000) - SdkContext.store.getLong("update_data_time");
            LogUtils.debug("update time diff = " + updateTimeDiff);
            LogUtils.debug("update push time = " + SdkConfig.pushUpdateInterval);

            boolean isShow = pushAction(context);
            // The optional push is skipped only when the mutex is on and a regular push was just
            // shown.
            if (!OptionPush.getInstance().hasMutex() || !isShow) {
                if (OptionPush.getInstance().hasOptPush()) {
                    OptionPush.getInstance().show(context);
                }
            }

            // Checked after the show decisions, so this call displays data already present and any
            // refresh serves later calls.
            if (updateTimeDiff >= SdkConfig.pushUpdateInterval || !SdkConfig.configLoaded) {
                TaskExecutor.execute(new Task() {
                    @Override
                    public void onCall() {
                        try {
                            String update_data = SdkContext.store.getString("last_app_cfg");
                            // With nothing cached there is nothing to refresh, and Campaign is not
                            // reinitialized either.
                            if (TextUtils.isEmpty(update_data)) {
                                return;
                            }
                            JSONObject cfg = new JSONObject(update_data);

                            Campaign.initFromJson();

                            JSONObject conf = cfg.optJSONObject("cfg");
                            if (conf != null) {
                                Push.getInstance().loadPush(conf.optString("push"));
                            }
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                });
            }
        } else {
            pushAction(context);
        }

    }

    /**
     * Returns whether a regular push was available; showPush uses this for the mutex rule.
     */
    private boolean pushAction(Context context) {
        boolean isShow = Push.getInstance().hasPush();
        if (isShow) {
            Push.showPush(context);
        }
        return isShow;
    }

    private static class SingletonHolder {
        private static final PushAd instance = new PushAd();
    }
}

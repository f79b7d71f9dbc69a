/*
 * Tracks completion of the task attached to a self ad. An "install" task completes when pkgname is
 * installed within 30 days (2,592,000 seconds) of taskStartTime, and a "follow" task completes
 * once duration seconds have passed. The install event is sent at most once per object through the
 * event flag, whether it comes from checkEvent or from hasTaskResult.
 */
package com.ew.sdk.adboost.model;

import com.ew.sdk.adboost.utils.EventUtils;
import com.fineboost.core.plugin.PluginConfig;
import com.fineboost.core.plugin.PluginContext;
import com.fineboost.utils.AppUtils;
import com.fineboost.utils.LogUtils;

import java.io.Serializable;

public class TaskData extends SelfAdData implements Serializable {

    /**
     * Set once the task completes; after that, hasTaskResult always returns false.
     */
    public boolean result;

    public boolean event=false;

    public String adtype;

    /**
     * Sends the install event without marking the task as completed, so hasTaskResult can still
     * report completion afterwards.
     */
    public void checkEvent() {
        if ("install".equals(tasktype)) {
            long currentTme = System.currentTimeMillis() / 1000;
            if (currentTme - taskStartTime <= 60 * 60 * 24 * 30) {
                if (AppUtils.isInstalled(PluginContext.context, pkgname)
                        || PluginConfig.installedPackages.contains(pkgname)) {
                    try {
                        LogUtils.logAd("adboost", adtype, page, "install==>" + pkgname);
                        if (!event) {
                            EventUtils.event(adtype, page, "install", this);
                            event = true;
                        }
                    } catch (Exception e1) {
                        LogUtils.error(e1);
                    }

                }
            }
        }
    }

    /**
     * Returns true only on the call that detects completion. Example: a follow task with duration
     * 60 started at second 1000 returns true at second 1060 and false on every later call.
     */
    public boolean hasTaskResult() {
        if (result)
            return false;
        long currentTme = System.currentTimeMillis() / 1000;
        if ("follow".equals(tasktype)) {
            if (currentTme - taskStartTime >= duration) {
                result = true;
                return true;
            }
        } else if ("install".equals(tasktype)) {
            if (currentTme - taskStartTime <= 60 * 60 * 24 * 30) {
                if (AppUtils.isInstalled(
                        PluginContext.context, pkgname)
                        || PluginConfig.installedPackages.contains(
                        pkgname)) {
                    try {
                        LogUtils.logAd("adboost", adtype, page, "install==>" + pkgname);
                        if (!event) {
                            EventUtils.event(adtype, page, "install", this);
                            event = true;
                        }
                        result = true;
                        return true;
                    } catch (Exception e1) {
                        LogUtils.error(e1);
                    }

                }
            }
        }
        return result;
    }


}

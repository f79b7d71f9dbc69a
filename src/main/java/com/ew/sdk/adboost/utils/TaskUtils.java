/*
 * Keeps a static list of clicked ad tasks and mirrors it to preferences under "taskAdDatas".
 * initTaskData reloads the list from storage, and addTaskData appends a new task unless a matching
 * one exists. checkEvent lets each unfinished task check itself, and checkTask adds up coins for
 * finished offer tasks and pays them through a reward listener. filterTaskData reports whether an
 * ad matches a task whose result is already true. Each method that may change tasks rewrites the
 * whole list to storage afterwards.
 */
package com.ew.sdk.adboost.utils;

import android.text.TextUtils;

import com.ew.sdk.adboost.SelfAgent;
import com.ew.sdk.adboost.SelfConstant;
import com.ew.sdk.adboost.model.SelfAdData;
import com.ew.sdk.adboost.model.TaskData;
import com.fineboost.core.plugin.PluginContext;
import com.fineboost.core.plugin.RewardListener;
import com.fineboost.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;

public final class TaskUtils {
    /**
     * Shared by all methods and saved as one object, so every save writes every task.
     */
    private final static ArrayList<TaskData> taskDatas = new ArrayList<>();

    public static void initTaskData() {
        try {
            // Cleared first so that repeated calls don't duplicate entries; if loading fails, the
            // list stays empty.
            taskDatas.clear();
            ArrayList list = (ArrayList) PluginContext.preferences.getObject("taskAdDatas");
            if (list != null) {
                taskDatas.addAll(list);
            }
        } catch (Exception e) {
            LogUtils.error("init task data error", e);
        }
    }

    public static void addTaskData(SelfAdData adData, String adtype) {
        boolean isadd = true;
        // Follow tasks match on the same feature plus the same socialid or pageid, and install
        // tasks match on pkgname. An empty id never matches, so such ads are always added.
        for (TaskData taskData : taskDatas) {
            if ("follow".equals(taskData.tasktype) && "follow".equals(adData.tasktype)) {
                if (!TextUtils.isEmpty(adData.socialid) && !TextUtils.isEmpty(adData.feature)
                        && adData.socialid.equals(taskData.socialid) && adData.feature.equals(taskData.feature)) {
                    isadd = false;
                    break;
                } else if (!TextUtils.isEmpty(adData.pageid) && !TextUtils.isEmpty(adData.feature)
                        && adData.pageid.equals(taskData.pageid) && adData.feature.equals(taskData.feature)) {
                    isadd = false;
                    break;
                }
            } else if ("install".equals(taskData.tasktype) && "install".equals(adData.tasktype)) {
                if (!TextUtils.isEmpty(adData.pkgname) && adData.pkgname.equals(taskData.pkgname)) {
                    isadd = false;
                    break;
                }
            }
        }
        if (isadd) {
            TaskData taskData = new TaskData();
            if (adData != null) {
                taskData.tasktype = adData.tasktype;
                taskData.pkgname = adData.pkgname;
                taskData.feature = adData.feature;
                taskData.socialid = adData.socialid;
                taskData.pageid = adData.pageid;
                taskData.page = adData.page;
                taskData.duration = adData.duration;
                taskData.coins = adData.coins;
                taskData.res = adData.res;
                taskData.ad_pubid = adData.ad_pubid;
            }
            taskData.adtype = adtype;
            // Start time is kept in seconds, like the click times in ActionUtils.
            taskData.taskStartTime = System.currentTimeMillis() / 1000;
            taskDatas.add(taskData);
            PluginContext.preferences.putObject("taskAdDatas", taskDatas);
        }
    }

    public static void checkEvent() {
        // Only tasks whose result is still false are checked; whatever TaskData.checkEvent changes
        // is then saved.
        for (TaskData taskData : taskDatas) {
            if (taskData != null && !taskData.result) {
                taskData.checkEvent();
            }
        }

        try {
            PluginContext.preferences.putObject("taskAdDatas", taskDatas);
        } catch (Exception e) {
            LogUtils.error("checkEvent error", e);
        }
    }

    public static void checkTask(RewardListener activeListener) {
        try {
            Iterator<TaskData> iterator = taskDatas.iterator();
            int i = 0;
            int totalcoins = 0;
            while (iterator.hasNext()) {
                TaskData next = iterator.next();
                // Counts only unfinished tasks that report a result and were clicked as "offer".
                // For example, two such tasks worth 10 coins each with an exchange of 2 give a
                // total of 40.
                if (!next.result && next.hasTaskResult() && "offer".equals(next.adtype)) {
                    i++;
                    LogUtils.debug("taskAdDatas of " + i + " coins = " + (next.coins * SelfConstant.exchange));
                    totalcoins += next.coins * SelfConstant.exchange;
                }
            }
            LogUtils.debug("taskAdDatas Constant.exchange=" + SelfConstant.exchange);
            LogUtils.debug("taskAdDatas totalCoins=" + totalcoins);
            if (totalcoins > 0) {
                // A listener passed in takes precedence over SelfAgent.activeListener; with a
                // total of 0, neither is called.
                if (activeListener != null) {
                    activeListener.onReward(PluginContext.appContext, totalcoins);
                } else if (SelfAgent.activeListener != null) {
                    SelfAgent.activeListener.onReward(PluginContext.appContext, totalcoins);
                }
            }
            PluginContext.preferences.putObject("taskAdDatas", taskDatas);
        } catch (Exception e) {
            LogUtils.printException(e);
        }
    }

    /**
     * Uses the same matching rules as addTaskData, but only against tasks whose result is true.
     * Null input, no match or an exception all give false.
     */
    public static boolean filterTaskData(SelfAdData adData) {
        if (adData == null) return false;
        try {
            for (TaskData taskData : taskDatas) {
                if (taskData != null && taskData.result) {
                    if ("follow".equals(taskData.tasktype) && "follow".equals(adData.tasktype)) {
                        if (!TextUtils.isEmpty(adData.socialid) && !TextUtils.isEmpty(adData.feature)
                                && adData.socialid.equals(taskData.socialid) && adData.feature.equals(taskData.feature)) {
                            return true;
                        } else if (!TextUtils.isEmpty(adData.pageid) && !TextUtils.isEmpty(adData.feature)
                                && adData.pageid.equals(taskData.pageid) && adData.feature.equals(taskData.feature)) {
                            return true;
                        }
                    } else if ("install".equals(taskData.tasktype) && "install".equals(adData.tasktype)) {
                        if (!TextUtils.isEmpty(adData.pkgname) && adData.pkgname.equals(taskData.pkgname)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.printException(e);
        }
        return false;
    }
}

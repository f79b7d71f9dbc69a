/*
 * Turns a self-promoted ad record into an Android intent and launches it. gotoAction first records
 * the click as a task through TaskUtils, then asks getIntent for an intent and starts it; if
 * anything in that path throws, it retries with the ad's web URL. getIntent picks the intent from
 * the task type: install ads go by their action (store app, browser, in-app webview, or an SDK
 * screen), and follow ads go through followIntent. When no intent results, getIntent falls back to
 * the web URL. URLs on every path pass through buildActionUrl, which adds Play Store referrer
 * parameters and fills placeholders.
 */
package com.ew.sdk.adboost.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ew.sdk.adboost.AdActivity;
import com.ew.sdk.adboost.SelfAgent;
import com.ew.sdk.adboost.model.DataAdapter;
import com.ew.sdk.adboost.model.SelfAdData;
import com.fineboost.core.plugin.AppInfo;
import com.fineboost.core.plugin.PluginConfig;
import com.fineboost.core.plugin.PluginContext;
import com.fineboost.utils.AppUtils;
import com.fineboost.utils.DeviceUtils;
import com.fineboost.utils.LogUtils;

public final class ActionUtils {

    /**
     * Takes the next ad for this position from DataAdapter and opens it with the type
     * "interstitial"; does nothing when no ad is returned.
     */
    public static void gotoAction(String pos) {
        SelfAdData adData = DataAdapter.getNextSelfAdData(pos);
        if (adData != null) gotoAction(PluginContext.appContext, adData, "interstitial");
    }

    // Appends Play Store referrer info and fills in the URL placeholders
    private static String buildActionUrl(String url, SelfAdData adData, String adtype) {
        // A null or empty URL skips all rewriting and is logged and returned as given.
        if (!TextUtils.isEmpty(url)) {
            try {
                if (url.contains("play.google.com")) {
                    // The referrer is added only once, so a URL that already carries
                    // referrer=utm_source keeps its own.
                    if (!url.contains("referrer=utm_source")) {
                        url += ("&referrer=utm_source%3D" + PluginContext.appContext.getPackageName() + "%26utm_content%3D" + adtype + "%26utm_campaign%3D" + DeviceUtils.getCampaign());
                    }
                }

                // If adData.pkgname is null, replace throws, the catch swallows it, and the URL is
                // returned with only the steps done before that point.
                url = url.replace("$PKGNAME", adData.pkgname);
                url = url.replace("$HostPKGNAME", PluginContext.appContext.getPackageName());
                url = url.replace("$AdType", adtype);
                // $ACCOUNT gets the same value as $AdType; followIntent passes the page or social
                // id in that argument, so both placeholders become that id there.
                url = url.replace("$ACCOUNT", adtype);
            } catch (Exception ignored) {
            }
        }
        LogUtils.debug("market url==>" + url);
        return url;
    }

    /**
     * Prefers the store app named by market.main if it is installed, otherwise the first installed
     * app from market.other in list order. Returns null when there is no market info or none of
     * these apps is installed, which lets getIntent fall back to the web URL.
     */
    private static Intent marketIntent(SelfAdData adData) {
        AppInfo avaidInfo = null;
        Intent intent = null;
        if (adData.market != null) {
            if (adData.market.main != null) {
                avaidInfo = PluginConfig.appInfos.get(adData.market.main);
                if (avaidInfo != null) {
                    if (!AppUtils.isInstalled(PluginContext.appContext, avaidInfo.packageName)) avaidInfo = null;
                }
            }
            if (avaidInfo == null && adData.market.other != null) {
                for (String otherpkg : adData.market.other) {
                    AppInfo otherInfo = PluginConfig.appInfos.get(otherpkg);
                    if (otherInfo != null) {
                        if (AppUtils.isInstalled(PluginContext.appContext, otherInfo.packageName)) {
                            avaidInfo = otherInfo;
                            break;
                        }
                    }
                }
            }
            if (avaidInfo != null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildActionUrl(avaidInfo.appUrl, adData, adData.adtype)));
                // Pins the intent to the chosen store app so the URL opens there and not in a
                // chooser.
                intent.setPackage(avaidInfo.packageName);
            }
        }
        return intent;
    }

    private static Intent followIntent(SelfAdData adData) {
        String feature = adData.feature;
        String socialid = adData.socialid;
        String pageid = adData.pageid;
        AppInfo avaidInfo = PluginConfig.appInfos.get(feature);
        Intent intent = null;
        if (avaidInfo != null) {
            try {
                String followurl = "";
                if ("facebook".equals(feature) && AppUtils.isInstalled(PluginContext.appContext, avaidInfo.packageName)) {
                    if (!TextUtils.isEmpty(pageid)) {
                        followurl = "fb://page/" + pageid;
                    } else if (!TextUtils.isEmpty(socialid)) {
                        followurl = "fb://profile/" + socialid;
                    }
                } else if (!AppUtils.isInstalled(PluginContext.appContext, avaidInfo.packageName)) {
                    followurl = avaidInfo.webUrl;
                } else followurl = avaidInfo.appUrl;
                if (!TextUtils.isEmpty(followurl)) {
                    // Even with a URL, no intent is built unless there is an id to pass: pageid
                    // for Facebook, else socialid. For example, Twitter with an empty socialid
                    // gives null.
                    if ("facebook".equals(feature) && !TextUtils.isEmpty(pageid)) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildActionUrl(followurl, adData, pageid)));
                    } else if (!TextUtils.isEmpty(socialid)) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildActionUrl(followurl, adData, socialid)));
                    }
                }
            } catch (Exception e) {
                LogUtils.printException(e);
            }
        }
        // The click time in seconds is stored per feature whether or not an intent was built.
        if (!TextUtils.isEmpty(feature))
            PluginContext.preferences.putLong("last_click_time_" + feature, System.currentTimeMillis() / 1000);
        return intent;
    }

    /**
     * The task is recorded before the intent is resolved, so the click is tracked even when
     * nothing can be launched.
     */
    public static void gotoAction(final Context context, final SelfAdData adData, String adtype) {
        try {
            TaskUtils.addTaskData(adData, adtype);
            Intent intent = getIntent(context, adData);
            if (intent != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // Any exception above, including one thrown by startActivity or addTaskData, leads
            // here and retries with the ad's web URL in a new task.
            try {
                if (!TextUtils.isEmpty(adData.weburl)) {
                    Intent webActionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildActionUrl(adData.weburl, adData, adData.adtype)));
                    webActionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(webActionIntent);
                }
            } catch (Exception e1) {
                // The logged exception is the first failure, not the one from the fallback.
                LogUtils.error("gotoAction error ", e);
            }
        }
    }

    /**
     * For "more" and "offer" the SDK screen is opened directly and null is returned, which skips
     * the web fallback. An unmatched action leaves the intent null, and the web fallback below
     * then applies.
     */
    public static Intent getIntent(final Context context, final SelfAdData adData) {
        Intent intent = null;
        if (adData == null) return null;
        if ("install".equals(adData.tasktype)) {
            switch (adData.action) {
                case "market":
                    intent = marketIntent(adData);
                    break;
                case "browse":
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildActionUrl(adData.weburl, adData, adData.adtype)));
                    break;
                case "webview":
                    intent = new Intent(context, AdActivity.class);
                    intent.putExtra("view_type", 5);
                    // The URL is passed as a Uri extra for AdActivity to load.
                    intent.putExtra("url", Uri.parse(buildActionUrl(adData.weburl, adData, adData.adtype)));
                    break;
                case "more":
                    SelfAgent.showMore();
                    return null;
                case "offer":
                    SelfAgent.showOffer(0);
                    return null;
            }
        } else if ("follow".equals(adData.tasktype)) {
            intent = followIntent(adData);
        }
        if (intent == null && !TextUtils.isEmpty(adData.weburl)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildActionUrl(adData.weburl, adData, adData.adtype)));
        }

        if (intent != null) {
            // Callers may pass the application context, as gotoAction(pos) does, and starting an
            // activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}

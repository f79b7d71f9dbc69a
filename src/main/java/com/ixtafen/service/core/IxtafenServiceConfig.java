/*
 * Lets only one rules download run at a time, through the loaded and loading flags, both guarded
 * by the lock on the pending list. init, or the first getParam, starts loadRules on SdkThreadPool,
 * and any request arriving meanwhile is queued as a name and callback pair. When loadRules ends,
 * it records the outcome and empties the queue under the lock, then answers the queued callbacks
 * outside it on the pool thread.
 */
package com.ixtafen.service.core;

import android.content.Context;

import com.ixtafen.lib.core.IxtafenCore;
import com.ixtafen.lib.core.tools.SdkThreadPool;
import com.ixtafen.lib.log.IxtafenLog;
import com.ixtafen.service.core.info.ValueInfo;
import com.zaldelia.utils.HostOverride;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The online parameters of the service. The rules file of this app is fetched from the service
 * host, RuleConfig chooses each parameter's value from it, and getParam answers once the rules are
 * in: with the chosen value, or null when the rules could not be had (the next call fetches again).
 */
public final class IxtafenServiceConfig {
    /**
     * The app id fills the %s, and the result passes through HostOverride.apply before it is
     * opened.
     */
    private static final String RULES_URL = "https://service-config.example/v1/apps/%s/rules.json";
    /**
     * Cached files older than this (ms) are fetched again.
     */
    private static final long CACHE_TIME = 128 * 60 * 60 * 1000L;

    public interface Callback {
        void onCallback(ValueInfo valueInfo);
    }

    /**
     * Each entry is {name, callback}. The list doubles as the lock for reading and writing loaded
     * and loading.
     */
    private static final List<Object[]> pending = new ArrayList<>();
    private static boolean debug;
    private static boolean test;
    private static boolean loaded;
    private static boolean loading;

    private IxtafenServiceConfig() {
    }

    public static void init(Context context) {
        FileDownloader.init(context.getApplicationContext());
        synchronized (pending) {
            // A call made while loading, or after a successful load, starts nothing; after a
            // failed load loaded is false again, so the next init fetches anew.
            if (loaded || loading) {
                return;
            }
            loading = true;
        }
        SdkThreadPool.run(IxtafenServiceConfig::loadRules);
    }

    public static void getParam(String name, Callback callback) {
        boolean ready;
        synchronized (pending) {
            ready = loaded;
            if (!ready) {
                // The entry is queued before loading is checked, so a load that is already running
                // answers this callback too.
                pending.add(new Object[]{name, callback});
                if (loading) {
                    return;
                }
                loading = true;
            }
        }
        if (ready) {
            callback.onCallback(RuleConfig.getParameter(name));
        } else {
            // loading was set under the lock, so only this caller starts the fetch.
            SdkThreadPool.run(IxtafenServiceConfig::loadRules);
        }
    }

    private static void loadRules() {
        boolean success = false;
        String url = HostOverride.apply(String.format(RULES_URL, IxtafenCore.getIxtafenAppId()));
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading get 8 s each; a timeout throws, is logged, and leaves success
            // false.
            conn.setConnectTimeout(8 * 1000);
            conn.setReadTimeout(8 * 1000);
            // Any status other than 200 also leaves success false, so every queued caller gets
            // null.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                try (InputStream in = conn.getInputStream()) {
                    String text = FileUtil.Reader.readToText(in);
                    if (text != null) {
                        RuleConfig.load(new JSONObject(text), test);
                        success = true;
                    }
                }
            }
            conn.disconnect();
        } catch (Exception e) {
            IxtafenLog.logLibError("IxtafenService", "rules: " + url, e);
        }
        List<Object[]> callbacks;
        synchronized (pending) {
            loaded = success;
            loading = false;
            // The queue is copied and cleared under the lock and the callbacks run after it, so a
            // callback may call getParam again without blocking.
            callbacks = new ArrayList<>(pending);
            pending.clear();
        }
        for (Object[] entry : callbacks) {
            ((Callback) entry[1]).onCallback(success ? RuleConfig.getParameter((String) entry[0]) : null);
        }
    }

    /**
     * A missing file has lastModified 0 and so always counts as stale. Example: a file written 129
     * hours ago is 464,400,000 ms old, which exceeds 460,800,000 ms (128 hours), so it is fetched
     * again.
     */
    public static boolean isCacheInvalid(String url, File file) {
        return System.currentTimeMillis() - file.lastModified() > CACHE_TIME;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        IxtafenServiceConfig.debug = debug;
    }

    /**
     * test is read only when loadRules runs, so it must be set before the fetch to reach
     * RuleConfig.
     */
    public static void setTest(boolean test) {
        IxtafenServiceConfig.test = test;
    }
}

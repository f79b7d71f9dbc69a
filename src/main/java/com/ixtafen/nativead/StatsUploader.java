/*
 * Counts ad impressions and clicks per app in memory and posts them to a stats endpoint as a
 * single JSON report. The show and click callbacks increment concurrent maps. uploadStats
 * snapshots and clears both maps, then sends the snapshot. On a non-200 response or any exception,
 * it merges the snapshot back so those counts join the next attempt. An atomic flag makes a call
 * return early while an upload is in progress. The network I/O blocks the calling thread.
 */
package com.ixtafen.nativead;

import android.content.Context;

import com.zaldelia.utils.HostOverride;

import java.io.BufferedOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

class StatsUploader implements AdImageView.AdEventCallback {

    private String packageName;
    /**
     * Maps each Configs.App to its Integer count since the last upload.
     */
    private Map impressions = new ConcurrentHashMap<>();
    private Map clicks = new ConcurrentHashMap<>();
    private AtomicBoolean uploading = new AtomicBoolean();

    public StatsUploader(Context context) {
        packageName = context.getPackageName();
    }

    /**
     * Adds every count in fail onto target, starting from 0 where target has no entry, e.g. target
     * 2 plus fail 3 gives 5. Events recorded during a failed upload are therefore kept together
     * with the restored ones.
     */
    private void mergeCounts(Map target, Map fail) {
        Set set = fail.keySet();
        for (Iterator iterator = set.iterator(); iterator.hasNext(); ) {
            Configs.App key = (Configs.App) iterator.next();
            int sum = target.containsKey(key) ?
                    ((int) target.get(key)) : 0;
            target.put(key, (int) fail.get(key) + sum);
        }
    }

    @Override
    public void onShow(Configs.App app) {
        Integer current = (Integer) impressions.get(app);
        int count = current != null ? current + 1 : 1;
        impressions.put(app, count);
    }

    @Override
    public void onClick(Configs.App app) {
        Integer current = (Integer) clicks.get(app);
        int count = current != null ? current + 1 : 1;
        clicks.put(app, count);
    }

    public void uploadStats() {
        // Nothing is sent while there are no impressions, even if clicks exist; those clicks wait
        // for a later call.
        if (impressions.isEmpty()) return;
        if (uploading.get()) return;

        uploading.set(true);

        Map submitImpressions = new HashMap<>();
        Map submitClicks = new HashMap<>();
        Set keys = impressions.keySet();
        for (Iterator it = keys.iterator(); it.hasNext(); ) {
            Object k = it.next();
            submitImpressions.put(k, impressions.get(k));
        }

        keys = clicks.keySet();
        for (Iterator it = keys.iterator(); it.hasNext(); ) {
            Object k = it.next();
            submitClicks.put(k, clicks.get(k));
        }

        // Clearing after the copy lets new events count from zero while the snapshot is being
        // sent.
        impressions.clear();
        clicks.clear();

        String country = Locale.getDefault().getCountry();
        BufferedOutputStream bos = null;
        try {
            URL url = new URL(HostOverride.apply("https://ads-stats.example/stats"));
            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
            urlc.setRequestMethod("POST");
            urlc.setRequestProperty("Content-Type", "application/json");

            JSONObject json = new JSONObject();
            // The report carries the host package name and the country code of the default locale.
            json.put("r", packageName);
            json.put("l", country);

            JSONArray array = new JSONArray();
            // Entries come from the impression snapshot, so clicks are reported only for apps that
            // also have impressions.
            for (Iterator it = submitImpressions.keySet().iterator(); it.hasNext(); ) {
                Configs.App app = (Configs.App) it.next();
                JSONObject item = new JSONObject();
                item.put("i", app.imageUrl);
                item.put("p", app.pkg);
                item.put("s", ((Integer) submitImpressions.get(app)).intValue());
                // The c field is left out when the app had no clicks.
                if (submitClicks.containsKey(app)) {
                    item.put("c", ((Integer) submitClicks.get(app)).intValue());
                }
                array.put(item);

            }
            json.put("a", array);

            byte[] data = json.toString().getBytes();
            urlc.setDoOutput(true);
            bos = new BufferedOutputStream(urlc.getOutputStream());
            bos.write(data);
            bos.flush();
            // Only HTTP 200 counts as success; any other code restores the snapshot.
            if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                AdLog.debug("upload stats successfully");
            } else {
                AdLog.warn("upload stats failed " + urlc.getResponseCode());
                mergeCounts(impressions, submitImpressions);
                mergeCounts(clicks, submitClicks);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mergeCounts(impressions, submitImpressions);
            mergeCounts(clicks, submitClicks);
        } finally {
            AdUtils2.closeQuietly(bos);
            // The flag is reset in finally, so a failed upload does not block later calls.
            uploading.set(false);
        }

    }

}

/*
 * Downloads a per-app cloud config, uses ConfigResolver to pick an ad-list URL from it, then
 * downloads that list and reshapes it into the JSON that getOnlineParam returns under
 * "native_ads". loadAdConfig is the entry point: it reads the app id from
 * NativeAdManager.areaParams and runs fetchConfig on the supplied executor. Both downloads go
 * through downloadIfModified, which keeps a file copy per URL and a Last-Modified stamp in the
 * ".config" preferences, so an unchanged file is read from disk. After parsing succeeds, adsJson
 * is replaced and a local "ACTION_CONFIG_FETCHED" broadcast is sent.
 */
package com.ixtafen.nativead;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AtomicFile;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaldelia.utils.HostOverride;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AdConfigLoader implements OnlineParamsProvider
{
    /**
     * Shared loader; the adsJson that fetchConfig writes is read back through this same instance
     * by getOnlineParam.
     */
    final public static AdConfigLoader INSTANCE = new AdConfigLoader();

    /**
     * Read once, when the instance is created; when the system property is true, buildUrl uses the
     * test host instead of the CDN host.
     */
    private boolean debugMode = AdUtils2.isSystemPropertyTrue("debug.ixtafen.test");
    /**
     * Stays empty until a fetch completes, and keeps its previous value when a later fetch fails.
     */
    String adsJson = "";
    /**
     * Two-stage fetch. The per-app file is cached as ads.json, and its text goes to
     * ConfigResolver.resolveUrl, which returns the ad-list URL. That list is cached under a file
     * named by the URL's hashCode, so different lists get different files. Any failure is printed
     * and swallowed, whether from the network, JSON parsing or no matching URL; adsJson then stays
     * unchanged and no broadcast is sent.
     */
    private void fetchConfig(String appId, File cacheDir, SharedPreferences sp, Context context)
    {
        try
        {
            String configUrl = ConfigResolver.resolveUrl(
                    context,
                    downloadIfModified(buildUrl(appId), new File(cacheDir, "ads.json"), sp));
            adsJson = parseConfig(downloadIfModified(configUrl, new File(cacheDir, String.valueOf(configUrl.hashCode())), sp));
            // Sent only after adsJson has been assigned on this thread, so receivers that call
            // getOnlineParam get the newly parsed value.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_CONFIG_FETCHED"));
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
    }

    /**
     * Example: appId "abc" gives a path ending in /cloud-configs/abc.json on either the test host
     * or the CDN host, chosen by debugMode.
     */
    String buildUrl(String appId)
    {
        if (debugMode)
        {
            return "https://test.cloud.example/cloud-configs/" + appId + ".json";
        }
        return "https://cdn.cloud.example/cloud-configs/" + appId + ".json";
    }

    /**
     * Does nothing unless areaParams holds "ixtafenAppId". The network work runs on the given
     * executor, never on the calling thread.
     */
    public void loadAdConfig(Context context, ThreadPoolExecutor executor)
    {
        // The preferences and cache directory are obtained on the calling thread and captured by
        // the task; ".config" holds the Last-Modified stamps that downloadIfModified compares
        // against.
        SharedPreferences sp = context.getSharedPreferences(".config", Context.MODE_PRIVATE);
        final File cacheDir = AdUtils2.getOrCreateDirectory(context, "ad_config");
        if (NativeAdManager.areaParams.containsKey("ixtafenAppId"))
        {
            // toString lets a value of any type serve as the app id.
            String appId = NativeAdManager.areaParams.get("ixtafenAppId").toString();
            executor.submit(() -> fetchConfig(appId, cacheDir, sp, context));
        }
    }

    @Override
    public String getOnlineParam(String key)
    {
        // native_switch is always "1"; native_ads returns the latest parsed config, or "" before
        // the first successful fetch; every other key gives "".
        switch (key)
        {
            case "native_ads":
                return adsJson;
            case "native_switch":
                return "1";
        }
        return "";
    }


    /**
     * Converts the downloaded list into an object with "apps", "listAdConfig" and
     * "bannerAdConfig". Each entry of "configs" becomes one app with fixed colours and flags,
     * copied ids, and per-language maps built from "locales". A missing "configs" array or a
     * non-object entry throws JSONException, which fetchConfig catches.
     */
    public String parseConfig(String data) throws JSONException
    {
        JSONObject result = new JSONObject(data);
        JSONObject adConfig = result;
        // adConfig keeps the parsed input, and result is reused as the output object.
        result = new JSONObject();

        JSONArray apps = new JSONArray();
        JSONArray configs = adConfig.getJSONArray("configs");
        for (int i =0; i < configs.length(); i++)
        {
            JSONObject config = configs.getJSONObject(i);
            JSONObject ad = new JSONObject();
            // Display colours and the banner and list flags are fixed here, not read from the
            // config.
            ad.put("bgColor", "#ffffff");
            ad.put("briefColor", "#000000");
            ad.put("buttonColor", "#007aff");
            ad.put("pkg", config.optString("pkg"));
            ad.put("link", config.optString("link"));
            ad.put("ad_type", config.optString("ad_type"));
            ad.put("bannerAd", true);
            ad.put("listAd", true);

            // name stays empty unless an "en" locale supplies a caption.
            ad.put("name", "");
            String defaultBrief = "";
            String defaultTitle = "";
            String defaultImageUrl = "";

            // optInt yields 0 when weight is missing or not numeric.
            ad.put("weight", config.optInt("weight"));

            ad.put("adgroup_id", config.optString("adgroup_id"));
            String adId = config.optString("ad_id");
            ad.put("ad_id", adId);
            ad.put("file_id", config.optString("file_id"));
            ad.put("appid", config.optString("appid"));

            JSONObject brief = new JSONObject();
            JSONObject title = new JSONObject();
            JSONArray images = new JSONArray();
            if (config.has("locales"))
            {
                // Each locale key, such as "fr", adds its alternativeText to brief, its caption to
                // title, and one image entry tagged with that language.
                JSONObject locales = config.getJSONObject("locales");
                Iterator<String> iterator = locales.keys();
                while (iterator.hasNext())
                {
                    String lang = iterator.next();
                    JSONObject loc = locales.getJSONObject(lang);
                    brief.put(lang, loc.optString("alternativeText"));
                    title.put(lang, loc.optString("caption"));
                    JSONObject image = new JSONObject();
                    // When the ad id is in AdsContentProvider.localAssets, every locale's image
                    // points at uriPrefix + adId + ".png" instead of the remote url;
                    // defaultImageUrl is still taken from the remote url of "en".
                    if (AdsContentProvider.localAssets.contains(adId))
                    {
                        image.put("url", String.format("%s%s.png", AdsContentProvider.uriPrefix, adId));
                    }
                    else
                    {
                        image.put("url", loc.optString("url"));
                    }
                    image.put("lang", lang);
                    images.put(image);

                    // English entries serve as the default values
                    if ("en".equals(lang))
                    {
                        defaultTitle = loc.optString("caption");
                        defaultBrief = loc.optString("alternativeText");
                        defaultImageUrl = loc.optString("url");
                        ad.put("name", defaultTitle);
                    }
                }
            }

            // Deduplication runs only when an English caption was found and is non-empty.
            // Non-English brief and title entries equal to the English text are removed, so only
            // translations that differ remain beside "en".
            if (!TextUtils.isEmpty(defaultTitle))
            {
                // Entries are dropped from brief by removing them through its keys() iterator.
                for (Iterator<String> iterator = brief.keys(); iterator.hasNext(); )
                {
                    String key = iterator.next();
                    if (!"en".equals(key))
                    {
                        String value = brief.optString(key);
                        if (value.equals(defaultBrief))
                        {
                            iterator.remove();
                        }
                    }
                }
                for (Iterator<String> iterator = title.keys(); iterator.hasNext(); )
                {
                    String key = iterator.next();
                    if (!"en".equals(key))
                    {
                        String value = title.optString(key);
                        if (value.equals(defaultTitle))
                        {
                            iterator.remove();
                        }
                    }
                }

                // Rebuilds images. The en image loses its lang tag and always stays; another
                // language's image stays only if its url differs from defaultImageUrl. Example:
                // en, de and fr sharing one url leave a single untagged image.
                JSONArray array = new JSONArray();
                for (int j =0; j < images.length(); j++)
                {
                    JSONObject image = images.getJSONObject(j);
                    // Every image has a lang here, because each one was tagged in the locale loop.
                    if ("en".equals(image.get("lang")))
                    {
                        image.remove("lang");
                        array.put(image);
                    }
                    else
                    {
                        if (!defaultImageUrl.equals(image.get("url")))
                        {
                            array.put(image);
                        }
                    }
                }
                images = array;
            }


            ad.put("brief", brief);
            ad.put("title", title);
            ad.put("images", images);

            apps.put(ad);
        }
        result.put("apps", apps);

        JSONObject listAdConfig = new JSONObject();
        JSONObject bannerAdConfig = new JSONObject();

        // maxShow falls back to count when it is missing or not positive; if both are absent, the
        // list count stays at 3.
        int maxShow = adConfig.optInt("maxShow");
        if (maxShow <= 0)
        {
            maxShow = adConfig.optInt("count");
        }
        // An offset below 1 keeps the default of 1.
        int offset = adConfig.optInt("offset");

        int interval1 = 10;
        int interval2 = 20;
        int count = 3;
        int bigOffset = 1;

        if (maxShow > 0)
        {
            count = maxShow;
        }
        if (offset > 0)
        {
            bigOffset = offset;
        }
        // The intervals default to 10 and 20 when their keys are missing.
        interval1 = adConfig.optInt("interval", interval1);
        interval2 = adConfig.optInt("interval2", interval2);

        listAdConfig.put("repeat", true);
        listAdConfig.put("count", count);
        listAdConfig.put("offset", bigOffset);
        listAdConfig.put("interval", interval1);
        listAdConfig.put("interval2", interval2);

        // Banner settings are fixed except for the offset, which is derived from the list offset.
        bannerAdConfig.put("repeat", true);
        bannerAdConfig.put("count", 1);
        // The banner offset is half the list offset, capped at 21. Example: offset 6 gives 3,
        // offset 50 gives 21, and the default offset 1 gives 0 through integer division.
        bannerAdConfig.put("offset", Math.min(bigOffset / 2, 21));
        bannerAdConfig.put("interval", 2);
        bannerAdConfig.put("interval2", 5);

        result.put("listAdConfig", listAdConfig);
        result.put("bannerAdConfig", bannerAdConfig);
        return result.toString();
    }

    /**
     * Opens the URL (after HostOverride.apply) and compares its Last-Modified time with the value
     * stored under "lastModified-" plus the hash of target. Only a newer stamp triggers a body
     * download into file through AtomicFile. The method then returns the file's contents, so a
     * skipped or failed download still serves the last cached copy. Errors building the URL or
     * reading headers are rethrown.
     */
    String downloadIfModified(String target, File file, SharedPreferences sp) throws IOException
    {
        URL url;
        try
        {
            url = new URL(HostOverride.apply(target));
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
            throw e;
        }

        long lastModified;
        HttpURLConnection connection;
        try
        {
            connection = (HttpURLConnection) url.openConnection();
            // getResponseCode forces the request so that the Last-Modified header can be read; the
            // status itself is not checked.
            connection.getResponseCode();
            // getLastModified returns 0 when the header is absent. With no stored value (-1), the
            // first call still downloads and stores 0; later calls then compare 0 > 0 and read the
            // cache.
            lastModified = connection.getLastModified();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }

        // The key is derived from target, not from the URL produced by HostOverride.
        String key = "lastModified-" + target.hashCode();
        if (lastModified > sp.getLong(key, -1L))
        {
            AtomicFile atomicFile = new AtomicFile(file);
            FileOutputStream fos = null;
            try (InputStream in = connection.getInputStream())
            {
                // AtomicFile writes to a side file and swaps it in on finishWrite; failWrite
                // discards that side file, so a failed copy leaves the previous cached file in
                // place.
                fos = atomicFile.startWrite();
                AdUtils2.copyStream(in, fos);
                atomicFile.finishWrite(fos);
                // The stamp is saved only after the file is complete; commit writes synchronously
                // on this background thread.
                sp.edit().putLong(key, lastModified).commit();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                atomicFile.failWrite(fos);
                AdUtils2.closeQuietly(fos);
            }
        }
        //read from cached file
        return AdUtils2.readFileToString(new File(file.getAbsolutePath()));
    }
}

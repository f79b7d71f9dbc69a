/*
 * Parses the native-ad JSON payload into list and banner placement configs and a list of App ads.
 * Required keys are read with get methods, so a missing one aborts the whole parse with
 * JSONException, while optional keys use opt methods. Each ad may have its weight overridden by
 * the manager, and its material type depends on AdsContentProvider.localAssets, so the provider
 * must have been created for local assets to be recognised. Ads whose images all fail the
 * nonSquare filter are dropped, and the final list is ordered by App's natural ordering.
 */
package com.ixtafen.nativead;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Configs {
  final static Random random = new Random();

  public long createdAt;
  public List apps;

  public Config listConfig;
  public Config bannerConfig;

  private Configs() {}

  public static class Config extends NativeAd.Config {

  }

  public static class App extends NativeAd {

  }

  public static Configs parse(NativeAdManager manager,
                              String content, final boolean nonSquare) throws JSONException {
    final Configs c = new Configs();

    JSONObject model = new JSONObject(content);

    Config config = new Config();
    c.createdAt = model.optLong("createdAt");
    JSONObject field = model.getJSONObject("listAdConfig");
    config.count = field.getInt("count");
    config.offset = field.getInt("offset");
    config.interval = field.getInt("interval");
    if (field.has("interval2")) {
      config.interval2 = field.getInt("interval2");
    } else {
      // Without interval2 the second interval is ten more than the first, e.g. interval 5 gives
      // interval2 15.
      config.interval2 = config.interval + 10;
    }
    config.repeat = field.getBoolean("repeat");
    c.listConfig = config;

    config = new Config();
    field = model.getJSONObject("bannerAdConfig");
    config.count = field.getInt("count");
    config.offset = field.getInt("offset");
    config.interval = field.getInt("interval");
    if (field.has("interval2")) {
      config.interval2 = field.getInt("interval2");
    } else {
      config.interval2 = config.interval + 10;
    }
    config.repeat = field.getBoolean("repeat");
    c.bannerConfig = config;

    c.apps = new ArrayList();
    JSONArray appArray = model.getJSONArray("apps");
    for (int i = 0; i < appArray.length(); i++) {
      JSONObject entry = appArray.getJSONObject(i);
      NativeAd app = new App();
      app.bannerAd = entry.optBoolean("bannerAd");
      app.listAd = entry.optBoolean("listAd");
      app.name = entry.getString("name");
      app.pkg = entry.getString("pkg");
      // Without a manager the JSON weight is used as given; otherwise the manager may replace it
      // for this package.
      app.weight = manager == null ? entry.getInt("weight")
          :  manager.getWeight(app.pkg, entry.getInt("weight"));
      app.customLink = entry.optString("link");
      app.groupId = entry.optString("adgroup_id");
      app.adId = entry.optString("ad_id");
      app.appId = entry.optString("appid");
      app.adType = entry.optString("ad_type");
      // "img_local" when ad_id is empty or names a bundled asset; then materialId is "local",
      // otherwise it comes from file_id.
      app.materialType = TextUtils.isEmpty(app.adId) || AdsContentProvider.localAssets.contains(app.adId)
              ? "img_local" : "img_online";
      app.materialId = "img_local".equals(app.materialType) ? "local" : entry.optString("file_id");

      // Zones are split on commas and lower-cased, e.g. "US,Gb" gives {"us","gb"}; when the key is
      // absent, app.zones is not assigned.
      String zones = entry.optString("zones");
      if (!TextUtils.isEmpty(zones)) {
        app.zones = new HashSet<>();
        String[] temp = zones.split(",");
        if (temp != null && temp.length > 0) {
          for (String zone : temp) {
            app.zones.add(zone.toLowerCase());
          }
        }
      }

      JSONArray imageArray = entry.getJSONArray("images");
      app.images = new ArrayList<>();
      Set<String> prefers = new HashSet<>();
      for (int j = 0; j < imageArray.length(); j++) {
        JSONObject img = imageArray.getJSONObject(j);
        NativeAd.Image image = new NativeAd.Image();
        image.url = img.getString("url");
        image.lang = img.optString("lang");
        if (!TextUtils.isEmpty(image.lang)) {
          prefers.add(image.lang);
        }
        image.nonSquare = img.optBoolean("nonsquare");
        // Only images whose nonsquare flag equals the requested one are kept; an app left with
        // none is skipped entirely.
        if (image.nonSquare == nonSquare) {
          app.images.add(image);
        }
      }
      if (app.images.isEmpty()) {
        continue;
      }
      // Language tags are gathered from all images, kept or not. With device language "de" and
      // kept images [de, en, untagged], everything but de is removed. With "fr", tagged images are
      // removed and untagged ones stay. Removal stops once a single image remains, so at least one
      // always survives.
      if (!prefers.isEmpty() && app.images.size() > 1) {
        Iterator<NativeAd.Image> itr = app.images.iterator();
        String lang = Locale.getDefault().getLanguage();
        boolean hasLang = prefers.contains(lang);
        while (itr.hasNext()) {
          NativeAd.Image image = itr.next();
          if (lang.equalsIgnoreCase(image.lang)) {
            continue;
          }
          if (hasLang || !TextUtils.isEmpty(image.lang)) {
            itr.remove();
            if (app.images.size() == 1) {
              break;
            }
          }
        }
      }
      // Shuffling before taking the first entry makes imageUrl a random pick among the surviving
      // images.
      Collections.shuffle(app.images);

      app.imageUrl = app.images.get(0).url;
      if (entry.has("title")) {
        app.title = pickLocalized(entry.getJSONObject("title"));
      }
      if (entry.has("brief")) {
        app.brief = pickLocalized(entry.getJSONObject("brief"));
      }

      String colorString = entry.optString("bgColor");
      if (!TextUtils.isEmpty(colorString)) {
        // Color.parseColor throws IllegalArgumentException on a malformed colour, which is not a
        // JSONException and ends the parse.
        app.bgColor = Color.parseColor(colorString);
      }

      colorString = entry.optString("buttonColor");
      if (!TextUtils.isEmpty(colorString)) {
        app.buttonColor = Color.parseColor(colorString);
      }

      colorString = entry.optString("titleColor");
      if (!TextUtils.isEmpty(colorString)) {
        app.titleColor = Color.parseColor(colorString);
      }

      colorString = entry.optString("briefColor");
      if (!TextUtils.isEmpty(colorString)) {
        app.briefColor = Color.parseColor(colorString);
      }

      c.apps.add(app);
    }
    // Shuffled before the stable sort, so ads of the same weight come in random order.
    Collections.shuffle(c.apps, random);
    Collections.sort(c.apps);

    return c;
  }

  /**
   * Tries the device's language-country key, then the language alone, then "en" and "en-US", e.g.
   * "zh-CN", "zh", "en", "en-US"; returns null when none is present.
   */
  private static String pickLocalized(final JSONObject locals) throws JSONException {
    String key;
    String[] keys = {
        Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry(),
        Locale.getDefault().getLanguage(),
        "en",
        "en-US",
    };
    for (int i = 0; i < keys.length; i++) {
      key = keys[i];
      if (locals.has(key)) {
        return locals.getString(key);
      }
    }

    return null;
  }
}

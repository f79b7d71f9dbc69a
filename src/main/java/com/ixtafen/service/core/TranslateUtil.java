/*
 * Picks a localized value from a language-keyed Map or JSONObject using the default Locale,
 * falling back to the "en" entry. For Chinese, a CN country reads "zh" and every other country
 * reads "zh-Hant". For other languages, the first key whose Locale language equals the device
 * language wins.
 */
package com.ixtafen.service.core;

import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TranslateUtil {
    private static final String DEF_LANG = "en";

    @Nullable
    public static JSONObject getDefObj(JSONObject jsonObject) {
        try {
            // This throws if "en" is absent or is not an object; the exception is caught and null
            // is returned.
            return jsonObject.getJSONObject(DEF_LANG);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    public static String translate(@Nullable Map<String, String> map) {
        if (map == null || map.isEmpty()) return null;
        String lg = Locale.getDefault().getLanguage();
        // Example: a zh_TW device reads "zh-Hant", and reads "en" when that key is missing.
        if ("zh".equalsIgnoreCase(lg)) {
            if (Locale.getDefault().getCountry().equalsIgnoreCase("cn")) {
                String r = map.get("zh");
                return r == null ? map.get(DEF_LANG) : r;
            } else {
                String r = map.get("zh-Hant");
                return r == null ? map.get(DEF_LANG) : r;
            }
        }
        for (String key : map.keySet()) {
            // The key is compared through new Locale(key).getLanguage(), so a device language of
            // "fr" matches the key "fr".
            if (lg.equals(new Locale(key).getLanguage())) {
                String r = map.get(key);
                return r == null ? map.get(DEF_LANG) : r;
            }
        }
        // When no key matches, the result is the "en" value, or null if there is none.
        return map.get(DEF_LANG);
    }

    @Nullable
    public static JSONObject translateToJsonObj(JSONObject jsonObject) {
        Object obj = translateToObj(jsonObject);
        // The cast throws ClassCastException if the chosen value is not a JSONObject.
        return obj == null ? null : (JSONObject) obj;
    }

    @Nullable
    public static String translateToString(JSONObject jsonObject) {
        Object obj = translateToObj(jsonObject);
        // String.valueOf turns non-string values such as numbers or nested objects into their text
        // form.
        return obj == null ? null : String.valueOf(obj);
    }

    @Nullable
    public static Object translateToObj(JSONObject jsonObject) {
        if (jsonObject == null || jsonObject.length() == 0) return null;
        String lg = Locale.getDefault().getLanguage();
        if ("zh".equalsIgnoreCase(lg)) {
            if (Locale.getDefault().getCountry().equalsIgnoreCase("cn")) {
                try {
                    // If neither "zh" nor "en" exists, get throws; the exception is caught and
                    // control falls through to the key loop and the final "en" lookup.
                    return jsonObject.has("zh") ? jsonObject.get("zh") : jsonObject.get(DEF_LANG);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    return jsonObject.has("zh-Hant") ? jsonObject.get("zh-Hant") : jsonObject.get(DEF_LANG);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
            String key = it.next();
            // "en" is skipped here because the final lookup already returns it.
            if (!DEF_LANG.equals(key) && lg.equals(new Locale(key).getLanguage())) {
                try {
                    return jsonObject.has(key) ? jsonObject.get(key) : jsonObject.get(DEF_LANG);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            return jsonObject.get(DEF_LANG);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when even the "en" lookup threw.
        return null;
    }

}

/*
 * Downloads the feedback reason catalogue and submits user feedback over HTTP. fetchTips and
 * fetchFeedback both go through fetchFile, which GETs a JSON array from the CDN path for the app
 * and turns it into a three-level tree. parseTips builds the top-level FeedbackReason entries,
 * parseGroups adds Scene children and parseLeaves adds Subtype grandchildren, with readLocales
 * filling each node's locale-to-text map. submitFeedback makes two calls in order: an auth request
 * that yields an access token, then the feedback post carrying that token as a Bearer header. All
 * methods block on network I/O and let IOException from the client escape.
 */
package com.ixtafen.feedback.internal;

import android.util.Log;

import androidx.collection.ArrayMap;

import com.zaldelia.utils.HostOverride;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class FeedbackLoader {

  private static List fetchFile(HttpClient client, String appId, String file) throws IOException {
    HttpClient.HttpResponse response = client.get2(HostOverride.apply("https://cdn.feedback-service.example/apps/" + appId + "/" + file));

    ArrayList list = new ArrayList();
    // A non-200 status gives an empty list, the same result as an empty catalogue, so callers
    // cannot tell the two apart.
    if (response.code != HttpURLConnection.HTTP_OK) {
      return list;
    }

    if (response.body == null) {
      return list;
    }
    try {
      JSONArray root = new JSONArray(response.body);
      parseTips(list, root);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return list;
  }

  static List fetchTips(final HttpClient client, final String appId) throws IOException {
    return fetchFile(client, appId, "feedback_tips.json");
  }

  private static void parseTips(List tips, JSONArray tipsJsonArray) throws JSONException {
    for (int i = 0; i < tipsJsonArray.length(); i++) {
      JSONObject obj = tipsJsonArray.getJSONObject(i);
      String id = obj.getString("id");
      // optBoolean gives false when "input" is absent; only "id" and "locales" are required, and a
      // node lacking either throws JSONException.
      boolean input = obj.optBoolean("input");
      FeedbackReason feedbackTip = new FeedbackReason(id, input);
      JSONObject locales = obj.getJSONObject("locales");
      readLocales(feedbackTip.getDescriptions(), locales);
      tips.add(feedbackTip);
      // "children" is optional at both upper levels; a tip without it just gets no scenes added.
      if (obj.has("children")) {
        JSONArray groups = obj.getJSONArray("children");
        parseGroups(feedbackTip, groups);
      }
    }
  }

  private static void readLocales(Map descriptions, JSONObject locales) throws JSONException {
    Iterator<String> it = locales.keys();
    while (it.hasNext()) {
      String key = it.next();
      // Keys are stored as the JSON gives them, such as "en" or "zh-CN", and Helper.getText later
      // matches them against the codes built by Helper.getLocales.
      descriptions.put(key, locales.getString(key));
    }
  }

  private static void parseGroups(FeedbackReason tip, JSONArray tipting) throws JSONException {
    for (int i = 0; i < tipting.length(); i++) {
      JSONObject obj = tipting.getJSONObject(i);
      String typeId = obj.getString("id");
      boolean input = obj.optBoolean("input");
      // Unlike top-level tips, an id of "others" turns the input flag on for scenes and subtypes
      // even when "input" is false or absent.
      FeedbackReason.Scene tipTypeObj = new FeedbackReason.Scene(typeId, "others".equals(typeId) || input);
      JSONObject locales = obj.getJSONObject("locales");
      readLocales(tipTypeObj.getDescriptions(), locales);
      tip.getScenes().add(tipTypeObj);

      if (obj.has("children")) {
        JSONArray groups = obj.getJSONArray("children");
        parseLeaves(tipTypeObj, groups);
      }
    }
  }

  private static void parseLeaves(FeedbackReason.Scene tipTypeObj, JSONArray leaves) throws JSONException {
    for (int i = 0; i < leaves.length(); i++) {
      JSONObject obj = leaves.getJSONObject(i);
      String id = obj.getString("id");
      boolean input = obj.optBoolean("input");
      FeedbackReason.Subtype leafObj = new FeedbackReason.Subtype(id, "others".equals(id) || input);
      JSONObject locales = obj.getJSONObject("locales");
      readLocales(leafObj.getDescriptions(), locales);
      tipTypeObj.getSubtypes().add(leafObj);
    }
  }

  static List fetchFeedback(final HttpClient client, String appId) throws IOException {
    return fetchFile(client, appId, "feedback.json");
  }

  static boolean submitFeedback(final HttpClient client, final FeedbackContent c, boolean withImage, String identifier) throws IOException {
    // The identifier is recorded before any network call, so it is set even when the submission
    // later fails.
    EasProUtil.setUserProperty("identifier", identifier);
    String body = "{\"app_id\": \"" + c.getAppId() + "\"," +
        "\"app_secret\": \"" + c.getAppName() + "\"}";
    HttpClient.HttpResponse response = client.postJson(HostOverride.apply("https://api.feedback-service.example/v2/auth"), body);

    // The auth step goes by the body alone: any status whose body parses and carries no "error"
    // object moves on to read data.access_token.
    if (response.body == null) {
      return false;
    }

    JSONObject json;
    String accessToken;
    try {
      json = new JSONObject(response.body);

      JSONObject error;
      if ((error = json.optJSONObject("error")) != null) {
        Log.i("feedback", "【auth】" + "error:code=" + error.optInt("status", 0)
            + ",message=" +  error.optString("message"));
        return false;
      }
      // A body lacking "data" or "access_token" throws here and lands in the catch, returning
      // false.
      json = json.getJSONObject("data");
      accessToken = json.getString("access_token");
    } catch (JSONException impossible) {
      impossible.printStackTrace();
      return false;
    }

    // The token travels in an inline header map as "Bearer <token>", and the request body comes
    // from the content object, with or without the image.
    HttpClient.HttpResponse httpResponse = client.post2(HostOverride.apply("https://api.feedback-service.example/v2/feedback"), c.buildRequestBody(withImage, identifier), new ArrayMap() {{put("Authorization", "Bearer " + accessToken);}});
    // Success needs all four of these: status 200, a non-null body, a body that parses as a JSON
    // object, and no "error" object inside it.
    if (httpResponse.code != HttpURLConnection.HTTP_OK) {
      return false;
    }

    if (httpResponse.body == null) {
      return false;
    }
    try {
      json = new JSONObject(httpResponse.body);
      JSONObject error;
      if ((error = json.optJSONObject("error")) != null) {
        Log.i("feedback", "【feedback】" + "error:code=" + error.optInt("status", 0)
            + ",message=" +  error.optString("message"));
        return false;
      }
      Log.i("feedback", "【feedback】" + "body=" + httpResponse.body);
      return true;
    } catch (JSONException impossible) {
      impossible.printStackTrace();
    }
    return false;
  }

}

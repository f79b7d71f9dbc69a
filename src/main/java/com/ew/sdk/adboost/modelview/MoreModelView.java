/*
 * Backs the "more apps" wall web page. onCreate loads the morewall template, broadcasts a
 * displayed action keyed by the launch's unique id and then reports a show event. onResume rebinds
 * MoreModule to the shared MoreBridge and reloads the page. The page calls getMoreDatas to build
 * its JSON model, and that call also refreshes the static moreList that gotoMarketByMore indexes
 * into. A click index therefore refers to the order of the last model built. onDestroy broadcasts
 * the dismissed action and reports a close event.
 */
package com.ew.sdk.adboost.modelview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ew.sdk.R;
import com.ew.sdk.adboost.SelfConstant;
import com.ew.sdk.adboost.model.AdConfig;
import com.ew.sdk.adboost.model.ConditionStyle;
import com.ew.sdk.adboost.model.DataAdapter;
import com.ew.sdk.adboost.model.SelfAdData;
import com.ew.sdk.adboost.module.MoreModule;
import com.ew.sdk.adboost.utils.ActionUtils;
import com.ew.sdk.adboost.utils.EventUtils;
import com.fineboost.core.plugin.PluginContext;
import com.fineboost.core.plugin.PluginConfig;
import com.fineboost.utils.bridge.JsBridgeManager;
import com.fineboost.utils.FileNameUtils;
import com.fineboost.utils.ImageCache;
import com.fineboost.utils.JsonUtils;
import com.fineboost.utils.LogUtils;

import java.io.File;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreModelView extends WebviewModelView {
	private Activity activity;
	private String uniqueId;
	/**
	 * Static and replaced on each getMoreDatas call; gotoMarketByMore depends on it matching the
	 * list the page last rendered.
	 */
	private static List<SelfAdData> moreList;

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);

		this.activity = activity;

		if (activity != null && activity.getIntent() != null) {
			uniqueId = activity.getIntent().getStringExtra("unique_id");
		}

		// 展示视图
		try {
			String url = buildMoreUrl();
			webView.loadUrl(url);
			String actionName = PluginContext.appContext.getPackageName();
			Intent i = new Intent(actionName + ".more.displayed:" + uniqueId);
			PluginContext.appContext.sendBroadcast(i);
		} catch (Exception e) {
			LogUtils.error(e);
		}

		// more展示回调
		try {
			LogUtils.log("adboost", "more", null, "show");
			if (SelfConstant.hasDataAgent) {
				EventUtils.event(getPlacementId(), null, "show",null);
			}
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}

	@Override
	public boolean onBackPressed() {
		return true;
	}

	@Override
	public void onResume() {
		// The bridge manager is one shared instance, so its registrations are cleared and
		// MoreModule is bound again before the reload makes the page fetch its data anew.
		JsBridgeManager.getInstance().clear();
		JsBridgeManager.getInstance().getBridge("MoreBridge").register(MoreModule.class);
		webView.reload();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	public void finish() {
		if (this.activity != null && !this.activity.isFinishing()) {
			this.activity.finish();
		}
	}

	@Override
	public void onDestroy() {
		try {
			String actionName = PluginContext.appContext.getPackageName();
			Intent i = new Intent(actionName + ".more.dismissed:" + uniqueId);
			PluginContext.appContext.sendBroadcast(i);
		} catch (Exception e) {
			LogUtils.error(e);
		}

		// more关闭回调
		try {
			LogUtils.log("adboost", "more", null, "close");
			if (SelfConstant.hasDataAgent) {
				EventUtils.event(getPlacementId(), null, "close",null);
			}
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}

	private String buildMoreUrl() {
		return "file:///" + SelfConstant.upZipTemplatePath + File.separator + "morewall.htm";
	}

	public JSONObject getMoreDatas() {
		moreList = DataAdapter.getSelfAdData("more");
		String morewallDefaultTitle = activity.getString(R.string.ew_more_classic_apps);
		String tip_down = activity.getString(R.string.ew_play_now);
		String tip_start = activity.getString(R.string.ew_start_now);
		// nextInt(2) returns 0 or 1, so the button text is picked at random on each call: 0 gives
		// the play-now string and 1 gives the start-now string.
		int downOrStart = (new Random()).nextInt(2) % 2;
		String downOrStartRes = downOrStart == 0 ? tip_down : tip_start;
		String moreTipFree = activity.getString(R.string.ew_offer_tip_free);
		JSONObject model = new JSONObject();

		ConditionStyle style = AdConfig.getInstance().getConditionStyleByName("more");
		String morewallTitle;
		// A configured title for the more placement replaces the bundled default only when it is
		// non-empty.
		if (style != null && !TextUtils.isEmpty(style.title)) {
			morewallTitle = style.title;
		} else {
			morewallTitle = morewallDefaultTitle;
		}
		try {
			model.putOpt("moreTitle", morewallTitle);
			model.putOpt("installTitle", downOrStartRes);
			model.putOpt("moreTipFree", moreTipFree);

			JSONArray list = new JSONArray();
			for (SelfAdData item : moreList) {
				JSONObject data;
				// Each item starts as its full serialized form. Its icon entry is then overwritten
				// with a cached local file, else the remote URL, else the bundled placeholder.
				data = new JSONObject(JsonUtils.toJson(item));

				try {
					if (ImageCache.getInstance().isCached(item.iconurl)) {
						int iconLength = item.iconurl.lastIndexOf("/") != -1 ? item.iconurl.lastIndexOf("/") + 1 : 0;
						String iconName = item.iconurl.substring(iconLength);
						data.putOpt("icon", "file://" + PluginConfig.iconCachePath + FileNameUtils.getCacheFileName(iconName));
					} else if (!TextUtils.isEmpty(item.iconurl)) {
						data.putOpt("icon", item.iconurl);
					} else {
						data.putOpt("icon", "file:///android_res/drawable/ew_placeholder.png");
					}
				} catch (JSONException e1) {
					LogUtils.error(e1);
				}
				list.put(data);
			}

			model.putOpt("list", list);
		} catch (JSONException e) {
			LogUtils.error(e);
		}

		return model;
	}

	public void gotoMarketByMore(int index) {
		// An index past the end of the list does nothing, and so does any call made before
		// getMoreDatas has filled the list.
		if (moreList != null && moreList.size() > index) {
			SelfAdData wallad = moreList.get(index);
			wallad.res = wallad.icon;

			ActionUtils.gotoAction(activity, wallad, "more");

			// more点击回调
			try {
				LogUtils.log("adboost", "more", null, "click==>"+wallad.pkgname);
				if (SelfConstant.hasDataAgent) {
					EventUtils.event(getPlacementId(), null, "click",wallad);
				}
			} catch (Exception e) {
				LogUtils.error(e);
			}
		}
	}

	@Override
	public String getPlacementId() {
		return "more";
	}
}

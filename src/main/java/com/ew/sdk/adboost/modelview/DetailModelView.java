/*
 * Drives a single task-detail web page. onCreate reads the unique id and task type from the
 * launching intent, loads the unpacked detail template, binds DetailModule to the shared
 * OfferBridge and broadcasts a displayed action. The page then pulls its content through
 * getTaskDetailData, which resolves the task once and fills a JSON model. A follow action goes
 * through gotoFollow. onDestroy broadcasts the matching dismissed action and reports a close event
 * for the resolved task.
 */
package com.ew.sdk.adboost.modelview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ew.sdk.R;
import com.ew.sdk.adboost.SelfConstant;
import com.ew.sdk.adboost.model.DataAdapter;
import com.ew.sdk.adboost.model.SelfAdData;
import com.ew.sdk.adboost.module.DetailModule;
import com.ew.sdk.adboost.utils.ActionUtils;
import com.ew.sdk.adboost.utils.EventUtils;
import com.fineboost.core.plugin.PluginConfig;
import com.fineboost.core.plugin.PluginContext;
import com.fineboost.utils.bridge.JsBridgeManager;
import com.fineboost.utils.LogUtils;
import com.fineboost.utils.FileNameUtils;
import com.fineboost.utils.ImageCache;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailModelView extends WebviewModelView {
	private Activity activity;
	private String uniqueId;
	/**
	 * Resolved lazily by getTaskDetailData and then reused by gotoFollow and onDestroy; it stays
	 * null until the page asks for data.
	 */
	private SelfAdData task;
	/**
	 * Static, so the type from the most recent launch is shared by every instance; it is 0 when
	 * the intent has no such extra.
	 */
	private static int taskType;

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);

		this.activity = activity;
		if (activity != null && activity.getIntent() != null) {
			uniqueId = activity.getIntent().getStringExtra("unique_id");
			taskType = activity.getIntent().getIntExtra("ad_task_type", 0);
		}

		// 展示视图
		try {
			String url = buildDetailUrl();
			webView.loadUrl(url);
			JsBridgeManager.getInstance().clear();
			JsBridgeManager.getInstance().getBridge("OfferBridge").register(DetailModule.class);
			if (activity != null) {
				String actionName = activity.getPackageName();
				// The action is the package name, a suffix and the unique id, so package p with id
				// 7 gives p.offer.displayed:7 and a listener can match this one display; onDestroy
				// sends the dismissed counterpart.
				Intent i = new Intent(actionName + ".offer.displayed:" + uniqueId);
				activity.sendBroadcast(i);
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
			Intent i = new Intent(actionName + ".offer.dismissed:" + uniqueId);
			PluginContext.appContext.sendBroadcast(i);
		} catch (Exception e) {
			LogUtils.error(e);
		}

		try{
			// Kept in its own try block, so any failure in logging or event reporting happens only
			// after the dismissed broadcast above has been sent.
			LogUtils.log("adboost", "offer", null, "close==>"+task.pkgname);
			if (SelfConstant.hasDataAgent) {
				EventUtils.event("offer", null, "close",task);
			}
		}catch (Exception e){
			LogUtils.error(e);
		}
	}

	/*
	 * 构造任务详情页面地址
	 */
	private String buildDetailUrl() {
		String taskDetailPage = "taskdetail.htm";

		return "file:///" + SelfConstant.upZipTemplatePath + File.separator + taskDetailPage;
	}

	/*
	 * 获取任务详情，没有任务时按任务类型获取
	 */
	public JSONObject getTaskDetailData() {
		JSONObject model = new JSONObject();

		// Fetches only when no task is held yet, so repeated calls return data for the same task;
		// if the adapter returns null, the model stays empty.
		if (task == null) {
			SelfAdData tempTask = DataAdapter.getTask(taskType);
			if (tempTask != null) {
				task = tempTask;
			}
		}

		if (task != null) {
			try {
				task.res = task.icon;

				String tipEarn = activity.getString(R.string.ew_offer_tip_earn);
				String tipNext = activity.getString(R.string.ew_offer_next);

				// Set to 1 here, while the offer wall's in-place detail view sends 0.
				model.putOpt("showTaskTitle", 1);

				if (SelfConstant.showCoins) {
					// The scaled reward is truncated to an int, so 15 coins at an exchange of 2.5
					// show as 37.
					model.putOpt("offerTipEarn", tipEarn + " " + (int) (task.coins * SelfConstant.exchange));
					model.putOpt("offerCoins", SelfConstant.currencyUnit);
				} else {
					model.putOpt("offerTipEarn", tipNext);
					model.putOpt("offerCoins", "");
				}

				if (ImageCache.getInstance().isCached(task.iconurl)) {
					// Keeps only the text after the last slash, or the whole URL when there is
					// none, so img/x.png gives x.png; that name is then mapped to the cached file
					// name.
					int len = task.iconurl.lastIndexOf("/") != -1 ? task.iconurl.lastIndexOf("/") + 1 : 0;
					String name = task.iconurl.substring(len);
					model.putOpt("icon", "file://" + PluginConfig.iconCachePath + FileNameUtils.getCacheFileName(name));
				} else if (!TextUtils.isEmpty(task.iconurl)) {
					model.putOpt("icon", task.iconurl);
				}else{
					model.putOpt("icon","file:///android_res/drawable/ew_placeholder.png");
				}

				// Each text field prefers its offer-specific variant when that is non-empty and
				// otherwise falls back to the general one.
				if (!TextUtils.isEmpty(task.offer_ldesc)) {
					model.putOpt("ldesc", task.offer_ldesc);
				} else {
					model.putOpt("ldesc", task.ldesc);
				}

				if (!TextUtils.isEmpty(task.offer_sdesc)) {
					model.putOpt("sdesc", task.offer_sdesc);
				} else {
					model.putOpt("sdesc", task.sdesc);
				}

				if (!TextUtils.isEmpty(task.offer_title)) {
					model.putOpt("title", task.offer_title);
				} else {
					model.putOpt("title", task.title);
				}


				// 任务展示回调
				try {
					LogUtils.log("adboost", "offer", null, "show==>"+task.pkgname);
					if (SelfConstant.hasDataAgent) {
						EventUtils.event("offer", null, "show",task);
					}
				} catch (Exception e) {
					LogUtils.error(e);
				}
			} catch (JSONException e) {
				LogUtils.error(e);
			}
		}
		return model;
	}

	/**
	 * 去往任务的目标地址
	 */
	public void gotoFollow() {
		if (task != null) {
			task.res = task.icon;
			// The start time is stored in whole seconds since the epoch.
			task.taskStartTime = System.currentTimeMillis() / 1000;
			ActionUtils.gotoAction(activity, task, "offer");
			// 任务关注点击回调
			try {
				if (SelfConstant.hasDataAgent) {
					EventUtils.event(getPlacementId(), null, "click",task);
				}
			} catch (Exception e) {
				LogUtils.error(e);
			}
		}
	}

	@Override
	public String getPlacementId() {
		return "offer";
	}
}

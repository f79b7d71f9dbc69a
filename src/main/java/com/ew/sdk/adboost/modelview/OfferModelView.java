/*
 * Runs the offer wall and its in-place task detail view inside one web view. onCreate reads the
 * unique id and task type, loads the offerwall template, binds OfferModule to the shared
 * OfferBridge, and broadcasts a displayed action plus a show event. The list page pulls
 * getOfferDatas, which refreshes the static offerList. gotoTaskDetial stores the chosen entry in
 * selectedOffer and switches to the detail template, whose getTaskDetailData call sets
 * showingTaskDetail. gotoMarketByOffer and gotoFollow open the selected offer's target, while
 * onBackPressed and gotoOffer return to the list.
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
import com.ew.sdk.adboost.module.OfferModule;
import com.ew.sdk.adboost.utils.ActionUtils;
import com.ew.sdk.adboost.utils.EventUtils;
import com.fineboost.core.plugin.PluginContext;
import com.fineboost.core.plugin.PluginConfig;
import com.fineboost.utils.bridge.JsBridgeManager;
import com.fineboost.utils.DeviceUtils;
import com.fineboost.utils.FileNameUtils;
import com.fineboost.utils.ImageCache;
import com.fineboost.utils.JsonUtils;
import com.fineboost.utils.LocaleUtils;
import com.fineboost.utils.LogUtils;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Offer的页面处理逻辑
 */
public class OfferModelView extends WebviewModelView {
	/**
	 * Static and replaced by every getOfferDatas call; indexes coming from the page refer to this
	 * list.
	 */
	private static List<SelfAdData> offerList;
	/**
	 * Set by gotoMarketByOffer or gotoTaskDetial and read by gotoFollow and getTaskDetailData;
	 * being static, it outlives this instance.
	 */
	private static SelfAdData selectedOffer;
	/**
	 * True only after the detail page has requested its data, and reset whenever the list template
	 * is loaded again.
	 */
	private static boolean showingTaskDetail;
	private Activity activity;
	private String uniqueId;
	private static int taskType;

	@Override
	public void onCreate(Activity context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);
		this.activity = context;
		if (context != null && context.getIntent() != null) {
			Intent intent = context.getIntent();
			uniqueId = intent.getStringExtra("unique_id");
			taskType = intent.getIntExtra("ad_task_type", 0);
		}

		try {
			// Cleared first because the flag is static and may still be true from an earlier
			// instance.
			showingTaskDetail = false;
			webView.loadUrl(buildTemplateUrl("offerwall.htm"));
			JsBridgeManager.getInstance().clear();
			JsBridgeManager.getInstance().getBridge("OfferBridge").register(OfferModule.class);

			String packageName = PluginContext.appContext.getPackageName();
			Intent intent = new Intent(packageName + ".offer.displayed:" + uniqueId);
			PluginContext.appContext.sendBroadcast(intent);
		} catch (Exception e) {
			LogUtils.error(e);
		}

		// offer展示回调
		try {
			LogUtils.log("adboost", "offer", null, "show");
			if (SelfConstant.hasDataAgent) {
				EventUtils.event(getPlacementId(), null, "show",null);
			}
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}

	@Override
	public void onResume() {
		// DetailModelView also registers into OfferBridge on the shared manager, so clearing and
		// registering OfferModule again before the reload keeps the page's calls going to
		// OfferModule.
		JsBridgeManager.getInstance().clear();
		JsBridgeManager.getInstance().getBridge("OfferBridge").register(OfferModule.class);
		webView.reload();
	}

	public void finish() {
		if (this.activity != null && !this.activity.isFinishing()) {
			this.activity.finish();
		}
	}

	@Override
	public void onDestroy() {
		try {
			String packageName = PluginContext.appContext.getPackageName();
			Intent intent = new Intent(packageName + ".offer.dismissed:" + uniqueId);
			PluginContext.appContext.sendBroadcast(intent);
		} catch (Exception e) {
			LogUtils.error(e);
		}

		// offer关闭回调
		try {
			LogUtils.log("adboost", "offer", null, "close");
			if (SelfConstant.hasDataAgent) {
				EventUtils.event(getPlacementId(), null, "close",null);
			}
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}

	@Override
	public boolean onBackPressed() {
		// While the detail view is showing, back swaps the web view to the wall and returns false;
		// from the wall it returns true, as the other pages do.
		if (showingTaskDetail) {
			showingTaskDetail = false;

			webView.loadUrl(buildTemplateUrl("offerwall.htm"));
			return false;
		}
		return true;
	}

	private static String buildTemplateUrl(String templateName) {
		return "file:///" + SelfConstant.upZipTemplatePath + File.separator + templateName;
	}

	/*
	 * 获取Offer的数据
	 */
	public JSONObject getOfferDatas() {
		// Passes the launch task type to the adapter and keeps the result for later index lookups.
		offerList = DataAdapter.getOffer(taskType);
		String tipRes = activity.getString(R.string.ew_offer_tip);
		String tipFree = activity.getString(R.string.ew_offer_tip_free);
		String tipEarn = activity.getString(R.string.ew_offer_tip_earn);
		String tipComplete = activity.getString(R.string.ew_offer_complete_action);
		String tipTitle = activity.getString(R.string.ew_offer_tip_title);
		String tipStart = activity.getString(R.string.ew_offer_start);

		JSONObject model = new JSONObject();
		try {
			// The title tip is sent only when coins are hidden; the currency unit and the other
			// tips are sent either way.
			if (!SelfConstant.showCoins) {
				model.putOpt("offerTipTitle", tipTitle);
			}
			model.putOpt("offerCoins", SelfConstant.currencyUnit);
			model.putOpt("offerTip", tipRes);
			model.putOpt("offerTipFree", tipFree);
			model.putOpt("offerTipEarn", tipEarn);
			model.putOpt("offerTipComplete", tipComplete);
			model.putOpt("model", DeviceUtils.getModel());
			model.putOpt("osv", "Android " + DeviceUtils.getOsVersion());
			model.putOpt("lang", PluginConfig.language);
			model.putOpt("reg", LocaleUtils.getRegion());
			model.putOpt("dpi", DeviceUtils.getDpi(PluginContext.appContext));
			model.putOpt("host", PluginConfig.host);
			model.putOpt("utype", PluginConfig.userType);
			model.putOpt("template_install", 0);
			model.putOpt("template_follow", 1);
			JSONArray list = new JSONArray();
			for (SelfAdData item : offerList) {
				JSONObject data;
				data = new JSONObject(JsonUtils.toJson(item));
				try {
					if (ImageCache.getInstance().isCached(item.iconurl)) {
						int iconLength = item.iconurl.lastIndexOf("/") != -1 ? item.iconurl.lastIndexOf("/") + 1 : 0;
						String iconName = item.iconurl.substring(iconLength);
						data.putOpt("icon", "file:///" + PluginConfig.iconCachePath + FileNameUtils.getCacheFileName(iconName));
					} else if (!TextUtils.isEmpty(item.iconurl)) {
						data.putOpt("icon", item.iconurl);
					} else {
						data.putOpt("icon", "file:///android_res/drawable/ew_placeholder.png");
					}

					// With coins shown, each item carries its raw coins and the exchange rate for
					// the page to combine; otherwise the coins slot holds the start text instead
					// of a number.
					if (SelfConstant.showCoins) {
						data.putOpt("coins", item.coins);
						data.putOpt("exchange", SelfConstant.exchange);
					} else {
						data.putOpt("coins", tipStart);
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

	/**
	 * 根据任务的索引，找到具体的任务并且转跳去任务的目标
	 * 
	 * @param index 索引
	 */
	public void gotoMarketByOffer(int index) {
		// An index past the end does nothing and leaves selectedOffer unchanged, as does an empty
		// list or one that has not been loaded yet.
		if (offerList != null && offerList.size() > index) {
			selectedOffer = offerList.get(index);
			selectedOffer.res = selectedOffer.icon;
			gotoFollow();
		}
	}

	/**
	 * 去往任务的目标地址
	 */
	public void gotoFollow() {
		// The launch and event reporting share one try block, so if the launch throws, neither the
		// log line nor the click event is recorded.
		if (selectedOffer != null) {
			selectedOffer.res = selectedOffer.icon;
			try {
				ActionUtils.gotoAction(activity, selectedOffer,"offer");
				LogUtils.log("adboost", "offer", null, "click==>" + selectedOffer.pkgname);
				if (SelfConstant.hasDataAgent) {
					EventUtils.event(getPlacementId(), null, "click",selectedOffer);
				}
			} catch (Exception e) {
				LogUtils.error(e);
			}
		}
	}

	/*
	 * 点击Offer进入详细页面
	 */
	public void gotoTaskDetial(int index) {
		if (offerList != null && offerList.size() > index) {
			// Only selects the offer and loads the detail template; showingTaskDetail turns true
			// once that page calls getTaskDetailData.
			selectedOffer = offerList.get(index);
			webView.loadUrl(buildTemplateUrl("taskdetail.htm"));
		}
	}

	// 返回Offer列表页面
	public void gotoOffer() {
		showingTaskDetail = false;
		webView.loadUrl(buildTemplateUrl("offerwall.htm"));
	}

	public JSONObject getTaskDetailData() {
		JSONObject model = new JSONObject();
		if (selectedOffer != null) {
			try {
				showingTaskDetail = true;
				selectedOffer.res = selectedOffer.icon;

				String tipEarn = activity.getString(R.string.ew_offer_tip_earn);
				String tipNext = activity.getString(R.string.ew_offer_next);

				// Set to 0 here, whereas the standalone detail page sends 1.
				model.putOpt("showTaskTitle", 0);

				if (SelfConstant.showCoins) {
					// The reward text is the earn tip plus the scaled coins truncated to an int,
					// so 15 coins at an exchange of 2.5 read as the tip followed by 37.
					model.putOpt("offerTipEarn", tipEarn + " " + (int) (selectedOffer.coins * SelfConstant.exchange));
					model.putOpt("offerCoins", SelfConstant.currencyUnit);
				} else {
					model.putOpt("offerTipEarn", tipNext);
					model.putOpt("offerCoins", "");
				}

				if (ImageCache.getInstance().isCached(selectedOffer.iconurl)) {
					// Uses the text after the last slash as the cache key, or the whole URL when
					// there is no slash, so img/x.png gives x.png.
					int len = selectedOffer.iconurl.lastIndexOf("/") != -1 ? selectedOffer.iconurl.lastIndexOf("/") + 1 : 0;
					String name = selectedOffer.iconurl.substring(len);
					model.putOpt("icon", "file://" + PluginConfig.iconCachePath + FileNameUtils.getCacheFileName(name));
				} else if (!TextUtils.isEmpty(selectedOffer.iconurl)) {
					model.putOpt("icon", selectedOffer.iconurl);
				}else{
					model.putOpt("icon","file:///android_res/drawable/ew_placeholder.png");
				}

				// Offer-specific text wins when it is non-empty; otherwise the general description
				// or title is used.
				if (!TextUtils.isEmpty(selectedOffer.offer_ldesc)) {
					model.putOpt("ldesc", selectedOffer.offer_ldesc);
				} else {
					model.putOpt("ldesc", selectedOffer.ldesc);
				}

				if (!TextUtils.isEmpty(selectedOffer.offer_sdesc)) {
					model.putOpt("sdesc", selectedOffer.offer_sdesc);
				} else {
					model.putOpt("sdesc", selectedOffer.sdesc);
				}

				if (!TextUtils.isEmpty(selectedOffer.offer_title)) {
					model.putOpt("title", selectedOffer.offer_title);
				} else {
					model.putOpt("title", selectedOffer.title);
				}


				// 任务展示回调
				try {
					LogUtils.log("adboost", "offer", null, "show==>" + selectedOffer.pkgname);
					if (SelfConstant.hasDataAgent) {
						EventUtils.event("offer", null, "show",selectedOffer);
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

	@Override
	public String getPlacementId() {
		return "offer";
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}
}

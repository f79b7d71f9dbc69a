/*
 * Wraps one SelfAdData for native display and forwards clicks to ActionUtils. getImageUrl picks a
 * random large "l" image and remembers it in imageInfo. adClick then writes that image's url into
 * adData.res before running the action, and loadImage sets res to the url it displays. As a
 * result, res reflects the image last chosen or shown.
 */
package com.ew.sdk.adboost.model;

import android.content.Context;
import android.widget.ImageView;

import com.ew.sdk.adboost.SelfConstant;
import com.ew.sdk.adboost.utils.ActionUtils;
import com.ew.sdk.adboost.utils.EventUtils;
import com.fineboost.core.plugin.AppEnv;
import com.fineboost.utils.ImageHelper;
import com.fineboost.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * NativeAd 类型的广告数据
 */
public class NativeAdData {
	
	private SelfAdData adData;
	private SelfImageInfo imageInfo;
	private String entryType;

	/**
	 * 点击 NativeAd 广告时调用
	 */
	public void adClick(Context context) {
		if (adData == null) {
			return;
		}

		if (imageInfo != null) {
			adData.res = imageInfo.imgurl;
		}

		try {
			
			ActionUtils.gotoAction(context, adData, "native");
			
			if (SelfConstant.hasDataAgent) {
				
				// Click events are sent only with a data agent and only for the selfnative or
				// native entry types; other types run the action without an event.
				if ("selfnative".equals(entryType)) {
					EventUtils.event("selfnative", null, "click", adData);
				} else if ("native".equals(entryType)) {
					EventUtils.event("native", null, "click", adData);
				}
			} 
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * 加载 NativeAd 图片时调用
	 */
	public void loadImage(ImageView imgView, String url) {

		if (adData != null) {
			adData.res = url;
		}

		ImageHelper.getInstance().displayImage(url, imgView);
	}

	/**
	 * NativeAd 图片链接
	 */
	public String getImageUrl() {
		
		return resolveImageUrl("l");
	}

	/**
	 * Each call replaces imageInfo with a new random pick, so calling it again between display and
	 * click can change the url adClick records.
	 */
	private String resolveImageUrl(String type) {
	    imageInfo = findImageInfo(type);
		if (imageInfo != null) {
			return AppEnv.buildUrl(AppEnv.resourceHost, imageInfo.imgurl);
		}

		return null;
	}

	/**
	 * NativeAd 标题
	 */
	public String getTitle() {
		if (adData != null) {
			return adData.title;
		}

		return null;
	}

	/**
	 * NativeAd 描述
	 */
	public String getLDesc() {
		if (adData != null) {
			return adData.ldesc;
		}

		return null;
	}

	public String getSDesc() {
		if (adData != null) {
			return adData.sdesc;
		}

		return null;
	}
	
	/**
	 * NativeAd ICON
	 */
	public String getIconUrl() {
		if (adData != null) {
			return adData.iconurl;
		}

		return null;
	}

	public float getCoins() {
		
		// Requires a non-null entry from setSelfAdData first; coins are scaled by
		// SelfConstant.exchange.
		return adData.coins * SelfConstant.exchange;
	}

	public void setSelfAdData(SelfAdData data, String type) {
		adData = data;
		entryType = type;
	}
	
	private SelfImageInfo findImageInfo(String type) {
		if (adData == null) {
			return null;
		}
		List<SelfImageInfo> infoList = new ArrayList<>();
		if (adData.img != null && adData.img.size() > 0) {
			for (SelfImageInfo info : adData.img) {
				if (type.equals(info.imgtype)) {
					infoList.add(info);
				}
			}
		}
		if (infoList.size() > 0) {
			// Uniform random choice among images of the requested type; null when none match.
			return infoList.get(new Random().nextInt(infoList.size()));
		}
		return null;
	}
}

/*
 * Campaign holds self-promoted ad data in static collections shared across the SDK. It holds lists
 * keyed by ad type from the "last_app_campaign" cache, lists grouped by native entry, and the push
 * list. All three are filled by parseAdList. That method turns each JSON campaign into a
 * SelfAdData with text localised for SdkEnv.language, drops entries with non-positive weight,
 * preloads icons and sorts by weight, highest first. Each init method clears its collection and
 * refills it in place, so holders of these references see the new contents.
 */
package com.ew.sdk.adboost.model;

import android.text.TextUtils;

import com.fineboost.core.plugin.DataStore;
import com.fineboost.core.plugin.SdkEnv;
import com.fineboost.utils.ImageLoader;
import com.fineboost.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Campaign {

    public static final HashMap<String, ArrayList<SelfAdData>> optionMap = new HashMap<>(3);
    public static final HashMap<String ,SelfAdData> cacheDataMap = new HashMap<>(4);
    public static final ArrayList<SelfNativeData> selfNativeDatas = new ArrayList<>();
    public static final ArrayList<SelfAdData> pushSelfAdDatas = new ArrayList<>(4);

    /**
     * Set once and never reset, so the default interstitial and native data are cached only on the
     * first successful load.
     */
    private static boolean cacheLoaded = false;

    public static void initFromJson(){
        String cfg = DataStore.shared.getString("last_app_campaign");
        if(TextUtils.isEmpty(cfg))
            return;

        try {
            // Cleared only when a cached string exists. A repeated "adtype" replaces the earlier
            // list, and a non-object element ends the loop, leaving a partial map and skipping
            // cacheDefaultAds.
            optionMap.clear();
            JSONArray jsonArray = new JSONArray(cfg);
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject data = (JSONObject)jsonArray.get(i);
                String adType = data.optString("adtype");
                ArrayList<SelfAdData> list = parseAdList(adType,data.optJSONArray("contents"),true);
                optionMap.put(adType, list);
            }

            cacheDefaultAds();

        } catch (Exception e) {
            LogUtil.exception(e);
        }
    }

    private static void cacheDefaultAds() {
        if(cacheLoaded) return ;
        // The flag is set before the cache calls, so if one throws it is not retried.
        cacheLoaded = true;
        DataAdapter.cacheSelfAdData("interstitial");
        DataAdapter.cacheSelfAdData("native");
    }

    public static void initSelfNativeData(JSONArray array){

        try {
            // Cleared before the null check, so a missing array leaves the native list empty.
            selfNativeDatas.clear();
            if(array != null && array.length() > 0){
                for(int i = 0; i < array.length(); i++){
                    JSONObject data = (JSONObject)array.get(i);
                    SelfNativeData nativeData = new SelfNativeData();
                    nativeData.entry = data.optString("entry");
                    nativeData.contents = parseAdList(nativeData.entry,data.optJSONArray("contents"),true);
                    selfNativeDatas.add(nativeData);
                }
            }
        } catch (Exception e) {
            LogUtil.exception(e);
        }
    }

    /**
     * 推送自家广告
     */
    public static void initPushSelfData(JSONArray array){
        // Unlike the native list, a null array leaves the existing push entries in place.
        if(array == null) return;
        try {
            pushSelfAdDatas.clear();
            List<SelfAdData> list = parseAdList("push",array,true);
            pushSelfAdDatas.addAll(list);
        } catch (Exception e) {
            LogUtil.exception(e);
        }
    }

    /**
     * Returns an empty list for a null array. The failure of a single entry is logged and that
     * entry is skipped. If the outer loop itself fails, the entries built so far are returned
     * without the weight sort.
     */
    private static ArrayList<SelfAdData> parseAdList(String adType, JSONArray campListArray,boolean preLoadImg) {
        if(campListArray == null) return new ArrayList<SelfAdData>();
        String lang = SdkEnv.language;
        int len = campListArray.length();
        ArrayList<SelfAdData> list = new ArrayList<SelfAdData>(len);

        try {
            for(int i = 0; i < len; i++){
                // a non-object entry aborts the whole list
                JSONObject data = (JSONObject)campListArray.get(i);
                try {
                    SelfAdData adData = new SelfAdData();
                    adData.name = data.optString("name");
                    //title
                    if (data.has("title_"+lang)){
                        adData.title = data.optString("title_"+lang);
                    }else{
                        adData.title = data.optString("title");
                    }
                    //sdesc
                    if (data.has("sdesc_"+lang)){
                        adData.sdesc = data.optString("sdesc_"+lang);
                    }else{
                        adData.sdesc = data.optString("sdesc");
                    }
                    //ldesc
                    if (data.has("ldesc_"+lang)){
                        adData.ldesc = data.optString("ldesc_"+lang);
                    }else{
                        adData.ldesc = data.optString("ldesc");
                    }

                    if (data.has("offer_title_" + lang)) {
                        adData.offer_title = data.optString("offer_title_" + lang);
                    } else {
                        adData.offer_title = data.optString("offer_title");
                    }

                    // offer_sdesc
                    if (data.has("offer_sdesc_" + lang)) {
                        adData.offer_sdesc = data.optString("offer_sdesc_" + lang);
                    } else {
                        adData.offer_sdesc = data.optString("offer_sdesc");
                    }

                    // offer_ldesc
                    if (data.has("offer_ldesc_" + lang)) {
                        adData.offer_ldesc = data.optString("offer_ldesc_" + lang);
                    } else {
                        adData.offer_ldesc = data.optString("offer_ldesc");
                    }

                    adData.condition = data.optString("condition");

                    adData.pkgname = data.optString("pkgname");
                    adData.icon = data.optString("icon");
                    adData.action = data.optString("action");
                    adData.uri = data.optString("uri");
                    adData.weburl = data.optString("weburl");
                    adData.weight = data.optInt("weight");
                    adData.tasktype = data.optString("tasktype");
                    adData.socialid = data.optString("socialid");
                    adData.pageid = data.optString("pageid");
                    adData.feature = data.optString("feature");
                    adData.coins = data.optInt("coins");
                    adData.pub_account = data.optString("pubaccount");
                    adData.ad_pubid = data.optString("ad_pubid");
                    adData.market = parseMarketInfo(data.optJSONObject("market"));
                    adData.duration = data.optInt("duration");
                    adData.videoenable = data.optInt("videoenable");

                    // The weight filter comes after field parsing but before icon handling, so
                    // skipped entries trigger no image preloads.
                    if(adData.weight <= 0) continue;

                    if (!TextUtils.isEmpty(adData.icon)){
                        // Any icon containing an http or https scheme is used as is; other values
                        // are treated as relative and resolved through SdkEnv.resolveUrl.
                        if (adData.icon.contains("http://") || adData.icon.contains("https://")) {
                            adData.iconurl = adData.icon;
                        }else {
                            adData.iconurl = SdkEnv.resolveUrl(SdkEnv.context, adData.icon);
                        }
                    }

                    if(!TextUtils.isEmpty(adData.iconurl)){
                        ImageLoader.getInstance().preload(adData.iconurl);
                    }
                    //img
                    JSONArray imgArray = data.optJSONArray("img");
                    if(imgArray != null && imgArray.length() > 0){
                        int imgArrayLen = imgArray.length();
                        ArrayList<SelfImageInfo> list2 = new ArrayList<SelfImageInfo>(imgArrayLen);
                        for(int j = 0; j < imgArrayLen ; j++){
                            JSONObject imginfo = (JSONObject)imgArray.get(j);
                            String type = imginfo.optString("type");
                            String resolution = imginfo.optString("resolution");
                            // An image is kept only when its resolution splits on "x" into exactly
                            // two parts. For example "1200x628" is kept, while "1200" or an empty
                            // string is dropped. The dimensions themselves are not stored.
                            if(TextUtils.isEmpty(resolution)) continue;
                            String[] array = resolution.split("x");
                            if(array.length != 2) continue;
                            SelfImageInfo img = new SelfImageInfo();
                            img.imgtype = type;
                            img.imgurl = imginfo.optString("imgurl");
                            list2.add(img);
                        }
                        adData.img = list2;
                    }
                    JSONArray videoArray = data.optJSONArray("video");
                    if(videoArray != null && videoArray.length() > 0){
                        List<SelfVideoInfo> videoInfoList = new ArrayList<SelfVideoInfo>();
                        for(int k = 0; k < videoArray.length(); k++){
                            JSONObject videoinfo = (JSONObject)videoArray.get(k);
                            SelfVideoInfo info = new SelfVideoInfo();
                            info.type = videoinfo.optString("type");
                            info.videourl = videoinfo.optString("videourl");
                            info.condition = videoinfo.optString("condition");
                            info.priority = videoinfo.optInt("priority");
                            // Videos without a URL are dropped, so video holds only playable
                            // entries.
                            if(!TextUtils.isEmpty(info.videourl))
                                videoInfoList.add(info);
                        }
                        adData.video = videoInfoList;
                    }
                    list.add(adData);
                }catch (Exception e){
                    LogUtil.exception(e);
                }
            }
            //排序
            Collections.sort(list,new Comparator<SelfAdData>(){
                @Override
                public int compare(SelfAdData o1, SelfAdData o2) {
                    // Every weight here is positive, so this subtraction cannot overflow.
                    // Collections.sort is stable, so equal weights keep their JSON order.
                    return o2.weight - o1.weight;
                }
            });

        }catch (Exception e){
            LogUtil.exception(e);
        }
        return list;
    }

    /**
     * 获取商店详细信息类
     */
    private static SelfMarketInfo parseMarketInfo(JSONObject marketJson) {
        // Always returns an object, empty when no "market" JSON is given. If reading an "other"
        // element fails, other stays unset while main keeps its value.
        SelfMarketInfo marketInfo = new SelfMarketInfo();
        if(marketJson != null){

            try {
                marketInfo.main = marketJson.optString("main");
                JSONArray arr = marketJson.optJSONArray("other");
                if(arr != null){
                    String[] array = new String[arr.length()];
                    for(int i = 0; i < arr.length(); i++){
                        array[i] = arr.getString(i);
                    }
                    marketInfo.other = array;
                }
            } catch (JSONException e) {
                LogUtil.error("get market info error!",e);
            }
        }
        return marketInfo;
    }

}

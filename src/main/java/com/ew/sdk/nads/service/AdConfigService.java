/*
 * Holds the ad configuration for the SDK as one shared singleton: it fetches an encrypted config
 * from a remote host, stores it in preferences, and parses the stored copy into per-type lists of
 * ad networks plus condition lists that gate init, load, show, delay and gift behaviour.
 * loadRemoteData only writes the decrypted text to preferences and then calls
 * AdManager.initDataConfig, while loadLocalConfig parses that stored text, first the "adopt"
 * section into sorted network lists and then the "adctrl" section into conditions. The weight
 * helpers (isShowAd, isShowSelfAd, canShowAd, canShowSelfAd) all draw on weightDatas through one
 * random "pool:self" ratio. Later callers read the public fields directly, so the parse order
 * fixes what they see.
 */
package com.ew.sdk.nads.service;

import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.ew.sdk.adboost.model.AdConfig;
import com.ew.sdk.ads.common.Constant;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.ads.model.ConditionDelay;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.AdPlatform;
import com.ew.sdk.nads.ad.chartboost.ChartBoostSdk;
import com.ew.sdk.nads.model.AdCondition;
import com.ew.sdk.nads.model.AdDelay;
import com.ew.sdk.nads.model.AdMaxImpressions;
import com.ew.sdk.nads.model.AdsData;
import com.ew.sdk.nads.model.FrequencyCondition;
import com.ew.sdk.nads.model.Priority;
import com.ew.sdk.nads.util.AdImpressionsUtil;
import com.fineboost.analytics.channel.AdjustChannel;
import com.fineboost.analytics.channel.SdkChecker;
import com.fineboost.core.condition.ConditionHelper;
import com.fineboost.core.plugin.BaseCondition;
import com.fineboost.core.plugin.CoreContext;
import com.fineboost.core.plugin.SdkParams;
import com.fineboost.core.plugin.TestDeviceManager;
import com.fineboost.utils.CipherUtils;
import com.fineboost.utils.DebugFlags;
import com.fineboost.utils.LogUtils;
import com.fineboost.utils.NetworkUtils;
import com.fineboost.utils.http.HttpCallback;
import com.fineboost.utils.http.HttpHelper;
import com.fineboost.utils.http.HttpRequest;
import com.fineboost.utils.http.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigService {

    /************************* -------------------------- 变量定义  --------------------------- ***************************/
    public ArrayList<AdCondition> weightDatas = new ArrayList<>(4);
    public HashMap<String, Long> adLastShowTimeMap = new HashMap<>(4);//每种类型广告，最后点击成功的时间
    /**
     * Keyed by the hashCode of the ad type string from the "adopt" keys; replaceAd looks lists up
     * with the same type.hashCode(), so both sides must hash the same string. Each list is kept
     * sorted with the highest current_priority first.
     */
    public SparseArray<ArrayList<AdsData>> allAdDatas = new SparseArray<>(4);//所有类型广告
    /**
     * Keyed like allAdDatas by the ad type's hashCode; parseAdDatas stores max_filled here,
     * raising any value below 1 to 1.
     */
    public SparseIntArray adMaxFillMap = new SparseIntArray(4);

    public ArrayList<FrequencyCondition> frequencyConditionList = new ArrayList<>(3);
    public ArrayList<AdCondition> adMutexConditionList = new ArrayList<>(1);
    public ArrayList<AdCondition> adInitConditionList = new ArrayList<>(1);
    public ArrayList<AdCondition> adLoadConditionList = new ArrayList<>(1);
    public ArrayList<AdCondition> adShowConditionList = new ArrayList<>(1);
    /**
     * Filled from "delay_ctrl" by parseAdDelays; getAdDelay picks one entry from it with
     * ConditionHelper.findBestIndex.
     */
    private ArrayList<BaseCondition> delayConditionList = new ArrayList<>(1);
    public ArrayList<AdCondition> userFromConditonList = new ArrayList<>(1);
    /**
     * Filled from "gift_ctrl"; loadGift reads the value of the best-matching entry.
     */
    private ArrayList<BaseCondition> giftConditionList = new ArrayList<>(1);
    /**
     * Values of close_init conditions that match with no context, computed once in applyAdConfig,
     * so later readers need not evaluate the conditions again.
     */
    public ArrayList<String> adInitValueList = new ArrayList<>(1);
    public ArrayList<String> adLoadValueList = new ArrayList<>(1);
    public SparseIntArray showStartMap = new SparseIntArray(1);//每种类型广告，可以显示的启动次数
    public SparseIntArray showFrequencyMap = new SparseIntArray(3);//每种类型广告，显示频率

    /**
     * Set to true by both HTTP callbacks in loadRemoteData, whether the request succeeded or not.
     */
    public boolean isInitData = false;
    /**
     * Distinct network entries across all ad types, rebuilt on every parseAdDatas call; duplicates
     * are kept out using AdsData's own equality.
     */
    private CopyOnWriteArrayList<AdsData> adPlatformList = new CopyOnWriteArrayList<>();

    /**
     * Guards loadRemoteData against overlapping requests; both HTTP callbacks reset it to false.
     */
    boolean isRequesting;
    /**
     * Stored in seconds since the epoch, matching checkUpdateData, which divides currentTimeMillis
     * by 1000. It starts at 0, so the first check always triggers a fetch.
     */
    public static long lastUpdataTime; //上次更新超时时间
    public static int ad_timeout = 3600;//广告加载默认超时时间
    public static int ngads_update_freq = 6;//更新广告配置表的时间间隔，默认为6小时。

    public static String videoTaskWeight;
    public boolean isBefore;
    public int startpos;

    public String inmboiAppCountId = "";//inmobi appid
    public String vungleAppId = "";//vungle appid
    public String ironsourceAppKey = "";
    public String unityGameId = "";//UnityAds
    public String touTiaoAppId = "";
    /**
     * Keyed by the hashCode of network name plus placement id (plus ad type for most networks), as
     * built in registerAdDataIds.
     */
    public SparseArray<AdsData> adDatas_AdIds = new SparseArray<>(8); //ad_id and adData
    /**
     * Only 0 or 1; initAdStrategyConfigs sets 1 when the app param is exactly "1".
     */
    public static int banner_style = 0;
    /**
     * Only ever set to 1 in this class, never reset to 0.
     */
    public static int fbddingPriorityCtrl = 0;
    public static int bidding_request_min_time;
    public static int bidding_request_max_time = 86400;

    /**
     * Holder idiom: the JVM creates INSTANCE when getInstance first touches this class, which
     * gives lazy, thread-safe construction without locking.
     */
    private static class SingletonHolder {
        private static final AdConfigService INSTANCE = new AdConfigService();
    }
    public static AdConfigService getInstance() {
        return SingletonHolder.INSTANCE;
    }
    private AdConfigService(){}

    /**
     * Recreates the list if it was set to null, so callers never receive null.
     */
    public CopyOnWriteArrayList<AdsData> getAdPlatformList(){
        if (adPlatformList ==null){
            adPlatformList = new CopyOnWriteArrayList<>();
        }
        return adPlatformList;
    }

    /**
     * Recomputes which loads are switched off for the given context; clearing first drops values
     * from any earlier context. Any failure is printed and leaves the list as far as it got.
     */
    public void loadAdLoadData(String context) {
        try {
            adLoadValueList.clear();
            adLoadValueList.addAll(getAdConditionVaules(this.adLoadConditionList, context,null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new list every time, empty rather than null for a null or empty input. Each
     * matching condition's comma-separated value is split and appended, so a value
     * "admob,facebook" adds two entries. Duplicates are kept.
     */
    public ArrayList<String> getAdConditionVaules(ArrayList<AdCondition> conditionList, String context,String campaign){
        if (conditionList != null && !conditionList.isEmpty()){
            // Iterates over a copy, so changes made to the field list while this loop runs do not
            // affect this pass.
            ArrayList<AdCondition> adConditions = new ArrayList(conditionList);
            int size = adConditions.size();
            ArrayList<String> valueList = new ArrayList<>(size);
            for(int i=0;i<size;i++){
                AdCondition info = adConditions.get(i);
                if (ConditionHelper.matches(info.expression,context,campaign,null) && !TextUtils.isEmpty(info.value)){
                    String[] strings = info.value.split(",");
                    if (LogUtils.isDebug() && info.expression.startsWith("from_in")){
                        for (String w : strings) {
                            LogUtils.debug("from_in close load: " + w + " ");
                        }
                    }
                    Collections.addAll(valueList,strings);
                }
            }
            return valueList;
        }
        return new ArrayList<>();
    }

    /**
     * 加载本地数据
     */
    public boolean loadLocalConfig() {
        // The stored JSON must be parsed in this order: parseAdDatas fills allAdDatas first,
        // because applyAdConfig runs applyAdjustChannel, which reorders those lists. If "adopt" or
        // "adctrl" is missing, the null access throws, the exception is logged and false is
        // returned; a failure in "adctrl" leaves the network lists from "adopt" already replaced.
        try {

            String cfg = CoreContext.prefs.getString("LAST_AD_CONFIG_DATA");
            if (!TextUtils.isEmpty(cfg)) {
                JSONObject postData = new JSONObject(cfg);
                JSONObject adopt = postData.optJSONObject("adopt");
                parseAdDatas(adopt);
                JSONObject adctrl = postData.optJSONObject("adctrl");
                applyAdConfig(adctrl);
                // Only raises Constant.childDirected to true; a stored false leaves whatever value
                // it already had.
                if (CoreContext.prefs.getBoolean("isChildDirected")) {
                    Constant.childDirected = true;
                }
                return true;
            }
        } catch (Exception e) {
            LogUtils.exception(e);
        }
        return false;
    }

    /**
     * 对Adjust channel的处理
     */
    private void applyAdjustChannel() {
        // Does nothing unless the adjust SDK is present and SdkParams.adjustChannelMap has
        // entries. Otherwise it maps the adjust ad network to a channel and lifts matching
        // networks within each ad type.
        boolean hasAdjust = SdkChecker.hasSdk("adjust");
        if (!hasAdjust || SdkParams.adjustChannelMap == null || SdkParams.adjustChannelMap.size() == 0) {
            if (LogUtils.isDebug()) {
                LogUtils.debug("[Adjust channel] no adjust sdk or channelMap is null!");
            }
            return;
        }
        String channel = null;
        String adChannel = AdjustChannel.getAdNetwork();
        if (LogUtils.isDebug()) {
            LogUtils.debug("Adjust channel Ad: " + adChannel);
        }
        //匹配adNets
        if (!TextUtils.isEmpty(adChannel)) {
            // Matching is by substring on the lowercased network: a key "xyz_admob_net" matches a
            // network "admob". The first match wins. Its value is recorded in
            // SdkParams.adjustAdNetwork before "admob" is widened to "admob,adnative", so both
            // networks later count as the channel.
            for (Map.Entry<String, String> entry : SdkParams.adjustChannelMap.entrySet()) {
                if (entry.getKey().contains(adChannel.toLowerCase())) {
                    channel = entry.getValue();
                    SdkParams.adjustAdNetwork = channel;
                    switch (channel) {
                        case "admob":
                            channel = channel + ",adnative";
                            break;
                    }
                    break;
                }
            }
        }
        if (LogUtils.isDebug()) {
            LogUtils.debug("[Adjust channel] adNets: " + channel);
        }
        //更新广告列表
        if (!TextUtils.isEmpty(channel)) {
            // Without parsed network lists there is nothing to reorder, which is why
            // loadLocalConfig parses "adopt" before "adctrl".
            if (allAdDatas == null || allAdDatas.size() <= 0) {
                return;
            }

            List<AdCondition> rightConditions = new ArrayList<>();
            // A user_from value has the form "name:count". A condition is kept when its name part
            // occurs inside the channel string, so "admob:2" is kept for channel "admob,adnative".
            for (AdCondition condition : this.userFromConditonList) {
                String[] splitValue = condition.value.split(":");
                if (splitValue != null && splitValue.length > 0) {
                    if (channel.contains(splitValue[0])) {
                        rightConditions.add(condition);
                        if (LogUtils.isDebug()) {
                            LogUtils.debug("[Adjust channel] right condition: " + condition.expression + " ; value: " + condition.value);
                        }
                    }
                }
            }

            int size = allAdDatas.size();
            for (int i = 0; i < size; i++) {
                ArrayList<AdsData> adDatas = allAdDatas.valueAt(i);
                if (adDatas == null) {
                    continue;
                }
                int length = adDatas.size();
                if (length <= 0) {
                    continue;
                }

                // Lists are already sorted in descending priority, so element 0 holds the highest
                // current_priority of the type. Adding it to a matched entry moves that entry to
                // the top or ties it.
                int max_priority = adDatas.get(0).current_priority;
                String adType = adDatas.get(0).type;
                //没有匹配的来源配置，则为0
                int updateNum = 0;
                // For each type, the first kept condition whose expression matches the type
                // decides how many entries to lift: 100 when no count is given, otherwise the
                // parsed count. A count that fails to parse keeps 100. If nothing matches, the
                // type is left untouched.
                if (rightConditions.size() > 0) {
                    for (AdCondition adCondition : rightConditions) {
                        if (ConditionHelper.matchesAdType(adCondition.expression,adType)) {
                            updateNum = 100;
                            String[] splitValue = adCondition.value.split(":");
                            if (splitValue != null && splitValue.length > 1) {
                                try {
                                    updateNum = Integer.parseInt(splitValue[1]);
                                } catch (NumberFormatException e) {
                                    LogUtils.exception(e);
                                }
                            }
                            break;
                        }
                    }
                }

                if (LogUtils.isDebug()) {
                    LogUtils.debug("[Adjust channel] updateNum = " + updateNum + "; max_priority = " + max_priority + "; adType: " + adType);
                }
                if (updateNum <= 0) {
                    continue;
                }

                // 提升匹配渠道的优先级，最多提升 updateNum 个
                int currentNum = 0;
                for (int j = 0; j < length; j++) {
                    AdsData adsData = adDatas.get(j);
                    //提升渠道值
                    if (channel.contains(adsData.name) && updateNum > currentNum) {
                        adsData.current_priority += max_priority;
                        currentNum++;
                        if (LogUtils.isDebug()) {
                            LogUtils.debug("[Adjust channel] update priority name: " + adsData.name + "; id = " + adsData.adId + "; current_priority= " + adsData.current_priority + "; currentNum = " + currentNum);
                        }
                    }
                }
                // Re-sorts so that lifted entries take their new place before loads read the list.
                sortAdDatas(adDatas);
            }
        }
    }

    public void initAdStrategyConfigs() {
        // Reads a separately stored app config ("last_app_cfg"), not the ad config. Everything
        // runs in one try, so an exception in an early step, such as a missing "adtype_ctrl",
        // skips the banner and bidding settings that follow.
        String cfg = CoreContext.prefs.getString("last_app_cfg");
        if (TextUtils.isEmpty(cfg)) {
            if (LogUtils.isDebug()) {
                LogUtils.warn("location ad configs is null");
            }
            return;
        }
        try {
            JSONObject location = new JSONObject(cfg);

            //video_task
            JSONObject adtype_ctrl = location.optJSONObject("adtype_ctrl");
            // The chosen "video:task" ratio string lands in the static videoTaskWeight, which
            // randomVideoTaskType and checkVideoTaskWeight read later.
            JSONArray video_task = adtype_ctrl.optJSONArray("video_task");
            videoTaskWeight = parseVideoTaskWeight(video_task);

            //banner 广告样式
            String bannerStyleVal = AdConfig.getInstance().getAppParams("_fineboost_banner_style");
            // Any value other than "1", including empty, gives style 0, so banner_style only ever
            // ends up as 0 or 1.
            if ("".equals(bannerStyleVal) || !bannerStyleVal.equals("1")) {
                banner_style = 0;
            } else {
                banner_style = Integer.parseInt(bannerStyleVal);
            }

            if ("1".equals(AdConfig.getInstance().getAppParams("fbdding_priority_ctrl"))) {
                fbddingPriorityCtrl = 1;
            }
            if (LogUtils.isDebug()) {
                LogUtils.debug("[initAdStrategyConfigs] fbdding_priority_ctrl is " + fbddingPriorityCtrl);
            }
            //fbidding时间设置
            String fb_bidding_request_time_set = AdConfig.getInstance().getAppParams("_fineboost_fbidding_request_time");
            // The bidding time string is only parsed when it is non-empty; otherwise the static
            // defaults stay.
            if (!"".equals(fb_bidding_request_time_set)) {
                parseBiddingRequestTime(fb_bidding_request_time_set);
            }
        } catch (Exception e) {
            LogUtils.exception(e);
        }
    }

    /**
     * _fineboost_fbidding_request_time 的解析
     * @param request_time_set
     */
    private void parseBiddingRequestTime(String request_time_set) {
        String[] time = request_time_set.split(",");
        if (time == null) return;
        try {
            if (time.length == 2) {
                int max_time = Integer.parseInt(time[0]);
                int min_time = Integer.parseInt(time[1]);
                // 限制一下大小 不能小于30秒
                if (max_time < 30) {
                    max_time = 86400;
                }
                //限制最大的时间 不能大于24小时
                if (min_time > 86400) {
                    min_time = 86400;
                }
                if (min_time < max_time) {
                    max_time = 86400;
                    min_time = 86400;
                }
                if (min_time == max_time) {
                    max_time -= 1;
                }
                bidding_request_min_time = max_time;
                bidding_request_max_time = min_time;
            }
            if (time.length == 1) {
                bidding_request_max_time = 86400;
            }
        } catch (Exception e) {
            LogUtils.error("fbidding_request_time parse error ", e);
        }

    }


    /**
     * 是否显示广告 【广告全部问题】
     *
     * @return
     */
    public boolean isShowAd(String adType,String scene) {
        // Returns false at once without a network. For "video", both computed results 0 and 1
        // allow showing and only -1 blocks; every other type needs exactly 1, so there the random
        // draw can block the ad.
        boolean isNetWorkState = NetworkUtils.isNetworkAvailable(CoreContext.context);
        if (!isNetWorkState) {
            if (LogUtils.isDebug()) {
                LogUtils.debug("NGAds_AdConfig_isShowAd_isNetworkAvailable: " + false + "_" + adType);
            }
            return false;
        }
        int weight = computeAdWeightResult(adType, scene, false);
        boolean result;
        if ("video".equals(adType))  {
            result = weight >= 0;
        }  else {
            result = weight == 1;
        }
        return result;
    }

    /**
     * 是否显示自己广告 【控制比例问题】
     *
     * @return true-自己广告； false-池子广告
     */
    public boolean isShowSelfAd(String adType,String scene) {
        boolean isNetWorkState = NetworkUtils.isNetworkAvailable(CoreContext.context);
        if (!isNetWorkState) {
            if (LogUtils.isDebug()) {
                LogUtils.debug("NGAds_AdConfig_isShowSelfAd_isNetworkAvailable: " + false + "_" + adType);
            }
            return false;
        }

        // Uses the self-ad mode of computeAdWeightResult: 1 means the draw chose the app's own ad,
        // while 0 (pool) and -1 (self ads disabled) both give false.
        int weight = computeAdWeightResult(adType,scene, true);
        //1-自己广告； 0-池子广告
        return weight == 1;
    }

    /**
     * 是否有资格加载自己广告（根据控制比例的权重）
     * @param adType
     * @param scene
     * @return
     */
    public boolean canShowSelfAd(String adType,String scene) {
        boolean has_network = NetworkUtils.isNetworkAvailable(CoreContext.context);
        if (!has_network) return false;
        boolean isClose = true;
        // True unless the weight rule shuts self ads off (-1). A random draw of 0 still counts as
        // allowed, so this checks eligibility rather than the outcome of one draw.
        int weight = computeAdWeightResult(adType,scene, true);
        if (weight == -1) {
            isClose = false;
        }
        if (!isClose && LogUtils.isDebug()) {
            LogUtils.debug("NGAds_AdConfig_AdWeight_canShowSelfAd_self ad is closed!");
        }
        return isClose;
    }

    /**
     * 是否可以显示广告，主要是用在权重为0的情况下，采取返回默认显示的广告
     *
     * @param adType
     * @param scene
     * @return
     */
    public boolean canShowAd(String adType,String scene) {
        boolean has_network = NetworkUtils.isNetworkAvailable(CoreContext.context);
        if (!has_network) {
            if (LogUtils.isDebug()) {
                LogUtils.debug("has no network!");
            }
            return false;
        }
        boolean isClose = false;
        try {
            // Any result other than -1 counts as open, so a draw of 0 still allows a default ad.
            // An exception from the weight computation, for example a non-numeric weight, is
            // logged and treated as closed.
            int weight = computeAdWeightResult(adType,scene, false);
            if (weight != -1) {//只要不为关闭状态，都可以返回默认显示的广告
                isClose = true;
            }
        } catch (Exception e) {
            LogUtils.exception(e);
        }

        //只判断关闭的状态
        if (!isClose && LogUtils.isDebug()) {
            LogUtils.debug("NGAds_AdConfig_AdWeight_canShowAd_ad is closed!");
        }
        return isClose;
    }

    /**
     * isSelf 为 true : 判断是否显示自家广告， false : 判断能否显示广告
     *
     * @param adType
     * @param isSelf
     * @return
     */
    private int computeAdWeightResult(String adType,String scene, boolean isSelf) {
        // Returns -1 (off), 0 or 1. It keeps weight rules whose condition matches this type and
        // scene and whose value is this type or "default", then uses the one with the highest
        // priority; on a tie the earliest wins because the comparison is strict.
        if (weightDatas == null || weightDatas.size() == 0) {
            if (LogUtils.isDebug()) {
                LogUtils.debug("NGAds_AdConfig_AdWeight_isSelf: " + isSelf + "_weightDatas is null! _adtype: " + adType);
            }
            return -1;
        }
        String weightStr = null;
        int size = weightDatas.size();
        ArrayList<AdCondition> tempList = new ArrayList<AdCondition>(size);
        for (int i = 0; i < size; i++) {
            AdCondition adWeightData = weightDatas.get(i);
            // A rule listed for "default" competes equally with type-specific rules; only priority
            // decides between them.
            if (adWeightData != null && ConditionHelper.matches(adWeightData.expression,adType,scene,null)) {
                if (adType.equals(adWeightData.value) || "default".equals(adWeightData.value)) {
                    tempList.add(adWeightData);
                }
            }
        }
        int listSize = tempList.size();
        //根据priority优先级
        int max_prioriry = -1;
        int correctIndex = -1;
        for (int i = 0; i < listSize; i++) {
            if (tempList.get(i).priority > max_prioriry) {
                max_prioriry = tempList.get(i).priority;
                correctIndex = i;
            }
        }
        if (correctIndex != -1) {
            weightStr = tempList.get(correctIndex).weight;
            if (TextUtils.isEmpty(weightStr)) {
                // A chosen rule with an empty weight acts as "100:1", about one self ad in 101
                // draws.
                weightStr = "100:1";
            }
            LogUtils.debug("NGAds_AdConfig_AdWeight_weightStr: " + weightStr + "_adtype: " + adType);
        } else {
            return -1;
        }


        Random random = new Random();
        int randomValue;//普通比例，值越大，概率越大
        String[] splits = weightStr.split(":");
        if (splits == null || splits.length != 2) {
            return -1;
        } else {
            // A non-numeric part throws NumberFormatException out of this method; only canShowAd
            // catches it.
            int firstNum = Integer.parseInt(splits[0]);
            int secondNum = Integer.parseInt(splits[1]);
            //第一个值表示池子的权重，第二个值表示自家广告的权重

            if (isSelf && secondNum <= 0) {//自家广告不投放，只看池子
                return -1;
            } else if (isSelf && firstNum <= 0) {//自家广告全部投放
                return 1;
            } else if (!isSelf && firstNum <= 0) { //池子不投放，只看自家广告原配置
                return -1;
            } else if (!isSelf && secondNum <= 0) { //池子全部投放
                return 1;
            } else {//正常情况
                // The draw is uniform over 1..first+second. With "100:1" the range is 1..101, and
                // only 101 exceeds 100, so self mode returns 1 and pool mode returns 0 once in 101
                // draws.
                randomValue = random.nextInt(firstNum + secondNum) + 1;
                if (isSelf) {//自家广告返回
                    if (randomValue > firstNum) {//1-自己广告   随机数超出第一个值，则显示自家
                        return 1;
                    } else {//0-池子广告；
                        return 0;
                    }
                } else {//广告是否显示
                    if (randomValue > firstNum) {//随机数超出第一个值，则不显示广告
                        return 0;
                    } else {//显示广告；
                        return 1;
                    }
                }
            }
        }

    }

    /**
     * 获取广告权重数组
     *
     * @return
     */
    public int[] getAdWeightArray(String adType,String scene) {
        // Uses the same rule selection as computeAdWeightResult but returns the parsed [pool,
        // self] pair instead of drawing. It returns null when no rule applies or the weight is not
        // two colon-separated parts.
        if (weightDatas == null || weightDatas.size() == 0) {
            if (LogUtils.isDebug()) {
                LogUtils.debug("NGAds_AdConfig_AdWeight_weightDatas is null! _adtype: " + adType);
            }
            return null;
        }
        String weightStr = null;
        int size = weightDatas.size();
        ArrayList<AdCondition> tempList = new ArrayList<AdCondition>(size);
        for (int i = 0; i < size; i++) {
            AdCondition adWeightData = weightDatas.get(i);
            if (adWeightData != null && ConditionHelper.matches(adWeightData.expression, adType, scene, null)) {
                if (adType.equals(adWeightData.value) || "default".equals(adWeightData.value)) {
                    tempList.add(adWeightData);
                }
            }
        }
        int listSize = tempList.size();
        //根据priority优先级
        int max_prioriry = -1;
        int correctIndex = -1;
        for (int i = 0; i < listSize; i++) {
            if (tempList.get(i).priority > max_prioriry) {
                max_prioriry = tempList.get(i).priority;
                correctIndex = i;
            }
        }
        if (correctIndex != -1) {
            weightStr = tempList.get(correctIndex).weight;
            if (TextUtils.isEmpty(weightStr)) {
                weightStr = "100:1";
            }
            if (LogUtils.isDebug()) {
                LogUtils.debug("NGAds_AdConfig_AdWeight_weightStr: " + weightStr + "_adtype: " + adType);
            }
        } else {
            return null;
        }
        String[] splits = weightStr.split(":");
        int[] results = new int[2];
        if (splits == null || splits.length != 2) {
            return null;
        } else {
            int firstNum = Integer.parseInt(splits[0]);
            int secondNum = Integer.parseInt(splits[1]);
            results[0] = firstNum;
            results[1] = secondNum;
        }
        return results;
    }

    /**
     * 解析字符串
     * @param str
     * @return
     */
    private HashMap<String, String> parseKeyValueMap(String str,String split) {
        // Splits on the given separator, then each piece at its first colon: "1:30,2:60" gives
        // {1=30, 2=60}. Pieces without a colon, or with an empty key or value, are dropped, and a
        // repeated key keeps its last value.
        String[] result = str.split(split);
        HashMap<String, String> map = new HashMap<String, String>(result.length);
        int index;
        for (String temp : result) {
            if ((index = temp.indexOf(":")) != -1) {
                String key = temp.substring(0, index);
                String value = temp.substring(index + 1);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) map.put(key, value);
            }
        }
        return map;
    }

    /**
     * 解析广告权重
     *
     * @param ad_weight
     * @return
     */
    private ArrayList<AdCondition> parseAdWeightConditions(JSONArray ad_weight) {
        // A null or empty array yields null, not an empty list; weightDatas then becomes null and
        // the weight helpers treat that as "off".
        if (ad_weight == null || ad_weight.length() == 0) {
            return null;
        }
        try {
            int length = ad_weight.length();
            ArrayList<AdCondition> weightList = new ArrayList<AdCondition>(length);
            for (int i = 0; i < length; i++) {
                JSONObject obj = (JSONObject) ad_weight.get(i);
                String adtype = obj.optString("adtype");
                if (TextUtils.isEmpty(adtype)) {
                    continue;
                }
                // An entry with adtype "banner,video" becomes two conditions sharing the same
                // weight, condition and priority. Entries with no adtype are skipped.
                String[] adtypes = adtype.split(",");
                String weight = obj.optString("weight");
                String condition = obj.optString("condition");
                int priority = obj.optInt("priority");
                for (String s : adtypes) {
                    AdCondition adWeightData = new AdCondition();
                    adWeightData.value = s;
                    adWeightData.weight = weight;
                    adWeightData.expression = condition;
                    adWeightData.priority = priority;
                    weightList.add(adWeightData);
                }
            }
            return weightList;
        } catch (JSONException e) {
            LogUtils.exception(e);
        }
        return null;
    }

    /**
     * 解析视频任务权重
     *
     * @param array
     * @return
     */
    private String parseVideoTaskWeight(JSONArray array) {
        // Turns each entry into a condition and returns the weight of the one ConditionHelper
        // picks with no context. It returns null when the array is empty, nothing matches, or an
        // element is not a JSON object.
        if (array == null || array.length() == 0) {
            return null;
        }
        try {
            int length = array.length();
            ArrayList<BaseCondition> weightList = new ArrayList<BaseCondition>(length);
            for (int i = 0; i < length; i++) {
                JSONObject obj = (JSONObject) array.get(i);
                String weight = obj.optString("weight");
                String condition = obj.optString("condition");
                int priority = obj.optInt("priority");
                BaseCondition adWeightData = new BaseCondition();
                adWeightData.weight = weight;
                adWeightData.expression = condition;
                adWeightData.priority = priority;
                weightList.add(adWeightData);
            }
            if (weightList != null && weightList.size() > 0) {
                int index = ConditionHelper.findBestIndex(weightList, null, null, null);
                if (index != -1) {
                    return weightList.get(index).weight;
                }
            }
            return null;
        } catch (JSONException e) {
            LogUtils.exception(e);
        }
        return null;
    }

    /**
     * 检查是否需要更新本地配置
     */

    public void checkUpdateData() {
        long currentTimeMillis = System.currentTimeMillis() / 1000;
        // The interval is in hours while the stamps are in seconds, hence the factor 3600. With
        // the default of 6, a refetch happens once more than 21600 seconds have passed since the
        // stamp.
        boolean isUpdate = currentTimeMillis - lastUpdataTime > ngads_update_freq * 3600;
        if (isUpdate) {
            if (LogUtils.isDebug()) {
                LogUtils.debug("NGAds_AdConfigService_checkUpdateData ngads_update_freq: " + ngads_update_freq);
            }
            loadRemoteData();
        }
    }

    public void loadRemoteData() {
        // Only one request at a time; a call made while one is pending returns without queueing.
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        String url = getUrlConfig(DEF_RALEASE_CFG_URL, SdkParams.channelId, SdkParams.appId, SdkParams.appVersion);

        HashMap<String, String> map = new HashMap<>(1);
        // Test devices send source=0 as a request parameter.
        if (TestDeviceManager.getInstance().isTestDevice(CoreContext.context)) {
            LogUtils.info("NGAds_AdConfigService_TestDevice ---> ");
            map.put("source", "0");
        }
        HttpHelper.request(url, map, new HttpCallback() {
            @Override
            public void onFailure(HttpRequest call, IOException e) {
                LogUtils.info("NGAds_AdConfigService_onFailure-----> ");
                // On failure nothing is stored, but initDataConfig still runs, so setup continues
                // with whatever configuration is already in preferences.
                isInitData = true;
                isRequesting = false;
                if (LogUtils.isDebug()) {
                    LogUtils.exception(e);
                }
                AdManager.getInstance().initDataConfig();
            }

            @Override
            public void onResponse(HttpResponse response) {

                LogUtils.info("NGAds_AdConfigService_onResponse-----> ");
                isInitData = true;
                isRequesting = false;
                try {
                    String cfg = new String(response.body, "utf-8");
                    //解码
                    cfg = CipherUtils.decrypt(cfg, SdkParams.channelId);
                    if (!TextUtils.isEmpty(cfg)) {
                        //是否输出Log
                        if (DebugFlags.isEnabled(CoreContext.context, "SHOW_ADCONFIGS_JSON")) {
                            LogUtils.debug("NGAds_adconfigs_[loadRemoteData] ---> " + cfg);
                        }

                        // The text is only stored if every network entry has a name and placement
                        // id, so a bad remote config never replaces the stored one.
                        boolean isCorrect = checkAdoptConfig(cfg);
                        if (isCorrect) {
                            String old = CoreContext.prefs.getString("LAST_AD_CONFIG_DATA");
                            // Writing only when the text differs avoids rewriting identical data;
                            // the timestamp is refreshed either way.
                            boolean needUpdateConfig = TextUtils.isEmpty(old) || !old.equals(cfg);
                            if (LogUtils.isDebug()) {
                                LogUtils.debug("NGAds_AdConfigService_needUpdateConfig: " + needUpdateConfig);
                            }
                            if (needUpdateConfig) {
                                CoreContext.prefs.putString("LAST_AD_CONFIG_DATA", cfg);
                            }
                            lastUpdataTime = System.currentTimeMillis() / 1000;
                        } else {
                            // The stamp is moved back by (freq - 1) hours. With the default of 6
                            // it lies 5 hours in the past, so checkUpdateData fetches again after
                            // about one more hour instead of six.
                            if (LogUtils.isDebug()) {
                                LogUtils.warn("--- the remote_ad configs is error, use location nagds configs ---");
                            }
                            //表示如果当前使用缓存配置，下次更新间隔为ngads_update_freq - 1小时
                            lastUpdataTime = System.currentTimeMillis() / 1000 - (ngads_update_freq - 1) * 3600;
                        }
                    } else {
                        if (LogUtils.isDebug()) {
                            LogUtils.warn("NGAds_AdConfigService_loadRemoteData is empty ----------");
                        }
                        // An empty decrypted body returns before initDataConfig, unlike the
                        // failure and error paths, which both reach it.
                        return;
                    }
                } catch (Exception e) {
                    LogUtils.error("Receive cfg data Error!!!", e);
                }
                // Reached after storing, after a rejected config, and after a caught exception
                // while decoding, so initialisation always follows a non-empty response.
                AdManager.getInstance().initDataConfig();

            }

        });
    }
    /**************************** 获取数据的一些参数 *********************************/
    private static final String DEF_RALEASE_CFG_URL = "adconfig.example";//固定写法

    public String getUrlConfig(String host, String channel, String app_id, String app_ver) {
        // https://[host]/v5/1/[channel]/[app_id]?t=
        String url;

        url = "https://" + host + "/v5/1/" + channel + "/" + app_id + "?t" + "=" + SdkParams.getTimestamp();

        return url;
    }

    /**
     * 检查配置是否合理，这个一定要在加载前检查
     *
     * @param response
     * @return true correct
     */
    private boolean checkAdoptConfig(String response) {
        // Only JSONException counts as invalid here. Ad types whose "adnet" is missing or empty
        // are skipped rather than rejected.
        boolean isCorrect = true;
        JSONObject postData;
        try {
            postData = new JSONObject(response);
            JSONObject adopt = postData.optJSONObject("adopt");
            Iterator<String> iterator = adopt.keys();
            String key;
            // The loop stops at the first network entry without "name" or "placement_id", and the
            // whole config is rejected.
            while (iterator != null && iterator.hasNext() && isCorrect) {
                key = iterator.next();
                JSONObject adType = adopt.optJSONObject(key);
                JSONArray adNetArray = adType.optJSONArray("adnet");
                if (adNetArray == null || adNetArray.length() == 0) {
                    continue;
                }
                int length = adNetArray.length();
                JSONObject dataObj;
                for (int j = 0; j < length; j++) {
                    dataObj = adNetArray.getJSONObject(j);
                    if (!dataObj.has("name") || !dataObj.has("placement_id")) {
                        isCorrect = false;
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            LogUtils.exception(e);
            isCorrect = false;
        }
        return isCorrect;
    }

    /**
     * 加载配置
     *
     * @param adCtrl
     */
    private void applyAdConfig(JSONObject adCtrl) {
        //常用配置
        this.userFromConditonList.clear();
        // user_from must be loaded before applyAdjustChannel, which reads it. A failure inside the
        // adjust step is logged so the remaining lists are still loaded.
        this.userFromConditonList.addAll(parseAdCondition(adCtrl.optJSONArray("user_from")));

        //对Adjust channel的处理
        try {
            applyAdjustChannel();
        } catch (Exception e) {
            LogUtils.exception(e);
        }
        this.frequencyConditionList.clear();
        this.frequencyConditionList.addAll(parseFrequencyAdCondition(adCtrl.optJSONArray("frequency")));
        this.adMutexConditionList.clear();
        this.adMutexConditionList.addAll(parseAdCondition(adCtrl.optJSONArray("close_mutex")));

        this.adInitConditionList.clear();
        this.adInitConditionList.addAll(parseAdCondition(adCtrl.optJSONArray("close_init")));//close_init为关闭
        this.adLoadConditionList.clear();
        this.adLoadConditionList.addAll(parseAdCondition(adCtrl.optJSONArray("close_load")));//close_load为关闭
        this.adShowConditionList.clear();
        this.adShowConditionList.addAll(parseAdCondition(adCtrl.optJSONArray("close_show")));//close_show为关闭
        //预存一下广告初始化不需要的数据
        this.adInitValueList.clear();
        // Close_init values are resolved with a null context because init has no call context.
        this.adInitValueList.addAll(getAdConditionVaules(this.adInitConditionList, null,null));
        this.giftConditionList.clear();
        this.giftConditionList.addAll(parseAdCondition(adCtrl.optJSONArray("gift_ctrl")));

        this.delayConditionList.clear();
        this.delayConditionList.addAll(parseAdDelays(adCtrl.optJSONObject("delay_ctrl")));

        //广告权重
        this.weightDatas = parseAdWeightConditions(adCtrl.optJSONArray("ad_weight"));
    }

    /**
     * 加载广告限频配置
     * @param array
     * @return
     */
    public ArrayList<FrequencyCondition> parseFrequencyAdCondition(JSONArray array) {
        // Entries that are not JSON objects are logged and skipped; the rest are still parsed.
        // Missing fields become "" or 0, except priority, which defaults to 1.
        if (array == null) {
            return new ArrayList<FrequencyCondition>();
        }
        int length = array.length();
        ArrayList<FrequencyCondition> list = new ArrayList<FrequencyCondition>(length);
        JSONObject object;
        FrequencyCondition info;
        for (int i = 0; i < length; i++) {
            try {
                object = array.getJSONObject(i);
                info = new FrequencyCondition();
                info.expression = object.optString("condition");//限频表达式条件
                info.value = object.optString("value");
                info.priority = object.optInt("priority", 1);//如果多个值都满足条件，priority大的优先执行
                info.ad_gap = object.optInt("ad_gap");//广告间隔

                list.add(info);
            } catch (Exception e) {
                LogUtils.exception(e);
            }
        }
        return list;
    }

    /**
     * 加载广告条件列表
     * @param array
     * @return
     */
    public ArrayList<AdCondition> parseAdCondition(JSONArray array) {
        // Same parsing rules as parseFrequencyAdCondition without ad_gap; a null array gives an
        // empty list, so callers can addAll without checks.
        if (array == null) {
            return new ArrayList<AdCondition>();
        }
        int length = array.length();
        ArrayList<AdCondition> list = new ArrayList<AdCondition>(length);
        JSONObject object;
        AdCondition info;
        for (int i = 0; i < length; i++) {
            try {
                object = array.getJSONObject(i);
                info = new AdCondition();
                info.expression = object.optString("condition");
                info.value = object.optString("value");
                info.priority = object.optInt("priority", 1);

                list.add(info);
            } catch (Exception e) {
                LogUtils.exception(e);
            }
        }
        return list;
    }

    /**
     * Note:广告的加载顺序比较重要,需要注意排序
     *
     * @param adSet
     */
    private void parseAdDatas(JSONObject adSet) throws JSONException {
        // adPlatformList and adDatas_AdIds are cleared here and rebuilt; each type's list in
        // allAdDatas and its entry in adMaxFillMap are overwritten by key.
        Iterator<String> iterator = adSet.keys();

        if (iterator != null) {
            adPlatformList.clear();
            adDatas_AdIds.clear();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                // The type string's hashCode is the shared key for allAdDatas and adMaxFillMap.
                int key_hashCode = key.hashCode();
                JSONObject adType = adSet.optJSONObject(key);

                int max_filled = adType.optInt("max_filled", 1);
                if (max_filled < 1) {
                    max_filled = 1;//max_filled 小于1，统一默认为1
                }
                adMaxFillMap.put(key_hashCode, max_filled);

                JSONArray adNetArray = adType.optJSONArray("adnet");
                if (adNetArray == null || adNetArray.length() == 0) {
                    continue;
                }
                int length = adNetArray.length();
                ArrayList<AdsData> adDataList = new ArrayList<>(length);
                JSONObject adData;
                AdsData info;
                for (int i = 0; i < length; i++) {
                    adData = adNetArray.getJSONObject(i);
                    String name = adData.optString("name");
                    //表示本的sdk中没有集成此平台sdk，则直接去掉
                    if (!AdPlatform.isPlatformSdkIn(name)) {
                        if (LogUtils.isDebug()) {
                            LogUtils.debug("NGAds_AdConfigService_Has not SDK: " + name);
                        }
                        continue;
                    }
                    //度量值 [0-10000]，负值不加载
                    double score = adData.optDouble("score", 0);
                    if (score < 0) {
                        continue;
                    }

                    // The entry is added to the type list and, if not already there, to
                    // adPlatformList, before its fields are filled; both lists hold the same
                    // object.
                    info = new AdsData(name, key);
                    adDataList.add(info);
                    if (!adPlatformList.contains(info)) {
                        adPlatformList.add(info);
                    }

                    info.score = score;
                    if (info.score > 10000) info.score = 10000;
                    info.adId = adData.optString("placement_id");
                    info.condition = adData.optString("condition");

                    //max_impressions 排序
                    AdMaxImpressions baseMaxImpressions = new AdMaxImpressions();
                    // This default limit of 1000 with an empty condition is always the first
                    // element, so the list is never empty.
                    baseMaxImpressions.max_impressions = 1000;//没有配置max_impressions时，默认为1000
                    baseMaxImpressions.expression = "";
                    baseMaxImpressions.priority = 0;
                    info.maxImpressionsList.add(baseMaxImpressions);
                    JSONArray max_impressions = adData.optJSONArray("max_impressions");
                    if (max_impressions == null || max_impressions.length() == 0) {
                        //如果json数据没配置，使用默认值
                    } else {
                        int max_impressionsLength = max_impressions.length();
                        JSONObject dataObj;
                        for (int j = 0; j < max_impressionsLength; j++) {
                            dataObj = max_impressions.getJSONObject(j);
                            AdMaxImpressions object = new AdMaxImpressions();
                            int max_impressions1 = dataObj.optInt("value", 1000);
                            // Configured limits below 3 are raised to 3; a missing value gives
                            // 1000.
                            max_impressions1 = max_impressions1 < 3 ? 3 : max_impressions1;
                            object.max_impressions = max_impressions1;
                            object.expression = dataObj.optString("condition", "");

                            info.maxImpressionsList.add(object);
                        }
                    }
                    //获得当前展示次数
                    int index = ConditionHelper.findBestIndex(info.maxImpressionsList, key, null,null);
                    if (index != -1) {
                        info.current_impressions = info.maxImpressionsList.get(index);
                    } else {//默认是配置值1000
                        info.current_impressions = baseMaxImpressions;
                    }
                    //AdImpressions
                    AdImpressionsUtil.setHadImpressions(info);

                    //priority 排序
                    JSONArray priority = adData.optJSONArray("priority");
                    // Without a priority array the network gets one priority of 1. Configured
                    // values are clamped to 1..1000, so "0" becomes 1 and "5000" becomes 1000.
                    if (priority == null || priority.length() == 0) {
                        //如果json数据没配置，使用默认值
                        Priority object = new Priority();
                        object.value = 1;//默认为1
                        object.condition = "";
                        info.priorityList.add(object);

                    } else {
                        int priorityLength = priority.length();
                        JSONObject dataObj;
                        for (int j = 0; j < priorityLength; j++) {
                            dataObj = priority.getJSONObject(j);
                            Priority object = new Priority();
                            object.value = dataObj.optInt("value", 1);
                            object.value = object.value < 1 ? 1 : object.value;
                            object.value = object.value > 1000 ? 1000 : object.value;
                            object.condition = dataObj.optString("condition");

                            info.priorityList.add(object);
                        }
                    }
                    //获取current_priority
                    info.current_priority = AdPriorityHelper.getInstance().getPriority(key,info.priorityList);

                    // Runs after adId is set, since placement and app ids are taken from it.
                    registerAdDataIds(info);
                }
                // Sorted before storage so each list in allAdDatas starts with the highest
                // priority.
                sortAdDatas(adDataList);

                allAdDatas.put(key_hashCode, adDataList);
            }
        }

    }

    /**
     * 排序
     *
     * @param adDataList
     */
    private void sortAdDatas(ArrayList<AdsData> adDataList) {
        // 排序，优先级从大到小
        Collections.sort(adDataList, new Comparator<AdsData>() {
            // Descending by current_priority; on equal priority the higher score comes first.
            public int compare(AdsData a, AdsData b) {
                float result = b.current_priority - a.current_priority;
                if (result > 0) {
                    return 1;
                } else if (result < 0) {
                    return -1;
                } else {
                    //优先级相同按照score大的往前
                    return b.score > a.score ? 1 : -1;
                }
            }
        });

    }

    /**
     * Several networks pack an app id and a placement into adId as "appId_placement". This pulls
     * out the app id into a field and indexes the entry in adDatas_AdIds.
     */
    private void registerAdDataIds(AdsData info) {
        if (info == null) {
            return;
        }
        // Splits at the first underscore only: adId "A_B" with type "video" sets vungleAppId "A"
        // and stores under the hash of "vungleBvideo". An id with no prefix before the underscore
        // is ignored.
        if ("vungle".equals(info.name) && !TextUtils.isEmpty(info.adId)) {
            int key_index = info.adId.indexOf("_");
            if (key_index > 0) {
                vungleAppId = info.adId.substring(0, key_index);
                String placementId = info.adId.substring(key_index + 1);
                if (!TextUtils.isEmpty(placementId)) {
                    adDatas_AdIds.put(("vungle" + placementId + info.type).hashCode(), info);
                }
            }
        }

        // split("_") on a non-empty id always gives at least one part, so the app key is always
        // set; the index entry needs a second part.
        if ("ironsrc".equals(info.name) && !TextUtils.isEmpty(info.adId)) {
            String[] split = info.adId.split("_");
            if (split.length >= 1) {
                ironsourceAppKey = split[0];
                if (split.length >= 2) {
                    adDatas_AdIds.put(("ironsrc" + split[1] + info.type).hashCode(), info);
                }
            }
        }

        // Only the app account id is taken; inmobi entries are not indexed in adDatas_AdIds.
        if ("inmobi".equals(info.name) && !TextUtils.isEmpty(info.adId)) {
            String[] split = info.adId.split("_");
            if (split.length >= 1) {
                inmboiAppCountId = split[0];
            }
        }
        // The placement comes from ChartBoostSdk.getPlacement rather than from splitting here.
        if ("chartboost".equals(info.name) && !TextUtils.isEmpty(info.adId)) {
            String placementId = ChartBoostSdk.getPlacement(info.adId);
            adDatas_AdIds.put(("chartboost" + placementId + info.type).hashCode(), info);
        }

        // Unlike vungle, ironsrc and chartboost, the index key has no ad type appended.
        if ("unityads".equals(info.name) && !TextUtils.isEmpty(info.adId)) {
            String[] split = info.adId.split("_");
            if (split.length >= 1) {
                unityGameId = split[0];
                if (split.length >= 2) {
                    adDatas_AdIds.put(("unityads" + split[1]).hashCode(), info);
                }
            }
        }
        // The app id is only taken when adId has at least two parts.
        if ("toutiao".equals(info.name) && !TextUtils.isEmpty(info.adId)) {
            String[] split = info.adId.split("_");
            if (split.length >= 2) {//toutiao 需要2个id
                touTiaoAppId = split[0];
            }
        }
    }

    /**
     * 更新广告,本地的广告数据是一直使用的。 不一定是配置下发了，才会去更新
     *
     * @param adData
     * @return 返回更新数据
     */
    public AdBase replaceAd(AdBase adData) {
        // Swaps an ad that was created from an older config for the matching entry in the current
        // lists. The input is returned unchanged when there are no lists, no list for its type, or
        // it is still present in the list.
        if (allAdDatas == null || allAdDatas.size() == 0) {
            return adData;
        }
        ArrayList<AdsData> adDataList = null;
        try {
            adDataList = allAdDatas.get(adData.type.hashCode());
        } catch (Exception e) {
            LogUtils.exception(e);
        }
        // Membership uses AdsData equality, so an equal object already in the list is kept rather
        // than replaced.
        if (adDataList == null || adDataList.isEmpty() || adDataList.contains(adData)) {
            return adData;
        }

        int size = adDataList.size();
        for (int i = 0; i < size; i++) {
            AdsData newAd = adDataList.get(i);
            if (adData.adId.equals(newAd.adId)) {
                // A match needs the same adId, type and name and a different object. Runtime state
                // (priority, loaded, failed and start times) is copied onto the new entry so the
                // swap keeps progress.
                if (adData.type.equals(newAd.type) && adData.name.equals(newAd.name) && adData != newAd) {
                    newAd.current_priority = ((AdsData) adData).current_priority;
                    newAd.adLoadedTime = adData.adLoadedTime;
                    newAd.lastLoadFailedTime = adData.lastLoadFailedTime;
                    newAd.adStartLoadTime = adData.adStartLoadTime;
                    return newAd;
                }
            }
        }
        return adData;
    }

    /**
     * Also sets the isBefore and startpos fields as a side effect. A null delay_ctrl leaves them
     * as they were.
     */
    private ArrayList<ConditionDelay> parseAdDelays(JSONObject delay_ctrl) {
        if (delay_ctrl == null) {
            return new ArrayList<ConditionDelay>();
        }
        //parse startpos
        String startpos = delay_ctrl.optString("startpos");
        // Needs exactly one colon: "before:3" sets isBefore true and startpos 3, while "after:2"
        // sets false and 2. The "before" check is a substring test on the whole string.
        if (!TextUtils.isEmpty(startpos)) {
            String[] split = startpos.split(":");
            if (split.length == 2) {
                isBefore = startpos.contains("before");
                startpos = split[1];
                this.startpos = Integer.parseInt(startpos);
            }
        }
        //解析values
        JSONArray values = delay_ctrl.optJSONArray("values");
        // Without a values array, only startpos is applied and the delay list becomes empty.
        if (values == null) {
            return new ArrayList<ConditionDelay>();
        }
        int length = values.length();
        ArrayList<ConditionDelay> list = new ArrayList<ConditionDelay>(length);
        JSONObject object;
        ConditionDelay info;
        // Unlike parseAdCondition, the first bad entry stops parsing, so later entries are lost.
        for (int i = 0; i < length; i++) {
            try {
                object = (JSONObject) values.get(i);
                info = new ConditionDelay();
                info.expression = object.optString("condition");
                info.priority = object.optInt("priority", 1);
                info.posweight = object.optString("posweight");
                info.delaytime = object.optString("delaytime");
                info.delaytype = object.optString("delaytype");

                list.add(info);
            } catch (Exception e) {
                LogUtils.exception(e);
                // 解析出错时停止解析后续的值
                break;
            }
        }
        return list;
    }

    /**
     * 获取广告展示的delay配置
     * @return
     */
    public AdDelay getAdDelay() {
        // Always returns an object; when no delay rule is chosen, its maps are left as AdDelay
        // initialises them.
        int index = ConditionHelper.findBestIndex(delayConditionList, null , null,null);
        AdDelay delay = new AdDelay();
        if (index != -1) {
            ConditionDelay conditionDelay = (ConditionDelay) delayConditionList.get(index);
            delay.posweightMap = parseKeyValueMap(conditionDelay.posweight,",");
            delay.delaytimeMap = parseKeyValueMap(conditionDelay.delaytime,",");
            delay.delaytypeMap = parseKeyValueMap(conditionDelay.delaytype,",");
        }
        return delay;
    }

    /**
     * 本地模拟获取礼包
     * @param appId
     * @return
     */
    public String loadGift(String appId) {
        // Returns "" when there are no gift rules or none is chosen; appId is passed as the third
        // findBestIndex argument.
        if (giftConditionList == null || giftConditionList.size() <= 0) {
            return "";
        }
        int index = ConditionHelper.findBestIndex(giftConditionList, null, appId,null);
        if (index != -1) {
            return ((AdCondition) giftConditionList.get(index)).value;
        }
        return "";
    }

    /**
     * Video和Task配置取其一
     * 0:视频
     * 1:积分墙
     * -1:无
     */
    public int hasVideoOrTask(String palcement) {
        // Draws a preferred kind from videoTaskWeight and falls back to the other kind only if
        // that kind's weight is positive. Example: a draw of video with no video ready gives 1
        // when an offer exists and the task weight is above 0.
        boolean hasVideo = AdManager.getInstance().hasVideo(palcement);
        boolean hasTask = false;
        if (AdManager.getInstance().sAdBoostModule != null) {
            hasTask = AdManager.getInstance().sAdBoostModule.hasOffer();
        }
        int taskType = randomVideoTaskType();
        // A draw of -1 skips both branches and returns -1.
        if (taskType == 0) {//视频
            if (hasVideo) {
                return 0;
            } else if (checkVideoTaskWeight(1) && hasTask) {
                return 1;
            }
        } else if (taskType == 1) {//积分墙
            if (hasTask) {
                return 1;
            } else if (checkVideoTaskWeight(0) && hasVideo) {
                return 0;
            }
        }
        return -1;
    }

    /**
     * 由权重判断取值方向
     * 0:视频
     * 1:积分墙
     * -1:无
     *
     * @return
     */
    private int randomVideoTaskType() {
        // With no weight configured, "100:0" is used. Then nextInt(100) yields 0..99, which never
        // exceeds 100, so the draw is always video.
        String weightVideoTask = videoTaskWeight;
        if (TextUtils.isEmpty(weightVideoTask)) {
            weightVideoTask = "100:0";
        }
        String[] split = weightVideoTask.split(":");

        if (split.length == 2) {
            int video = Integer.parseInt(split[0]);
            int task = Integer.parseInt(split[1]);
            // Both sides at 0 or below switch both kinds off. A negative side forces the other
            // kind, but a zero side falls through to the random draw.
            if (video <= 0 && task <= 0) {
                return -1;
            } else if (video < 0) {//全积分墙
                return 1;
            } else if (task < 0) {//全视频
                return 0;
            } else {//正常情况
                // The draw is 0..video+task-1 and task wins only above video: with "70:30", values
                // 71..99 choose the task, 29 of 100.
                int randomNum = new Random().nextInt(video + task);
                if (randomNum > video) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
        return -1;
    }

    /**
     * 检查当前视频和积分墙可以存在的状态
     *
     * @param flag 0-检查视频，1-检查积分墙
     * @return
     */
    private boolean checkVideoTaskWeight(int flag) {
        // Uses the same "100:0" default, so the task check fails and the video check passes when
        // nothing is configured; a value without exactly one colon gives false.
        String weightVideoTask = videoTaskWeight;
        if (TextUtils.isEmpty(weightVideoTask)) {
            weightVideoTask = "100:0";
        }
        String[] split = weightVideoTask.split(":");
        if (split.length == 2) {
            int video = Integer.parseInt(split[0]);
            int task = Integer.parseInt(split[1]);
            if (flag == 0) {//只需要视频状态，检查视频
                return video > 0;
            } else if (flag == 1) {//只需要积分墙状态，检查积分墙
                return task > 0;
            }
        }
        return false;
    }
}

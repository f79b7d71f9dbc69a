/*
 * AdConfig is a single shared instance that rebuilds the SDK's ad settings from the configuration
 * JSON cached under "last_app_cfg". initFromJson first has Campaign reload its own cached
 * campaigns. It then passes this JSON's push and native campaign arrays to Campaign and copies app
 * parameters, ad-type controller values, follow-task limits, condition styles, option-push and
 * push settings into shared state. If the unzipped template directory is missing, it starts an
 * asynchronous download. Any exception is logged and ends the parse, so values assigned before the
 * failure stay while later ones keep their previous contents. getConditionStyleByName and
 * getAppParams read the parsed results afterwards.
 */
package com.ew.sdk.adboost.model;

import android.text.TextUtils;

import com.ew.sdk.adboost.SelfConstant;
import com.fineboost.core.condition.ConditionEvaluator;
import com.fineboost.core.plugin.DataStore;
import com.fineboost.core.plugin.SdkEnv;
import com.fineboost.utils.FileUtils;
import com.fineboost.utils.LogUtil;
import com.fineboost.utils.http.Callback;
import com.fineboost.utils.http.HttpClient;
import com.fineboost.utils.http.Request;
import com.fineboost.utils.http.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig {
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final AdConfig instance = new AdConfig();

    // 模板
    private String templateId = "p8";
    /**
     * Field initializers run in order, so this is built from "p8" and becomes "/res/p/p8.zip", a
     * relative path that downloadTemplate resolves through SdkEnv.resolveResUrl.
     */
    private String templateUrl = "/res/p/" + templateId + ".zip";

    public int launcher_style = 2;
    public String native_btn_color;
    public int banner_style;
    public int followtaskInterval;
    /**
     * Replaced with a new map only when the config has an "app" object; otherwise the previous
     * parameters remain.
     */
    private HashMap<String, String> appParams = new HashMap<String, String>(1);
    /**
     * Can become null, because parseConditionStyles returns null when "showstyle" is absent or any
     * of its values is not an array.
     */
    private HashMap<String, ArrayList<ConditionStyle>> conditionStyles = new HashMap<String, ArrayList<ConditionStyle>>(2);

    /**
     * Both maps are final and refilled in place, so any code holding a reference sees each reload.
     */
    public final HashMap<String, Integer> taskCountMap = new HashMap<String, Integer>();
    public final HashMap<String, Integer> taskTimeMap = new HashMap<String, Integer>();

    private AdConfig() {}

    public static AdConfig getInstance(){
        return instance;
    }


    public static void initFromJson()
    {
        String cfg = DataStore.shared.getString("last_app_cfg");

        // With nothing cached, every setting keeps its current value and Campaign is not reloaded
        // either.
        if(TextUtils.isEmpty(cfg))
            return;

        try {

            AdConfig adConfig = AdConfig.getInstance();

            // Runs before the config string is parsed, so campaigns from "last_app_campaign" load
            // even when this JSON is malformed.
            Campaign.initFromJson();

            JSONObject jsonObject = new JSONObject(cfg);

            if(jsonObject.has("push")) {
                JSONObject pushObj = jsonObject.optJSONObject("push");
                JSONArray campaignArray = pushObj.optJSONArray("campaign");
                Campaign.initPushSelfData(campaignArray);
            }
            // A missing "campaign" array still clears the native campaign list, because
            // initSelfNativeData clears before checking for null.
            JSONArray nativeCampaignArray = jsonObject.optJSONArray("campaign");
            Campaign.initSelfNativeData(nativeCampaignArray);
            //app自定义参数
            JSONObject appObj = jsonObject.optJSONObject("app");
            if(appObj != null){
                HashMap<String,String> map = new HashMap<String,String>();
                for (Iterator<String> iterator = appObj.keys(); iterator.hasNext();) {
                    String key = iterator.next().trim();
                    map.put(key,appObj.optString(key));
                    // Each app parameter is also written to DataStore under the same key, so other
                    // readers of the store see it.
                    DataStore.shared.putString(key,appObj.optString(key));
                }
                adConfig.appParams = map;
            }
            //self ad
            JSONObject controllerObj = jsonObject.optJSONObject("adtype_ctrl");
            // "adtype_ctrl" is treated as required: if it is missing, this dereference throws, the
            // outer catch ends the parse, and everything below keeps its old value.
            adConfig.native_btn_color = controllerObj.optString("native_btn_color");

            if(controllerObj.has("banner_style")){
                adConfig.banner_style = controllerObj.optInt("banner_style");
                // Only 0 and 1 are kept as positive styles; for example 2 becomes 0, while
                // negative values pass through unchanged.
                if(adConfig.banner_style > 1) adConfig.banner_style =0;
            }
            adConfig.followtaskInterval = controllerObj.optInt("followtask_interval");

            // A missing, zero or negative interval falls back to 259200.
            if(adConfig.followtaskInterval <= 0) adConfig.followtaskInterval = 259200;

            JSONObject followtask = controllerObj.optJSONObject("followtask");
            if(followtask != null) {
                String followtask_count = followtask.optString("followtask_count");
                String followtask_time = followtask.optString("followtask_time");

                // Both strings use the "key:value,key:value" form that parseMap splits.
                Map<String,String> countMap = parseMap(followtask_count);
                Map<String,String> timeMap = parseMap(followtask_time);
                try{
                    // The maps are cleared before conversion. A value that is not an integer
                    // throws NumberFormatException here, leaving them partly filled, and which
                    // entries got in depends on HashMap iteration order.
                    adConfig.taskCountMap.clear();
                    adConfig.taskTimeMap.clear();
                    for(Map.Entry<String, String> entry : countMap.entrySet()) {
                        adConfig.taskCountMap.put(entry.getKey(), Integer.valueOf(entry.getValue()));
                    }

                    for(Map.Entry<String, String> entry : timeMap.entrySet()) {
                        adConfig.taskTimeMap.put(entry.getKey(), Integer.valueOf(entry.getValue()));
                    }
                }catch (Exception e){
                    LogUtil.error("task map parse exception",e);
                }
            }


            String optPushCfgStr = controllerObj.optString("optpush_cfg");
            OptionPush.getInstance().loadOptPush(optPushCfgStr);
            adConfig.conditionStyles = adConfig.parseConditionStyles(controllerObj.optJSONObject("showstyle"));
            // These shared paths must be set before downloadTemplate runs, because its callback
            // reads them to place the zip and the unzipped files.
            SelfConstant.templatePath = SdkEnv.rootDir +File.separator+ SdkEnv.subDir +File.separator;
            SelfConstant.upZipTemplatePath = SelfConstant.templatePath+"template_"+adConfig.templateId+ File.separator;
            File template = new File(SelfConstant.upZipTemplatePath);
            // Only the directory's existence is checked, so a directory that is already present is
            // never downloaded again.
            if (!template.exists()) {
                LogUtil.log("update template url==>"+adConfig.templateUrl);
                // The download is queued and returns at once; the push config below is loaded
                // before the template arrives.
                downloadTemplate();
            }
            // optString yields the "push" object's JSON text, or an empty string when the key is
            // absent.
            String pushCfgStr = jsonObject.optString("push");
            Push.getInstance().loadPush(pushCfgStr);

        } catch (Exception e) {
            LogUtil.error("json parse exception!",e);
        }
    }


    /**
     * Splits on commas and cuts each piece at its first colon, dropping pieces with no colon or an
     * empty key or value. For example "a:1,b:2:3,c" gives {a=1, b=2:3}. Nothing is trimmed, and a
     * repeated key keeps its last value.
     */
    private static HashMap<String,String> parseMap(String jsonStr){
        String[] array = jsonStr.split(",");
        HashMap<String,String> map = new HashMap<String, String>();
        for(String s : array){
            int index = s.indexOf(":");
            if(index != -1){
                String key = s.substring(0,index);
                String value = s.substring(index+1);
                if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)){
                    map.put(key,value);
                }
            }
        }
        return map;
    }
    /**
     * The response body is written to template.zip under SelfConstant.templatePath, replacing any
     * earlier file, and then unzipped into SelfConstant.upZipTemplatePath. Failures on either side
     * are only logged.
     */
    private static void downloadTemplate(){
        String tempUrl = SdkEnv.resolveResUrl(SdkEnv.context, instance.templateUrl);
        Request request = new Request(tempUrl);
        Callback callback = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LogUtil.error("download template error",e);
            }

            @Override
            public void onResponse(Response response) {
                FileOutputStream fos = null;
                try {
                    File savePath = new File(SelfConstant.templatePath);
                    savePath.mkdirs();

                    File temp = new File(savePath, "template.zip");
                    if (temp.exists()) {
                        temp.delete();
                    }
                    fos = new FileOutputStream(temp);
                    fos.write(response.body);
                    fos.flush();
                    // Unzipping happens after the write is flushed, so it reads the whole
                    // downloaded archive.
                    FileUtils.unzip(temp, SelfConstant.upZipTemplatePath);
                } catch (Exception e) {
                    LogUtil.error("download template error",e);
                } finally {
                    // Closing is attempted in every case, and any error while closing is ignored.
                    try {
                        if(fos != null)
                            fos.close();
                    } catch (Exception e2) {

                    }
                }
            }
        };
        HttpClient.enqueue(request,callback);
    }

    /**
     * Maps each "showstyle" key to its list of styles, in array order. Priority defaults to 1, and
     * the title prefers "title_<language>" over "title". A non-array value for any key makes the
     * whole result null, discarding keys already parsed. A non-object element throws
     * ClassCastException, which this method does not catch, so it ends initFromJson's parse.
     */
    private HashMap<String,ArrayList<ConditionStyle>> parseConditionStyles(JSONObject jsonObj) {
        String lang = SdkEnv.language;
        if(jsonObj == null) return null;
        HashMap<String,ArrayList<ConditionStyle>> styleMap = new HashMap<String,ArrayList<ConditionStyle>>();
        Iterator keys = jsonObj.keys();
        while(keys.hasNext()){
            try {
                String key = (String)keys.next();
                JSONArray array = jsonObj.optJSONArray(key);
                if(array == null)
                    return null;
                int size = array.length();
                ArrayList<ConditionStyle> list = new ArrayList<ConditionStyle>(size);
                for(int i = 0;i < size; i++){
                    JSONObject obj = (JSONObject)array.get(i);
                    ConditionStyle style = new ConditionStyle();
                    style.expression = obj.optString("condition");
                    style.priority = obj.optInt("priority",1);
                    style.weight = obj.optString("weight");

                    style.closepos = obj.optInt("closepos");
                    style.closedelay = obj.optInt("closedelay");
                    //title
                    if (obj.has("title_"+lang)){
                        style.title = obj.optString("title_"+lang);
                    }else{
                        style.title = obj.optString("title");
                    }
                    //showdecorate
                    style.showdecorate = obj.optString("showdecorate");
                    list.add(style);
                }
                styleMap.put(key,list);

            } catch (JSONException e) {
                LogUtil.exception(e);
            }

        }
        return styleMap;
    }

    /**
     * Keeps only the styles whose expression ConditionEvaluator accepts, then picks one. A style
     * with a non-empty expression wins when its priority beats the best so far, and the first wins
     * a tie. A style with an empty expression is taken only while nothing has been chosen yet. For
     * example [empty, p2, p3, p3] picks the first p3. Priorities of -1 or lower are never picked.
     * Returns null for an unknown name, a null map, or no passing style.
     */
    public ConditionStyle getConditionStyleByName(String name){
        ConditionStyle result = null;
        ArrayList<ConditionStyle> conditionStyles = null;
        if(this.conditionStyles != null && this.conditionStyles.containsKey(name)){
            conditionStyles = this.conditionStyles.get(name);
            List<ConditionStyle> tempList = new ArrayList<ConditionStyle>();
            for(ConditionStyle temp : conditionStyles){
                if(ConditionEvaluator.evaluate(temp.expression,null,null,null)){
                    tempList.add(temp);
                }
            }
            //获取最高优先级
            int index = -1;
            int max = -1;
            for(int i = 0; i < tempList.size(); i++){
                if(TextUtils.isEmpty(tempList.get(i).expression)){
                    if(index != -1) continue;
                }else {
                    if(tempList.get(i).priority <= max) continue;
                    max = tempList.get(i).priority;
                }
                index = i;
            }

            if(tempList.size()>0 && index >= 0 && index < tempList.size()){
                result = tempList.get(index);
            }

        }

        return result;
    }

    public String getAppParams(String key){
        if(appParams != null && appParams.size() > 0 && appParams.containsKey(key)){
            return appParams.get(key);
        }
        // The same empty string comes back for a missing key and for a key whose value is empty.
        return "";
    }
}

/*
 * Judges whether a loaded ad can still be used. It measures the whole seconds elapsed since
 * AdBase.adLoadedTime against AdConfigService.ad_timeout and combines that with the adapter's
 * isReady answer.
 */
package com.ew.sdk.nads.service;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.AdAdapter;
import com.fineboost.utils.LogUtils;

/**
 *   广告过期时间判断
 */

public class AdTimeOutHelper {

    private static final String TAG = "NGAds_AdTimeOutHelper";

    private AdTimeOutHelper(){}

    private static class SingletonHolder {
        private static final AdTimeOutHelper instance = new AdTimeOutHelper();
    }

    public static AdTimeOutHelper getInstance(){
        return AdTimeOutHelper.SingletonHolder.instance;
    }

    /**
     * 根据加载时间、isReady 判断广告是否有效
     * @return false 广告无效，true 是有效的
     */
    public boolean isAdEffective(AdBase obj,AdAdapter adapter,String text){

        if (adapter == null || obj == null){
            if (LogUtils.isDebug()){
                LogUtils.debug(TAG+"_isAdEffective " + text + " Ad is invalid because object is null") ;
            }
            return false ;
        }

        long adLoadedTime = obj.adLoadedTime;
        // Elapsed time is counted in whole seconds, and an ad with no load time counts as 0
        // seconds old.
        long intervals = adLoadedTime == 0 ? 0 : (System.currentTimeMillis() - adLoadedTime)/1000;

        if ("ironsrc".equals(obj.name)) intervals = 0 ; // ironsrc 不做过期判断
        // These names, like ironsrc, get 0 seconds, so for them the result depends on isReady and
        // the configured timeout only.
        if ("chartboost".equals(obj.name)) intervals = 0 ;
        if ("unityads".equals(obj.name)) intervals = 0 ;

        int ad_timeout = AdConfigService.ad_timeout ;

        // isReady is queried for every non-null pair, before the age test.
        boolean isPreLoad = adapter.isReady(obj.adId);


        if (!"fineadboost".equals(adapter.getName())){
            // At exactly ad_timeout seconds the ad already counts as invalid here, e.g. ad_timeout
            // 3600 with 3600 s elapsed; with ad_timeout 0, every adapter other than fineadboost
            // fails, even at 0 s.
            if(intervals >= ad_timeout ){
                if (LogUtils.isDebug()){
                    LogUtils.logDetail(TAG,"isAdEffective",adapter.getName()+"_"+obj.adId,text,null," is invalid because ad is timeout! intervals = "+intervals+" and ad_timeout = "+ad_timeout);
                }
                return false ;
            }
            else{
                if (LogUtils.isDebug()) LogUtils.logDetail(TAG,"isAdEffective",adapter.getName()+"_"+obj.adId,text,null, " intervals = "+intervals+" and ad_timeout = "+ad_timeout + " isReady: "+isPreLoad);
                return isPreLoad ;
            }
        }

        // The adapter named fineadboost skips the age test, so only isReady decides for it.
        return isPreLoad ;
    }

    /**
     * 时间是否过期，true 过期
     */
    public boolean isAdLoadedTimeOut(String adName,long adLoadedTime) {
        int ad_timeout = AdConfigService.ad_timeout;


        // An unset or negative load time never counts as expired.
        if ( adLoadedTime <= 0){
            if (LogUtils.isDebug()) LogUtils.debug(TAG+"_[isAdLoadedTimeOut]: "+adName+"_adLoadedTime" + "<= 0_return: "+false);
            return false ;
        }
        long intervals = (System.currentTimeMillis() - adLoadedTime)/1000;

        if (LogUtils.isDebug()) LogUtils.debug(TAG+"_[isAdLoadedTimeOut]: "+adName
                +"_adTimeOutConfig: "+ad_timeout
                +"_intervals: "+intervals
                +"_return:"+ ((intervals > ad_timeout)));
        // The test is strictly greater, so an ad exactly ad_timeout seconds old is not yet expired
        // here, while isAdEffective already rejects it.
        return intervals > ad_timeout;
    }

}

/*
 * Decides whether an ad group may show while other ads are on screen. It looks up which types are
 * present in AdManager's onShowMap and, when there is a clash, asks the configured AdCondition
 * entries whether the clash is lifted. Only two cases are checked: banner against interstitial or
 * native, and native against interstitial; every other request passes.
 */
package com.ew.sdk.nads.service;

import com.ew.sdk.ads.common.AdType;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.model.AdCondition;
import com.fineboost.core.expression.ConditionEvaluator;

public class AdMutexHelper {

    /**
     * 解除互斥 的 key
     */
    public static final String BANNER_INTERSTITIAL = "banner:interstitial";
    public static final String BANNER_NATIVE = "banner:native";

    public static final String NATIVE_INTERSTITIAL = "native:interstitial";


    private AdMutexHelper(){

    }

    private static class SingletonHolder {
        private static final AdMutexHelper instance = new AdMutexHelper();
    }

    public static AdMutexHelper getInstance(){
        return AdMutexHelper.SingletonHolder.instance;
    }

    /**
     * @param adName 需要展示的广告组
     * @return false 表示和onShowMap 中的已展示广告有冲突，不能展示；true 时表示没有冲突
     */
    public boolean checkAdMutex(String adName,String adId){
        // Nothing on screen means there is no clash.
        if (AdManager.getInstance().onShowMap == null || AdManager.getInstance().onShowMap.size() == 0 ) return true ;

        //当前onShowMap 有些什么广告正在展示 ，便和当前需要展示的广告组做校验
        if ("banner".equals(adName)){
            // An interstitial on screen is checked first, so when both an interstitial and a
            // native are showing, only the banner:interstitial conditions are consulted.
            if ( AdManager.getInstance().onShowMap.indexOfKey(AdType.TYPE_INTERSTITIAL_HASH) >  -1 ) { //广告组中有在任何一个在展示的
                return unMutex(BANNER_INTERSTITIAL,adName,adId);
            }else if ( AdManager.getInstance().onShowMap.indexOfKey(AdType.TYPE_NATIVE_HASH) > -1){
                return unMutex(BANNER_NATIVE,adName,adId) ;
            }
        }

        if ("native".equals(adName)){
            if ( AdManager.getInstance().onShowMap.indexOfKey(AdType.TYPE_INTERSTITIAL_HASH) > -1){
                return unMutex(NATIVE_INTERSTITIAL,adName,adId);
            }
        }

        return true ;
    }

    /**
     * 检查 mutex 中是否有当前广告组
     * true 可以解除互斥（多个满足其一的条件即可），false 则不能解除互斥
     */
    public boolean unMutex(String mutexKey,String currentAdName,String currentAdId){
        // With no conditions configured, every clash stays blocking.
        if (AdConfigService.getInstance().adMutexConditionList == null || AdConfigService.getInstance().adMutexConditionList.size() == 0)
            return false ;

        int len = AdConfigService.getInstance().adMutexConditionList.size();

        for (int i = 0; i < len; i++) {
            AdCondition condition = AdConfigService.getInstance().adMutexConditionList.get(i);

            String[] s = mutexKey.split(":");

            // A condition applies when its value names the pair in either order, e.g.
            // "banner:interstitial" or "interstitial:banner"; the split relies on the colon that
            // each key constant contains.
            if ( !(mutexKey.equals(condition.value) || (s[1]+":"+s[0]).equals(condition.value) ) ) continue;

            // The first applicable condition whose expression evaluates true for this ad name and
            // id lifts the clash, and the rest are skipped.
            if (ConditionEvaluator.evaluate(condition.expression,currentAdName,currentAdId,null)) return true ;
        }
        return false ;
    }

}

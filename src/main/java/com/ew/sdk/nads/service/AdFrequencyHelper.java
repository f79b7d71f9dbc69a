/*
 * Gates ad display with two in-memory checks that share AdConfigService maps. checkGap compares
 * the time since an ad type was last shown with a gap given in seconds. checkFrequency advances a
 * start counter and a show counter for each ad, then uses a "start:N,len:M" rule to decide whether
 * this showing is controlled. Counters are keyed by the hashCode of adName, or of adName_adId when
 * that pair is listed in frequencyList. resetShowFrequency zeroes the show counter under that same
 * hash and drops the pair from frequencyList.
 */
package com.ew.sdk.nads.service;

import android.text.TextUtils;

import com.fineboost.core.plugin.SdkSession;
import com.fineboost.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告投放频次管控
 */

public class AdFrequencyHelper {

    /**频次控制的素材id
     * adName_adId*/
    public List<String> frequencyList ;

    private AdFrequencyHelper(){
        frequencyList = new ArrayList<>(3);
    }

    private static class SingletonHolder {
        private static final AdFrequencyHelper instance = new AdFrequencyHelper();
    }

    public static AdFrequencyHelper getInstance(){
        return AdFrequencyHelper.SingletonHolder.instance;
    }



    /**
     *展示间隔检查
     *true 说明在间隔时间范围内，false 则可以放行
     */
    public boolean checkGap(int adGap,String adType){
        //先取缓存的时间
        long lastCheckTime = AdConfigService.getInstance().adLastShowTimeMap.containsKey(adType)
                            ? AdConfigService.getInstance().adLastShowTimeMap.get(adType)
                            : 0 ;

        // With no recorded show time for this type (absent or 0), the gap is measured from the
        // session start, so a first show is also held back until adGap seconds into the session.
        lastCheckTime = lastCheckTime == 0 ? SdkSession.startTime : lastCheckTime;

        long intervals = System.currentTimeMillis()  - lastCheckTime;
        // Example: adGap 30 with the last show 10000 ms ago gives 10000 < 30000, so the result is
        // true (still inside the gap); a zero or negative interval returns false.
        return intervals > 0 && intervals < adGap * 1000 ;
    }

    /**
     * 频次检查
     * true 可以放行不控制频次，false 则需要控制
     */
    public boolean checkFrequency(String frequencyRule,String adName,String adId,boolean checked){
        if (TextUtils.isEmpty(frequencyRule)){
            return false;
        }

        int startIndex = 0;
        int frequencyCount = 0 ;

        //解析 frequencyRule ： start:4,len:5

        try{
            String[] s = frequencyRule.split(",");
            if (s.length == 2){
                String s1 = s[0].replace("start:", "");
                String s2 = s[1].replace("len:", "");
                startIndex = Integer.parseInt(s1);
                frequencyCount = Integer.parseInt(s2);
            }
        }catch (NumberFormatException e){
            LogUtils.logException(e);
        }

        // The rule is ignored only when both values are non-positive; a malformed rule leaves both
        // at 0 and also returns here.
        if (startIndex <= 0 && frequencyCount <= 0){
            return false;
        }

        String key = adName;
        if ( frequencyList.contains(adName+"_"+adId)){
            key = adName+"_"+adId;
        }
        int adKey = key.hashCode();
        //从内存取数据
        Integer integer = AdConfigService.getInstance().showStartMap.get(adKey);
        int start = integer != null ? integer : 0 ;

        ++start;
        if (!checked){ //checked 为 false 时直接取配置的开始次数
            start = startIndex ;
        }

        // The start counter is stored before the show count is read, so both maps advance on every
        // call that gets past the rule check.
        AdConfigService.getInstance().showStartMap.put(adKey,start) ;

        //当前展示次数
        integer = AdConfigService.getInstance().showFrequencyMap.get(adKey);
        int showTimes = integer != null ? integer : 0 ;

        // Increments the show count exactly once.
        while (true){
            ++ showTimes ;
            break ;
        }
        AdConfigService.getInstance().showFrequencyMap.put(adKey,showTimes) ;

        //1 ，开始投放次数，控制
        if (start == startIndex) {
            //投放开始位置
            return false ;
        }else if (start > startIndex){
            //2 ，频次投放，控制
            if ( frequencyCount == showTimes ) return false ;
        }
        // Trace with "start:2,len:3", checked true and a fresh key: call 1 has start 1 < 2 and
        // returns true; call 2 has start 2 and returns false; call 3 has start 3 and showTimes 3
        // and returns false; call 4 has showTimes 4 and returns true, until resetShowFrequency
        // zeroes the show count.
        return true ;
    }

    /**
     * 重置展示次数
     */
    public void resetShowFrequency(String adName ,String adId){
        String key = adName;
        if ( frequencyList.contains(adName+"_"+adId)){
            //有频次控制的
            key = adName+"_"+adId;
            // After this removal, later checks for this ad use the plain adName hash, not the
            // adName_adId hash zeroed just below.
            frequencyList.remove(key);
            //清空
            AdConfigService.getInstance().showFrequencyMap.put(key.hashCode(),0) ;
        }else {
            //一般的
            AdConfigService.getInstance().showFrequencyMap.put(key.hashCode(),0) ;
        }
    }

}

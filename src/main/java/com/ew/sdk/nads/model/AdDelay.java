/*
 * Decides for an ad position whether the "before" choice applies and how long its delay lasts,
 * from string configs keyed by position with a "default" fallback. hasBefore first drains a
 * countdown shared through the AdConfigService singleton, then draws a weighted random choice.
 * getDelayTime parses a fixed number or a "min-max" range. Missing or malformed entries give true
 * and 0 instead of throwing.
 */
package com.ew.sdk.nads.model;

import android.text.TextUtils;

import com.ew.sdk.nads.service.AdConfigService;
import com.fineboost.utils.LogUtils;
import com.fineboost.utils.RandomUtils;

import java.util.HashMap;
import java.util.Random;

public class AdDelay {

    public HashMap<String, String> delaytypeMap;
    /**
     * Maps a position to a weight pair "before|after" read by hasBefore.
     */
    public HashMap<String, String> posweightMap;
    /**
     * Maps a position to either one integer or a "min-max" range read by getDelayTime.
     */
    public HashMap<String, String> delaytimeMap;


    /**
     * 是否前贴
     */
    public boolean hasBefore(String pos) {

        // While startpos is positive, each call uses up one unit and returns the stored isBefore
        // flag for any position, skipping the weights; startpos 2 fixes the next two answers.
        if (AdConfigService.getInstance().startpos > 0) {
            AdConfigService.getInstance().startpos--;
            return AdConfigService.getInstance().isBefore;
        }

        if (null == posweightMap || posweightMap.isEmpty()) {

            if (LogUtils.isDebug()) {
                LogUtils.log("NGAds_AdDelay_hasBefore_posweightMap is empty!!! default before out");
            }

            return true;
        }

        String weight = null;
        // A position mapped explicitly to null or "" does not fall back to "default"; the empty
        // check below then returns true.
        if (posweightMap.containsKey(pos)) {
            weight = posweightMap.get(pos);
        } else {
            weight = posweightMap.get("default");
        }

        if (TextUtils.isEmpty(weight)) {

            if (LogUtils.isDebug()) {
                LogUtils.log("NGAds_AdDelay_hasBefore_weight String is empty!!! default before out");
            }

            return true;
        }

        if (LogUtils.isDebug()) {
            LogUtils.log("NGAds_AdDelay_hasBefore_weight: " + weight);
        }

        // The pipe is escaped because split takes a regex; trailing empty parts are dropped, so
        // "3|" gives one element and returns true.
        String[] weightArray = weight.split("\\|");
        if (weightArray.length != 2) {

            if (LogUtils.isDebug()) {
                LogUtils.log("NGAds_AdDelay_weight config is error!!! default before out" + weight);
            }

            return true;
        } else {
            try {

                // Example "3|7": nextInt(10) yields 0..9 and only 0, 1 and 2 are below 3, so about
                // 30% of calls return true.
                int before = Integer.parseInt(weightArray[0]);
                int after = Integer.parseInt(weightArray[1]);
                Random random = new Random();
                // nextInt throws IllegalArgumentException when before + after is zero or negative,
                // and that is caught below like a parse error, so "0|0" falls back to true.
                int randomNum = random.nextInt(before + after);

                return randomNum < before ? true : false;
            } catch (IllegalArgumentException e) {
                LogUtils.printStackTrace(e);
                return true;
            }
        }

    }

    /**
     * 获取当前广告位的前贴延时时长
     */
    public int getDelayTime(String pos) {
        if (null == delaytimeMap || delaytimeMap.isEmpty()) {
            if (LogUtils.isDebug()) {
                LogUtils.log("NGAds_AdDelay_getDelayTime_delaytimeMap is empty!!! DelayTime = 0");
            }
            return 0;
        }

        String delayTime = null;
        // As in hasBefore, an explicit null mapping is not replaced by "default".
        if (delaytimeMap.containsKey(pos)) {
            delayTime = delaytimeMap.get(pos);
        } else {
            delayTime = delaytimeMap.get("default");
        }

        if (TextUtils.isEmpty(delayTime)) {
            if (LogUtils.isDebug()) {
                LogUtils.log("NGAds_AdDelay_getDelayTime_delayTime String is empty!!! DelayTime = 0");
            }
            return 0;
        }

        if (LogUtils.isDebug()) {
            LogUtils.log("NGAds_AdDelay_getDelayTime_delayTime: " + delayTime);
        }

        // A leading minus acts as a separator: "-5" splits into "" and "5", parsing "" throws and
        // 0 is returned.
        String[] delayTimeArray = delayTime.split("-");
        if (delayTimeArray.length == 2) {
            int min = 0;
            int max = 0;
            int random=0;
            try {
                min = Integer.parseInt(delayTimeArray[0]);
                max = Integer.parseInt(delayTimeArray[1]);

                // Example "3-8": the width is 8 - 3 + 1 = 6, so a non-negative draw gives an
                // offset of 0..5 and a result of 3..8; max = min - 1 makes the width 0 and the
                // ArithmeticException yields 0.
                random = RandomUtils.randomInt(max) % (max - min +1);
            } catch (NumberFormatException | ArithmeticException e) {
                LogUtils.printStackTrace(e);
                return 0;
            }

            return min + random;
        } else if (delayTimeArray.length == 1) {
            int delay = 0;
            try {
                delay = Integer.valueOf(delayTimeArray[0]);
            } catch (NumberFormatException e) {
                LogUtils.printStackTrace(e);
                return 0;
            }

            return delay;
        } else {
            return 0;
        }
    }

}

/*
 * Filters rapid repeat clicks with static timestamps: one time shared by all views with a 150 ms
 * window, and a per-view-id map with an 800 ms or caller-given window. The listener runs the
 * shared check and passes only accepted clicks to onUnDoubleClick.
 */
package com.zaldelia.utils;

import android.view.View;

import java.util.Hashtable;
import java.util.Map;

/**
 * 快速连续点击事件处理
 */
public class ClickEventUtils {

    public static class OnUnDoubleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!doubleEventView(v.getId())) {
                onUnDoubleClick(v);
            }
        }

        protected void onUnDoubleClick(View v) {
        }
    }

    private static long eventTime = 0L;
    private static final long EVENT_ALL_TIME = 150L;
    
    /**
     * 判断多个View共用一个eventTime是否是快速点击
     * @return 是否是快速点击
     */
    public static boolean doubleEventView(int viewId) {
        boolean isDouble;
        // viewId is not used: a click within 150 ms of the last accepted click on any view is a
        // repeat.
        if (Math.abs(System.currentTimeMillis() - eventTime) < EVENT_ALL_TIME) {
            isDouble = true;
        } else {
            isDouble = false;
            // The time moves only on accepted clicks, so a burst is timed from its first click.
            eventTime = System.currentTimeMillis();
        }
        return isDouble;
    }

    private static Map<Integer, Long> viewMap = new Hashtable<>();
    private static final long EVENT_DUR_TIME = 800L;
    
    /**
     * 判断一个View连续点击事件
     *
     * @return 是否是快速点击
     */
    public static boolean doubleClickView(int viewId) {
        boolean isDouble;
        if (viewMap.containsKey(viewId) &&
                Math.abs(System.currentTimeMillis() - viewMap.get(viewId)) < EVENT_DUR_TIME) {
            isDouble = true;
        } else {
            isDouble = false;
        }
        // Stored even for a rejected click, so taps every 500 ms keep being rejected until a pause
        // of 800 ms.
        viewMap.put(viewId, System.currentTimeMillis());
        return isDouble;
    }
    
    public static boolean doubleClickView(int viewId, long duration) {
        boolean isDouble;
        if (viewMap.containsKey(viewId) &&
                Math.abs(System.currentTimeMillis() - viewMap.get(viewId)) < duration) {
            isDouble = true;
        } else {
            isDouble = false;
        }
        viewMap.put(viewId, System.currentTimeMillis());
        return isDouble;
    }
}

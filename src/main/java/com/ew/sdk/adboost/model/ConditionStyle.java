/*
 * ConditionStyle extends BaseCondition with the display settings of one "showstyle" entry: title,
 * close-button position and delay, and a decoration ratio. hasShowDecorate makes a weighted yes/no
 * draw from a "yes|no" count string. getTemplateNumber draws one template name from the
 * "name|weight,..." weight string in proportion to the weights. getTemplateList puts that draw
 * first and lists the remaining candidates as fallbacks.
 */
package com.ew.sdk.adboost.model;

import android.text.TextUtils;

import com.fineboost.core.plugin.BaseCondition;
import com.fineboost.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class ConditionStyle extends BaseCondition {
    public String title;
    public int closepos;
    public int closedelay;
    public String showdecorate;

    /**
     * 是否显示装饰
     */
    public boolean hasShowDecorate(){
        // For "a|b", this returns true with probability a/(a+b). For example "1|3" draws from 0 to
        // 3 and only 0 counts as yes. A total of zero or less gives false. A non-numeric part
        // throws NumberFormatException to the caller.
        boolean isShow = false;
        if(!TextUtils.isEmpty(showdecorate)){
            String[] array = showdecorate.split("\\|");
            if(array.length == 2){
                int yes = Integer.parseInt(array[0]);
                int total = yes + Integer.parseInt(array[1]);
                if(total > 0){
                    int ran = new Random().nextInt(total);
                    if(ran < yes)
                        isShow = true;
                }
            }
        }
       return isShow;

    }

    /**
     * The randomly chosen style always goes first, followed by the other positive-weight styles in
     * descending weight order. A null or empty weight string, or a non-numeric weight, returns an
     * empty list.
     */
    public List<StyleWeight> getTemplateList(){
        List<StyleWeight> list = new ArrayList<StyleWeight>();
        try {
            if(weight == null || TextUtils.isEmpty(weight)) return list;
            // When no weight is positive, this is the empty string, and the list below still ends
            // up with a single entry named "".
            String selectStyle = getTemplateNumber();
            String[] array = weight.split(",");
            if(array.length == 0) return list;
            for(String str : array){
                String[] temp = str.split("\\|");
                if(temp.length != 2) continue;
                StyleWeight info = new StyleWeight();
                info.name = temp[0];
                info.weight = Integer.parseInt(temp[1]);
                // The drawn name is excluded here so it appears only once, at the front.
                if(info.weight > 0 && !selectStyle.equals(info.name)) list.add(info);
            }
            //sort
            Collections.sort(list,new Comparator<StyleWeight>(){
                @Override
                public int compare(StyleWeight o1, StyleWeight o2) {
                    return o2.weight - o1.weight;
                }
            });
            //insert selectStyle to the first
            StyleWeight temp = new StyleWeight();
            temp.name = selectStyle;
            list.add(0,temp);
        } catch (Exception e) {
            LogUtil.exception(e);
        }
        return list;
    }

    /**
     * Takes a cumulative-sum draw over the positive weights. For example "a|1,b|3" totals 4, so a
     * draw of 0 gives a and a draw of 1 to 3 gives b. Returns "" when no weight is positive. A
     * null weight string or a non-numeric weight throws to the caller.
     */
    public String getTemplateNumber(){
        int temp = 0;
        List<StyleWeight> list = new ArrayList<StyleWeight>();
        //style|weight1,style|weight2,style|weight3,style|weight4
        String[] array = weight.split(",");
        for(String str : array){
            String[] s = str.split("\\|");
            if(s.length != 2) continue;
            StyleWeight weight = new StyleWeight();
            weight.name = s[0];
            weight.weight = Integer.parseInt(s[1]);
            if(weight.weight > 0){
                temp += weight.weight;
                list.add(weight);
            }
        }
        if(temp > 0){
            int ran = new Random().nextInt(temp);
            int count = 0;
            for(StyleWeight temp2 : list){
                if(temp2.weight > 0){
                    count += temp2.weight;
                    if(ran < count) return temp2.name;
                }
            }
        }
        return "";
    }

    /**
     * An inner, non-static class, so each instance is tied to a ConditionStyle. Its
     * package-private weight stays null unless it is assigned.
     */
    public class StyleWeight {
        public String name;
        Integer weight;
    }
}

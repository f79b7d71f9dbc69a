/*
 * Holds the fields of one self-promoted ad, with helpers that choose creatives for display. Videos
 * are filtered by their condition through ConditionChecker and narrowed to the highest priority
 * before a random pick. Images are filtered by type and by whether ImageLoader already has their
 * full resource URL cached. cacheImage feeds that cache with at most one uncached image of type
 * "l" and one of type "p" per call, so the image getters return null until a download has
 * finished.
 */
package com.ew.sdk.adboost.model;

import com.fineboost.core.condition.ConditionChecker;
import com.fineboost.core.plugin.PluginConfig;
import com.fineboost.utils.ImageLoader;
import com.fineboost.utils.LogUtils;
import com.fineboost.utils.RandomUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SelfAdData implements Serializable, Cloneable {

    public String ad_pubid;

    public String adtype;

    public String name;

    public String pkgname;

    public String res;

    public String weburl;

    public String uri;

    public Integer weight = 1;

    public String title;

    public String icon;

    public String ldesc;

    public String sdesc;

    public List<SelfImageInfo> img = new ArrayList<>();

    public List<SelfVideoInfo> video = new ArrayList<>();

    public String iconurl;

    public String action;

    public String tasktype;

    /**
     * Seconds since the epoch; TaskData compares it with currentTimeMillis() / 1000.
     */
    public long taskStartTime;

    /**
     * Number of seconds a follow task must run before TaskData counts it as done.
     */
    public int duration;

    public String condition;

    public int coins = 1;

    public SelfMarketInfo market;

    /**
     * 是否启用视频
     */
    public int videoenable;

    public String feature;

    public String pub_account;

    public String offer_title;

    public String offer_sdesc;

    public String offer_ldesc;

    public String socialid;

    public String page;


    public String pageid;

    public SelfAdData() {
    }

    /**
     * 是否有视频素材
     */
    public boolean hasVideo() {
        // Needs both the enable flag set to 1 and at least one video whose condition passes;
        // ConditionChecker is called with null for its other three arguments.
        if (videoenable == 1) {
            if (video != null && video.size() > 0) {
                for (SelfVideoInfo obj : video) {
                    if (ConditionChecker.check(obj.condition,
                            null, null, null)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 获得随机素材
     */
    public SelfVideoInfo getRandomVideo() {
        List<SelfVideoInfo> list = new ArrayList<SelfVideoInfo>();
        if (video != null && video.size() > 0) {
            for (SelfVideoInfo obj : video) {
                if (ConditionChecker.check(obj.condition,
                        null, null, null)) {
                    list.add(obj);
                }
            }
        }
        // Keeps only the highest priority among the videos whose condition passes; e.g. priorities
        // 2, 5 and 5 leave the two 5s for the random pick.
        int maxP = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).priority > maxP) {
                maxP = list.get(i).priority;
            }
        }

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).priority != maxP) {
                list.remove(i);
                // Stepping back after a remove keeps the element that shifted into slot i from
                // being skipped.
                i--;
            }
        }

        if (list.size() > 0) {
            int index = new Random().nextInt(list.size());
            return list.get(index);
        }
        return null;
    }

    /**
     * 是否有图片类型的素材
     *
     * @param imgtype
     */
    public boolean hasImageByType(String imgtype) {
        // Matches on type alone, unlike hasImageExists(String), which also needs the image to be
        // cached.
        for (SelfImageInfo obj : img) {
            if (imgtype.equals(obj.imgtype)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasImageExists(String imgtype) {
        for (SelfImageInfo obj : img) {
            if (imgtype.equals(obj.imgtype)) {
                String url = PluginConfig.buildUrl(
                        PluginConfig.resourceBaseUrl, obj.imgurl);
                if (ImageLoader.getInstance().isCached(url))
                    return true;
            }
        }
        return false;
    }

    public boolean hasImageExists() {
        for (SelfImageInfo ad : img) {
            String url = PluginConfig.buildUrl(
                    PluginConfig.resourceBaseUrl, ad.imgurl);
            if (ImageLoader.getInstance().isCached(url))
                return true;
        }
        return false;

    }

    /**
     * Picks at random among images of this type that are already in the cache; returns null if
     * none is cached yet.
     */
    public SelfImageInfo getRandomImageByType(String imgtype) {
        List<SelfImageInfo> list = new ArrayList<SelfImageInfo>();
        if (img != null && img.size() > 0) {
            for (SelfImageInfo obj : img) {
                if (imgtype.equals(obj.imgtype)) {
                    String url = PluginConfig.buildUrl(
                            PluginConfig.resourceBaseUrl, obj.imgurl);
                    if (ImageLoader.getInstance().isCached(url))
                        list.add(obj);
                }
            }
        }
        if (list.size() > 0) {
            int index = new Random().nextInt(list.size());
            return list.get(index);
        }
        return null;
    }

    /**
     * Works like getRandomImageByType, but without the type filter.
     */
    public SelfImageInfo getRandomImage() {
        List<SelfImageInfo> list = new ArrayList<SelfImageInfo>();
        if (img != null && img.size() > 0) {
            for (SelfImageInfo obj : img) {
                String url = PluginConfig.buildUrl(
                        PluginConfig.resourceBaseUrl, obj.imgurl);
                if (ImageLoader.getInstance().isCached(url))
                    list.add(obj);

            }
        }
        if (list.size() > 0) {
            int index = new Random().nextInt(list.size());
            return list.get(index);
        }
        return null;
    }

    /**
     * 缓存图片
     */
    public void cacheImage() {
        String url;
        if (img == null || img.size() <= 0) {
            return;
        }
        // Only images not yet cached are candidates. One random candidate per type is downloaded
        // on each call, so repeated calls fill the cache one image per type at a time.
        ArrayList<SelfImageInfo> ls = new ArrayList<SelfImageInfo>();
        ArrayList<SelfImageInfo> lp = new ArrayList<SelfImageInfo>();
        for (SelfImageInfo obj : img) {
            if ("l".equals(obj.imgtype)) {
                url = PluginConfig.buildUrl(
                        PluginConfig.resourceBaseUrl, obj.imgurl);
                if (!ImageLoader.getInstance().isCached(url)) {
                    ls.add(obj);
                }
            }
            if ("p".equals(obj.imgtype)) {
                url = PluginConfig.buildUrl(
                        PluginConfig.resourceBaseUrl, obj.imgurl);
                if (!ImageLoader.getInstance().isCached(url)) {
                    lp.add(obj);
                }
            }
        }
        SelfImageInfo i;
        if (ls.size() > 0) {
            i = ls.get(RandomUtils.randomIndex(ls.size()));
            url = PluginConfig.buildUrl(
                    PluginConfig.resourceBaseUrl, i.imgurl);
            if (!ImageLoader.getInstance().isCached(url)) {
                LogUtils.debug("image download url=>" + url);
                ImageLoader.getInstance().download(url);
            }
        }
        if (lp.size() > 0) {
            i = lp.get(RandomUtils.randomIndex(lp.size()));
            url = PluginConfig.buildUrl(
                    PluginConfig.resourceBaseUrl, i.imgurl);
            if (!ImageLoader.getInstance().isCached(url)) {
                LogUtils.debug("image download url=>" + url);
                ImageLoader.getInstance().download(url);
            }
        }
    }

    /**
     * A fixed value keeps serialized instances readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = -2411396001395229608L;

    /**
     * Object.clone makes a shallow copy, so the img and video lists and market are shared with the
     * copy.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return "[name]=" + name + " [pkgname]=" + pkgname;
    }

}

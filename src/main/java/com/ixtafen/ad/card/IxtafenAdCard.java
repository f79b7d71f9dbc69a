/*
 * Decides whether a native ad card dialog may be shown and shows it, loading its configuration
 * from a remotely named JSON file with a bundled asset as fallback. init fetches the "ad_card_url"
 * parameter, downloads that file and hands its text to initConfig. initConfig builds a ConfigInfo
 * of ads sorted by weight and stores it in the shared static mConfigInfo; readLocalConfig fills
 * the same field from the asset only while it is still null. show and showOnResume go through the
 * callback form of hasAd, which before remote success reads the asset on a pool thread, answers on
 * the main thread and then starts init. Each shown dialog updates the static counters that canShow
 * checks, and calls, shows, clicks and closes are reported through eventAd together with the
 * global variables.
 */
package com.ixtafen.ad.card;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.ad.card.dialog.NativeAdCardDialog;
import com.ixtafen.ad.card.info.AdInfo;
import com.ixtafen.ad.card.info.ConfigInfo;
import com.ixtafen.ad.card.listener.OnNativeAdCardListener;
import com.ixtafen.lib.core.IxtafenCore;
import com.ixtafen.lib.core.tools.GsonCache;
import com.ixtafen.lib.core.tools.SdkThreadPool;
import com.ixtafen.lib.log.IxtafenLog;
import com.ixtafen.lib.message.IxtafenMessage;
import com.ixtafen.lib.message.Message;
import com.ixtafen.service.core.CachePaths;
import com.ixtafen.service.core.IxtafenServiceConfig;
import com.ixtafen.service.core.FileDownloader;
import com.ixtafen.service.core.FileUtil;
import com.ixtafen.service.core.LogUtil;
import com.ixtafen.service.core.TranslateUtil;
import com.ixtafen.service.core.YFEventHelper;
import com.ixtafen.service.core.info.ValueInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class IxtafenAdCard {
    private final static String TAG = "IxtafenAdCard";
    private static final String AD_ID_CARD = "ew_card";
    /**
     * Parsed configuration read by every method; it stays null until the remote or the asset
     * config parses, and it is replaced only after initConfig has parsed a whole document.
     */
    private static ConfigInfo mConfigInfo;
    /**
     * Shared downloader used only to prefetch the media of the two highest-weight ads; the config
     * file itself is fetched by a separate instance in init.
     */
    private final static FileDownloader mFileDownloader = new FileDownloader();
    /**
     * 全局变量
     */
    private final static Map<String, Object> globalVariableMap = new HashMap<>();
    /**
     * Set only when the remote config file parses; the asset fallback leaves it false, so later
     * hasAd and init calls keep requesting the remote config.
     */
    public static boolean isConfigSuccess = false;
    /**
     * Wall-clock time of the last dialog; 0 means none yet, which skips the cooldown check in
     * canShow.
     */
    private static long lastShowTime = 0;
    /**
     * Counts dialogs from every show variant, starting at -1; canShow compares it with maxShow, so
     * with maxShow 2 the check passes while it is -1, 0 or 1.
     */
    private static int allShowNum = -1;
    private static int showNum = 0;
    /**
     * A/B test name taken from the remote parameter, or null when that parameter is not an A/B
     * test; it is attached to events only when non-empty.
     */
    private static String abTest;

    /**
     * Guards only the one-time SDK setup in init; the remote config request after it is not
     * guarded and repeats on each call until success.
     */
    private final static AtomicBoolean isInit = new AtomicBoolean(false);

    /**
     * Used only for showOnResume calls. The caller's position must reach the configured offset,
     * more than cdTime seconds must have passed since the last dialog, and the count must be under
     * maxShow. Example: with cdTime 30, a dialog 20 s ago fails and one 31 s ago passes.
     * mConfigInfo is non-null here because show calls this only after hasAd reported true.
     */
    private static boolean canShow(int offset) {
        return offset >= mConfigInfo.offset
                && (lastShowTime == 0 || System.currentTimeMillis() - lastShowTime > mConfigInfo.cdTime * 1000L)
                && allShowNum < mConfigInfo.maxShow;
    }

    /**
     * 是否包含了
     *
     * @param className 类名
     * @return 存在与否
     */
    private static boolean containsClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * 销毁本插件
     */
    @SuppressWarnings("unused")
    public static void destroy() {
        IxtafenMessage.sendMessage(new Message(TAG, "destroy"));
    }

    /**
     * 记录事件
     *
     * @param context   环境
     * @param eventType 事件类型
     * @param hasAd     是否有广告
     */
    private static void eventAd(Context context, @NonNull String eventType, boolean hasAd, @Nullable AdInfo adInfo) {
        // Global variables are copied under the map's lock, so concurrent setGlobalVariable calls
        // cannot change the map while the copy is made, and the event is then sent without holding
        // the lock.
        Map<String, Object> param;
        synchronized (globalVariableMap) {
            param = new HashMap<>(globalVariableMap);
        }
        param.put("ad_type", AD_ID_CARD);
        param.put("app_id", IxtafenCore.getIxtafenAppId());
        if (abTest != null && !abTest.isEmpty()) {
            param.put("abtest", abTest);
        }
        // ad_call carries only a has_ad or no_ad flag. ad_show and ad_click carry the ad's
        // details, or ad_id "card" when no ad was chosen; other types such as ad_cancel get only
        // the base fields.
        if (eventType.equals("ad_call")) {
            param.put("flags", hasAd ? "has_ad" : "no_ad");
        } else if (eventType.equals("ad_show") || eventType.equals("ad_click")) {
            if (adInfo != null) {
                param.put("ad_id", adInfo.adId);
                param.put("ad_material_type", adInfo.ad_material_type);
                // Material types containing "local" report the fixed id "local" instead of the
                // file id.
                if (adInfo.ad_material_type.contains("local")) {
                    param.put("ad_material_id", "local");
                } else {
                    param.put("ad_material_id", adInfo.ad_material_id);
                }
                param.put("ad_group_id", adInfo.ad_group_id);
            } else {
                param.put("ad_id", "card");
            }
        }
        YFEventHelper.event(eventType, param);
    }

    /**
     * 获取最后一次弹出恢复状态
     *
     * @return 返回是否显示状态
     */
    @SuppressWarnings("unused")
    public static boolean getSaveInstanceShowing() {
        return NativeAdCardDialog.mSaveInstanceShowing;
    }

    /**
     * 判断本次是否有广告弹出
     *
     * @param context 环境
     * @return 是否有可用广告，配置未就绪时返回false并开始初始化
     */
    public static boolean hasAd(Context context) {
        // This synchronous check answers only from a remotely loaded config; otherwise it starts
        // init and reports false, even if the asset config is already in mConfigInfo.
        if (isConfigSuccess && mConfigInfo != null) {
            return mConfigInfo.canShow(context);
        } else {
            init(context);
            return false;
        }
    }

    /**
     * 初始化本插件
     *
     * @param context   环境
     * @param ixtafenId app id
     * @param channel   渠道
     */
    @SuppressWarnings("unused")
    public static void init(Context context, @NonNull String ixtafenId, @NonNull String channel) {
        // Stores the ids in the core local config, where init reads them back for its empty-value
        // warning.
        IxtafenCore.getSdkLocalConfig()
                .setIxtafenAppId(ixtafenId)
                .setChannel(channel);
        init(context);
    }

    /**
     * 解析配置
     */
    private static boolean initConfig(Context context, @Nullable String text) {
        // A null text comes from an unreadable download; returning false makes the caller fall
        // back to the asset, and mConfigInfo keeps its previous value.
        if (text == null) {
            IxtafenLog.logLibError(TAG, "配置为null");
            return false;
        }
        try {
            // Top-level keys read with get* are required; a missing or mistyped one throws, is
            // caught below and leaves mConfigInfo unchanged. The top-level button text is only a
            // default for each ad.
            JSONObject json = new JSONObject(text);
            JSONObject titleObj = json.getJSONObject("title");
            JSONObject buttonObj = json.getJSONObject("button");
            String title = TranslateUtil.translateToString(titleObj);
            String button = TranslateUtil.translateToString(buttonObj);
            int cdTime = json.getInt("cdTime");
            boolean isOpen = json.getBoolean("isOpen");
            int offset = json.getInt("offset");
            int maxShow = json.getInt("maxShow");
            int loopCount = json.getInt("loopCount");
            int closeStartDelay = json.getInt("closeStartDelay");
            ConfigInfo configInfo = new ConfigInfo();
            configInfo.isOpen = isOpen;
            configInfo.title = title;
            configInfo.cdTime = cdTime;
            configInfo.offset = offset;
            configInfo.maxShow = maxShow;
            configInfo.loopCount = loopCount;
            configInfo.closeStartDelay = closeStartDelay;
            JSONArray configs = json.getJSONArray("configs");
            final int length = configs.length();
            // Entries are just as strict: a missing required field in any one of them fails the
            // whole parse, not just that ad.
            for (int i = 0; i < length; i++) {
                JSONObject object = configs.getJSONObject(i);
                int weight = object.getInt("weight");
                String adId = object.getString("ad_id");
                String link = null;
                if (object.has("link")) {
                    link = object.getString("link");
                    String ak = IxtafenCore.getAppInfo().getNowChannel();
                    if (ak != null && !ak.isEmpty()) {
                        // Adjust links that already have a query string get the current channel
                        // and the app id appended. For example, "...?x=1" with channel gp and app
                        // id 42 becomes "...?x=1&creative=gp&campaign=42". When the channel is
                        // empty, links stay unchanged.
                        if (link.startsWith("https://app.adjust.com") && link.contains("?")) {
                            link += "&creative=" + ak + "&campaign=" + IxtafenCore.getIxtafenAppId();
                        }
                    }
                }
                String pkg = null;
                if (object.has("pkg")) {
                    pkg = object.getString("pkg");
                }
                // Entries without a package are dropped, as are entries whose locales yield no
                // translation below.
                if (pkg == null || pkg.isEmpty()) {
                    continue;
                }
                JSONObject locales = object.getJSONObject("locales");
                JSONObject def = TranslateUtil.getDefObj(locales);
                JSONObject tran = TranslateUtil.translateToJsonObj(locales);
                if (tran == null) {
                    continue;
                }
                String caption = tran.getString("caption");
                String alternativeText = tran.getString("alternativeText");
                String mime = tran.getString("mime");
                String url = tran.getString("url");
                AdInfo ad = new AdInfo();
                ad.adId = adId;
                ad.url = url;
                ad.ad_group_id = object.getString("adgroup_id");
                // optString makes file_id optional, giving an empty id when it is absent.
                ad.ad_material_id = tran.optString("file_id");
                ad.adType = object.getString("ad_type");
                ad.caption = caption;
                ad.desc = alternativeText;
                ad.pkg = pkg;
                ad.link = link;
                ad.weight = weight;
                ad.mime = mime;
                ad.hash = tran.getString("hash");
                if (def != null) {
                    ad.defHash = def.getString("hash");
                }
                if (object.has("localFirst")) {
                    ad.localFirst = object.getBoolean("localFirst");
                }
                // A mime containing "image" makes an image ad (type 1) that uses url as its
                // picture. Anything else is a video ad (type 0) whose picture is previewUrl, else
                // thumbnail, else left unset.
                if (mime.contains("image")) {
                    // 图片
                    ad.img = url;
                    ad.type = 1;
                } else {
                    // 视频
                    ad.video = url;
                    ad.type = 0;
                    if (tran.has("previewUrl")) {
                        ad.img = tran.getString("previewUrl");
                    } else if (tran.has("thumbnail")) {
                        ad.img = tran.getString("thumbnail");
                    }
                }
                // A button or title in the locale overrides the top-level translated default.
                String buStr = button;
                if (tran.has("button")) {
                    buStr = tran.getString("button");
                }
                String ti = title;
                if (tran.has("title")) {
                    ti = tran.getString("title");
                }
                ad.button = buStr;
                ad.title = ti;
                configInfo.addAdInfo(context, ad);
            }
            // The comparator swaps its arguments, so the list ends up in descending weight order
            // with the highest-weight ads first.
            Collections.sort(configInfo.adList, new Comparator<AdInfo>() {
                @Override
                public int compare(AdInfo o1, AdInfo o2) {
                    return Integer.compare(o2.weight, o1.weight);
                }
            });
            mFileDownloader.setCacheFactory(new FileDownloader.DefCacheFactory());

            // Prefetches the media URLs of at most the first two ads, which after sorting are the
            // two with the highest weight.
            for (int i = 0; i < 2; i++) {
                if (i < configInfo.adList.size()) {
                    mFileDownloader.download(configInfo.adList.get(i).url, null);
                }
            }
            // Assigned last, so a parse that throws earlier never exposes a half-built config.
            mConfigInfo = configInfo;
            if (IxtafenCore.isDebug()) {
                LogUtil.i(TAG, "解析配置成功:" + GsonCache.get().toJson(mConfigInfo));
            }
            return true;
        } catch (Exception e) {
            IxtafenLog.logLibError(TAG, "解析配置失败", e);
            return false;
        }
    }

    /**
     * 初始化数据收集
     */
    @SuppressWarnings("unused")
    public static void initYFDataAgent() {
        YFEventHelper.init();
    }

    /**
     * 设置调试模式
     *
     * @param debug 是否调试
     */
    @SuppressWarnings("unused")
    public static void setDebug(boolean debug) {
        IxtafenServiceConfig.setDebug(debug);
    }

    /**
     * 设置全局变量，值为null时移除
     *
     * @param key   关键字
     * @param value 值
     */
    public synchronized static void setGlobalVariable(@NonNull String key, @Nullable Object value) {
        // The map keeps its own lock because eventAd copies it under this same monitor; the class
        // lock taken by the synchronized method would not cover that copy.
        synchronized (globalVariableMap) {
            if (value == null) {
                globalVariableMap.remove(key);
            } else {
                globalVariableMap.put(key, value);
            }
        }
    }

    /**
     * 设置测试模式
     *
     * @param test 是否测试
     */
    @SuppressWarnings("unused")
    public static void setTest(boolean test) {
        IxtafenServiceConfig.setTest(test);
    }

    /**
     * 显示广告
     *
     * @param context 环境
     * @return 始终为true，是否弹出异步决定
     */
    public static boolean show(Context context) {
        return show(context, true, -1, null);
    }

    /**
     * 显示广告
     *
     * @param context  环境
     * @param listener 点击回调、弹出回调、关闭回调
     * @return 始终为true，是否弹出异步决定
     */
    @SuppressWarnings("unused")
    public static boolean show(Context context, OnNativeAdCardListener listener) {
        return show(context, true, -1, listener);
    }

    /**
     * 显示广告
     *
     * @param context  环境
     * @param position 位置
     * @return 始终为true，是否弹出异步决定
     */
    public static boolean showOnResume(Context context, int position) {
        // now=false makes show apply canShow, using position as the offset.
        return show(context, false, position, null);
    }

    /**
     * 显示广告
     *
     * @param context  环境
     * @param position 位置
     * @param listener 点击回调、弹出回调、关闭回调
     * @return 始终为true，是否弹出异步决定
     */
    public static boolean showOnResume(Context context, int position, OnNativeAdCardListener listener) {
        return show(context, false, position, listener);
    }

    /**
     * Reports each dialog callback as an event, then forwards it to the optional caller listener.
     * onShow and onAdSelect both report ad_show; onShow sends it without ad details.
     */
    private static class AdCardListenerWrapper implements OnNativeAdCardListener {
        private final Context context;
        private final OnNativeAdCardListener listener;

        @Override
        public void onAdClick(AdInfo adInfo) {
            eventAd(context, "ad_click", true, adInfo);
            if (listener != null) {
                listener.onAdClick(adInfo);
            }
        }

        @Override
        public void onAdSelect(AdInfo adInfo) {
            eventAd(context, "ad_show", true, adInfo);
            if (listener != null) {
                listener.onAdSelect(adInfo);
            }
        }

        @Override
        public void onClose() {
            eventAd(context, "ad_cancel", true, null);
            if (listener != null) {
                listener.onClose();
            }
        }

        @Override
        public void onShow() {
            eventAd(context, "ad_show", true, null);
            if (listener != null) {
                listener.onShow();
            }
        }

        private AdCardListenerWrapper(Context context, OnNativeAdCardListener listener) {
            this.context = context;
            this.listener = listener;
        }
    }

    /**
     * Returns true at once; the decision runs in the hasAd callback, which may arrive later on the
     * main thread. now=true skips canShow's position, cooldown and count checks.
     */
    private static boolean show(Context context, boolean now, int offset, OnNativeAdCardListener listener) {
        hasAd(context, hasAd -> {
            IxtafenLog.logLibInfo(TAG, "hasAd=" + hasAd);
            if (hasAd && (now || canShow(offset))) {
                eventAd(context, "ad_call", true, null);
                NativeAdCardDialog dialog = new NativeAdCardDialog(context, mConfigInfo);
                dialog.setOnNativeAdCardListener(new AdCardListenerWrapper(context, listener));
                dialog.show();
                // Time and counters are updated only after dialog.show() returns, so a dialog that
                // throws while being built or shown leaves them untouched.
                lastShowTime = System.currentTimeMillis();
                showNum++;
                allShowNum++;
            } else {
                // Also reported as no_ad when an ad exists but canShow blocks it.
                eventAd(context, "ad_call", false, null);
            }
        });

        return true;
    }

    /**
     * Main-thread handler, so the callback and any dialog it creates run on the UI thread after
     * the asset is read on a pool thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public interface HasAdCallback {
        void callback(boolean hasAd);
    }

    /**
     * 判断本次是否有广告弹出
     *
     * @param context  环境
     * @param callback 回调是否有可用广告
     */
    public static void hasAd(Context context, HasAdCallback callback) {
        // After remote success, the callback runs synchronously on the caller's thread.
        if (isConfigSuccess) {
            callback.callback(mConfigInfo.canShow(context));
        } else {
            // Before remote success, the asset is read off the main thread, the answer is given on
            // the main thread from whatever config exists, and then init starts the remote fetch.
            SdkThreadPool.run(() -> {
                readLocalConfig(context);
                handler.post(() -> {
                    if (mConfigInfo != null) {
                        callback.callback(mConfigInfo.canShow(context));
                    } else {
                        callback.callback(false);
                    }
                    // 初始化
                    init(context);
                });
            });
        }
    }

    private static void readLocalConfig(Context context) {
        try {
            // A config already loaded, remote or local, takes precedence over the asset.
            if (mConfigInfo != null) {
                return;
            }
            // IO errors are only printed; mConfigInfo stays as it was, so hasAd then answers
            // false.
            InputStream is = context.getAssets().open("ixtafen_ad_card_config.json");
            initConfig(context, FileUtil.Reader.readToText(is));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化本插件
     *
     * @param context 环境
     */
    public static void init(Context context) {
        // One-time setup: warns when the app id or channel is empty, enables event reporting and
        // initialises the service config.
        if (!isInit.getAndSet(true)) {
            String appId = IxtafenCore.getIxtafenAppId();
            String channel = IxtafenCore.getChannel();
            if (appId == null || appId.isEmpty() || channel == null || channel.isEmpty()) {
                IxtafenLog.e("【警告】ixtafenAppId或channel不能为空！！！");
            }
            IxtafenCore.getSdkLocalConfig().getPluginConfig().setYFEvent(true);
            IxtafenServiceConfig.init(context);
        }
        // Runs on each init call until the remote config has parsed.
        if (!isConfigSuccess) {
            IxtafenServiceConfig.getParam("ad_card_url", new IxtafenServiceConfig.Callback() {
                @Override
                public void onCallback(ValueInfo valueInfo) {
                    if (valueInfo != null) {
                        abTest = valueInfo.isABTest ? valueInfo.abTestName : null;
                        // Local downloader with its own cache rules, separate from the static one
                        // that prefetches media.
                        FileDownloader mFileDownloader = new FileDownloader();
                        mFileDownloader.setCacheFactory(new FileDownloader.CacheFactory() {
                            @Override
                            public File onGetPath(String url) {
                                return CachePaths.getCacheFile(this, url);
                            }

                            @Override
                            public boolean onInvalid(String url, File file) {
                                // Cached config files older than 128 hours (460,800,000 ms) are
                                // reported as invalid.
                                return System.currentTimeMillis() - file.lastModified() > 128 * 60 * 60 * 1000L;
                            }
                        });

                        mFileDownloader.download(valueInfo.getString(), new FileDownloader.OnDownloadCallback() {
                            @Override
                            public void onDownload(FileDownloader.FileInfo fileInfo, FileDownloader.Result result) {
                                // With state 2 the downloaded file is read. An unreadable file is
                                // deleted from its path, initConfig then gets null and fails, and
                                // the asset is used instead.
                                if (result.state == 2) {
                                    String text = FileUtil.Reader.readToText(fileInfo.path);
                                    if (text == null) {
                                        FileUtil.delFileIfExists(fileInfo.path);
                                    }
                                    if (initConfig(context, text)) {
                                        isConfigSuccess = true;
                                    } else {
                                        readLocalConfig(context);
                                    }
                                } else if (result.state == -1) {
                                    readLocalConfig(context);
                                }
                            }
                        });
                    } else {
                        // Without a remote parameter value, the asset config is used.
                        readLocalConfig(context);
                    }
                }
            });
        }
    }
}

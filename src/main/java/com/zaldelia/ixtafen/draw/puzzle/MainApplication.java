/*
 * Application entry point. It installs multidex before anything else runs, then on create stores
 * itself in the static CONTEXT and plugs the SdkX and Ads singletons into SdkXKt. After that it
 * initializes SdkX, the screen, device and logging helpers, and makes sure the Paper play-data
 * directory exists. It finishes by setting up the ad configuration, the ad listener and the native
 * ad presenter.
 */
package com.zaldelia.ixtafen.draw.puzzle;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.ixtafen.ads.Ads;
import com.ixtafen.ads.SdkX;
import com.ixtafen.sdkx.SdkXKt;
import com.zaldelia.ixtafen.draw.puzzle.config.AdConfig;
import com.zaldelia.ixtafen.draw.puzzle.config.Config;
import com.zaldelia.ixtafen.draw.puzzle.database.PaperDbUtil;
import com.zaldelia.ixtafen.draw.puzzle.nativead.NativeAdPresenter;
import com.zaldelia.ixtafen.draw.puzzle.util.AdUtils;
import com.zaldelia.utils.DeviceUtil;
import com.zaldelia.utils.LogUtils;
import com.zaldelia.utils.ScreenUtils;

import java.io.File;

public class MainApplication extends Application {
    @SuppressLint("StaticFieldLeak")
    public static Context CONTEXT;

    /**
     * Makes sure filesDir/PAPER_DB_PLAY_DATA is a directory. An existing directory is left alone.
     * A plain file at that path is deleted first and mkdirs is then tried. Failures are only
     * logged and any exception is swallowed, so startup continues either way.
     */
    private void createPaperDir() {
        try {
            File dir = new File(getFilesDir(), PaperDbUtil.PAPER_DB_PLAY_DATA);
            if (!dir.exists() || dir.isFile()) {
                if (dir.exists() && dir.isFile()) {
                    if (!dir.delete()) {
                        LogUtils.err("createPaperDir", dir.getPath() + "  delete fail!!");
                    }
                }
                boolean mk = dir.mkdirs();
                if (!mk) {
                    LogUtils.err("createPaperDir", dir.getPath() + "  mkdirs fail!!");
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before onCreate, so classes in secondary dex files can
        // be loaded when onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // CONTEXT is assigned before any of the init calls below run.
        CONTEXT = this;
        SdkXKt.setSdkXComponent(SdkX.INSTANCE);
        SdkXKt.setAdsComponent(Ads.INSTANCE);
        SdkX.INSTANCE.init(this);
        ScreenUtils.init(this);
        DeviceUtil.init(this);
        // Config.APP_DEBUG comes from BuildConfig.APP_BETA, which is false in this build.
        LogUtils.isDebug(Config.APP_DEBUG);
        createPaperDir();

        AdConfig.Companion.setApplication(this);
        AdUtils.INSTANCE.initAdListener();
        NativeAdPresenter.Companion.init();
    }


}

/*
 * Singleton over a lazily built DownloadPool that tracks, by context hashCode, which download keys
 * each caller queued, so one context's tasks can be paused together. addDownload files a bean's
 * key under the hash recorded by the latest getInstance call, then hands the bean to the pool. The
 * pool's listener removes finished keys and drops context entries that become empty. On
 * onDownloadEnd it clears the map and discards the pool, so the next addDownload builds a new one.
 * pause removes a context's key list and passes it to the pool.
 */
package com.zaldelia.download.handler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.zaldelia.download.model.DownloadBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 下载对外类
 */

public class DownloadHandler {

    /**
     * Maps a context hashCode to the keys of the non-paused tasks filed while that hash was
     * current.
     */
    private static final Map<Integer, List<String>> map = Collections.synchronizedMap(new Hashtable<Integer, List<String>>());
    /**
     * Overwritten on every getInstance call, so keys go under the context that called last, not
     * necessarily the one that created the singleton.
     */
    private static int contextHashCode = Integer.MIN_VALUE;

    @SuppressLint("StaticFieldLeak")
    private static DownloadHandler instance;
    private Context mContext;

    private DownloadPool mDownloadPool;

    private DownloadHandler(Context context) {
        mContext = context;
    }

    protected static DownloadHandler getInstance(Context context) {
        contextHashCode = context.hashCode();
        if (instance == null) {
            synchronized (DownloadHandler.class) {
                if (instance == null) {
                    // The application context is stored so the singleton holds no reference to the
                    // caller's own context.
                    instance = new DownloadHandler(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * addDownload calls this every time; a pool is only built when none exists, for example after
     * onDownloadEnd set it to null.
     */
    private synchronized void initDownload() {
        if (mDownloadPool == null) {
            synchronized (DownloadHandler.class) {
                if (mDownloadPool == null) {
                    mDownloadPool = new DownloadPool(mContext);
                    mDownloadPool.setDownloadPoolListener(new DownloadPool.DownloadPoolListener() {
                        @Override
                        public void onDownloadEnd() {
                            map.clear();
                            // The next addDownload sees null and builds a fresh pool.
                            mDownloadPool = null;
                        }

                        @Override
                        public void onHasDownDone(String key) {
                            // Empty entries are collected first and removed after the loop, so the
                            // map is not changed while its key set is being iterated.
                            List<Integer> removeKey = new ArrayList<>();
                            for (Integer aClass : map.keySet()) {
                                List<String> downloadKeys = map.get(aClass);
                                if (downloadKeys.size() > 0) {
                                    String value;
                                    for (Iterator<String> iterator = downloadKeys.iterator(); iterator.hasNext(); ) {
                                        value = iterator.next();
                                        // Every occurrence of the key is removed, so a key queued
                                        // twice is removed twice.
                                        if (!TextUtils.isEmpty(value) && value.equals(key)) {
                                            iterator.remove();
                                        }
                                    }
                                    if (downloadKeys.size() == 0) {
                                        removeKey.add(aClass);
                                    }
                                }
                            }

                            if (removeKey.size() > 0) {
                                for (int r : removeKey) {
                                    map.remove(r);
                                }
                            }

                        }
                    });
                }
            }
        }
    }

    protected static void setMaxPoolCount(int poolCount) {
        DownloadPool.setMaxPoolCount(poolCount);
    }

    protected static void setRWByteSize(int RWByteSize) {
        DownloadPool.setRWByteSize(RWByteSize);
    }

    public void addDownload(DownloadBean downloadBean) {
        initDownload();
        // A paused bean still goes to the pool but is not recorded, so pause(context) does not
        // pause it again.
        if (!downloadBean.isPause()) {
            if (!map.containsKey(contextHashCode)) {
                map.put(contextHashCode, new LinkedList<String>());
            }
            map.get(contextHashCode).add(downloadBean.getKey());
        }

        mDownloadPool.addTask(downloadBean);
    }

    public void pause(final Context context) {
        // The lookup uses the given context's hashCode, so it only finds keys filed while that
        // context was the latest one passed to getInstance.
        List<String> msg = map.remove(context.hashCode());
        if (msg != null) {
            mDownloadPool.pause(msg);
        }
    }

}

/*
 * Holds the settings for one download request: URL and save path, listener, caller flag, priority
 * level, allowed network type, and switches for moving to the front, pausing, reloading and
 * running alone. The key has no setter of its own; setDownloadUrl sets it, so it always equals the
 * last URL given and is null before that. The static getNetworkType maps the device's current
 * connection onto the same NET_TYPE values a request uses.
 */
package com.zaldelia.download.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaldelia.download.imp.DownloadListener;

public class DownloadBean
{
    private DownloadListener mListener;        //下载监听
    /**
     * Defaults to NETWORK_TYPE_ALL, the same value getNetworkType returns when it detects no
     * usable connection.
     */
    private NET_TYPE         mNetType = NET_TYPE.NETWORK_TYPE_ALL;
    /**
     * Requests start at LOW priority unless setLevel is called.
     */
    private LEVEL            mLevel   = LEVEL.LOW;
    private String           key;
    private Object           mFlag;
    /**
     * All four switches start false, so a new request is queued normally, not paused, not reloaded
     * and not run on its own.
     */
    private boolean          moveFirst=false;//移动到1 位置
    private boolean isPause=false;
    private boolean reload=false;//重新下载
    private boolean isAlone=false;//独立下载

    //网络状态

    public static NET_TYPE getNetworkType(Context context)
    {
        // Wi-Fi is checked first, so a device with both Wi-Fi and mobile up reports
        // NETWORK_TYPE_WIFI. A network that is still connecting counts the same as a connected
        // one. A null context, a missing ConnectivityManager, or neither network up all fall
        // through to NETWORK_TYPE_ALL.
        if (context != null)
        {

            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null)
            {
                NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                if (wifi == NetworkInfo.State.CONNECTED)
                {
                    return NET_TYPE.NETWORK_TYPE_WIFI;
                }else if(wifi == NetworkInfo.State.CONNECTING){
                    return NET_TYPE.NETWORK_TYPE_WIFI;
               
                }
                NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                // getNetworkInfo returns null when the device lacks that network type; the state
                // then stays null and fails both comparisons below.
                NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null;
                if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING)
                {
                    return NET_TYPE.NETWORK_TYPE_MOBILE;
                }


            }
        }
        return NET_TYPE.NETWORK_TYPE_ALL;
    }


    public String getDownloadUrl()
    {
        return mDownloadUrl;
    }

    public Object getFlag()
    {
        return mFlag;
    }

    public String getKey()
    {
        return key;
    }

    public LEVEL getLevel()
    {
        return mLevel;
    }

    public DownloadListener getListener()
    {
        return mListener;
    }

    public NET_TYPE getNetType()
    {
        return mNetType;
    }

    public String getSavePath()
    {
        return mSavePath;
    }

    public boolean isMoveFirst()
    {
        return moveFirst;
    }

    public void setAlone(boolean alone)
    {
        isAlone = alone;
    }

    public boolean isAlone()
    {
        return isAlone;
    }

    public boolean isPause()
    {
        return isPause;
    }

    public boolean isReload()
    {
        return reload;
    }

    public void setDownloadUrl(String downloadUrl)
    {
    	mDownloadUrl = downloadUrl;
        // This is the only place key is assigned. For example, setDownloadUrl(u) makes both
        // getDownloadUrl() and getKey() return u.
        key =  downloadUrl;
    }

    public void setFlag(Object flag)
    {
        mFlag = flag;
    }

    public void setLevel(LEVEL level)
    {
        mLevel = level;
    }

    public void setListener(DownloadListener listener)
    {
        mListener = listener;
    }

    public void setMoveFirst(boolean moveFirst)
    {
        this.moveFirst = moveFirst;
    }

    public void setNetType(NET_TYPE netType)
    {
        mNetType = netType;
    }

    public void setPause(boolean pause)
    {
        isPause = pause;
    }

    public void setReload(boolean reload)
    {
        this.reload = reload;
    }

    public void setSavePath(String savePath)
    {
        mSavePath = savePath;
    }

    public enum LEVEL
    {
        LOW, HIGH
    }

    public enum NET_TYPE
    {
        NETWORK_TYPE_WIFI, NETWORK_TYPE_MOBILE, NETWORK_TYPE_ALL
        
    }
    private String           mDownloadUrl;//下载链接

    //保存地址
    private String           mSavePath;


}

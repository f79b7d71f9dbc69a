/*
 * Groups app helpers: delayed work on a window's view, resetting a stored video-reward counter,
 * banner sizing, network checks, opening links, ending the process and feedback. hasNet puts two
 * permission checks in front of hasNetConnected and swallows its exceptions. initADBarHeight sizes
 * a view with getBannerHeight. The object keeps no state; fixVideoGetGold reads and writes
 * SPConfig values.
 */
package com.zaldelia.ixtafen.draw.puzzle.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.ixtafen.sdkx.getSdkX
import com.zaldelia.ixtafen.draw.puzzle.config.SPConfig
import com.zaldelia.utils.CalendarUtil
import com.zaldelia.utils.ScreenUtils
import com.umeng.analytics.MobclickAgent
import kotlin.system.exitProcess

object AppUtil {

    fun delayRunnable(window: Window?, delay: Long, run: () -> Unit) {
        // If the window or its decorView is null the block never runs; otherwise it runs on that
        // view's thread after delay ms.
        window?.decorView?.postDelayed({
            run.invoke()
        }, delay)
    }

    fun fixVideoGetGold() {
        val lastTime = SPConfig.GET_VIDEO_GOLD_PROP_TIME.value
        // When the stored time is not reported as TYPE_TODAY, this stamps the current time and
        // sets the count to zero.
        if (CalendarUtil.getTimeState(lastTime) != CalendarUtil.TYPE_TODAY) {
            SPConfig.GET_VIDEO_GOLD_PROP_TIME.value = System.currentTimeMillis()
            SPConfig.GET_VIDEO_GOLD_PROP_COUNT.value = 0
        }
    }

    fun getBannerHeight(): Int {
        // Screens taller than 720 dp, compared in px, get a 90 dp bar and others 50 dp; the px
        // result is truncated to Int.
        return ScreenUtils.dip2px(if (ScreenUtils.getScreenHeight() > ScreenUtils.dip2px(720.0f)) 90.0f else 50.0f)
            .toInt()
    }

    fun hasNet(context: Context): Boolean {
        val readWriteState =
            ContextCompat.checkSelfPermission(context, "android.permission.INTERNET")
        val readWriteState2 =
            ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_NETWORK_STATE")
        if (readWriteState != PackageManager.PERMISSION_GRANTED || readWriteState2 != PackageManager.PERMISSION_GRANTED) {
            return false
        }

        try {
            // Any exception from the lookup is swallowed and reported as no network.
            return hasNetConnected(context)
        } catch (e: Exception) {
        }
        return false
    }

    fun hasNetConnected(context: Context): Boolean {
        val connMgr =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networks = connMgr.allNetworks
        var networkInfo: NetworkInfo?
        for (mNetwork in networks) {
            networkInfo = connMgr.getNetworkInfo(mNetwork)

            if (null != networkInfo) {
                // One CONNECTED network is enough, and an empty network list gives false; unlike
                // hasNet, nothing is caught here.
                if (networkInfo.state == NetworkInfo.State.CONNECTED) {
                    return true
                }
            }
        }
        return false
    }

    fun <V : LinearLayout> initADBarHeight(view: V, isHasAds: Boolean) {
        if (isHasAds) {
            // The cast needs the parent to give this view LinearLayout.LayoutParams; otherwise it
            // throws ClassCastException.
            val layoutParams = view.layoutParams as LinearLayout.LayoutParams
            layoutParams.height = getBannerHeight()
            view.layoutParams = layoutParams
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }


    fun jumpLink(context: Context, url: String): Boolean {
        return try {
            val uri = Uri.parse(if (url.startsWith("http")) url else "https://$url")
            val it = Intent(Intent.ACTION_VIEW, uri)
            context.startActivity(it)
            true
        } catch (e: Exception) {
            false
        }

    }

    fun killApp(context: Context) {
        // The analytics agent is told first because exitProcess(0) ends the process and never
        // returns.
        MobclickAgent.onKillProcess(context)
        exitProcess(0)
    }

    fun rate(context: FragmentActivity) {
        getSdkX().showFeedback()
    }

}

/*
 * Decides whether ads may be shown, using SDK online parameters, AdConfig flags and a shared
 * interstitial cooldown. It also passes SDK load events on to registered listeners. initAdListener
 * installs one SDK listener: its onAdLoaded walks mAdLoadSuccessList, and its onAdClosed restarts
 * the cooldown through resetInterstitialTime. canShowInterstitial and isShowBlockInterstitial both
 * read that shared showInterstitialTime. Numeric settings come from getIntParameter and
 * getIntSParameter, which turn missing or malformed values into zeros instead of throwing.
 */
package com.zaldelia.ixtafen.draw.puzzle.util

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.getAds
import com.ixtafen.sdkx.getSdkX
import com.zaldelia.ixtafen.draw.puzzle.config.AdConfig
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject

object AdUtils {

    private const val KEY_BANNER_AD = "banner_ad"
    private const val KEY_INTERSTITIAL_AD = "interstitial_ad"
    private const val KEY_START_UP_SUB = "subscribe"
    private const val KEY_VIDEO_TIPS = "video_tips"
    /**
     * Master switch changed by setCanShowAd; the banner and interstitial checks require it, but
     * isShowListAD ignores it.
     */
    private var isCanShowAd = true
    /**
     * Epoch millis of the last reset; 0 means no full-screen ad has closed yet, which lets the
     * first interstitial through at once.
     */
    private var showInterstitialTime: Long = 0


    /**
     * Notified on every SDK load only after initAdListener has run; add and remove keep at most
     * one entry per listener.
     */
    internal val mAdLoadSuccessList: ArrayList<ADLoadSuccessListener> =
        ArrayList()

    fun addLoadSuccessListener(listener: ADLoadSuccessListener) {
        if (mAdLoadSuccessList.contains(listener))
            return
        mAdLoadSuccessList.add(listener)
    }

    fun canShowInterstitial(): Boolean {
        val intParameter = getIntParameter(KEY_INTERSTITIAL_AD)
        // The interval is interstitial_ad in seconds, so 45 gives 45000 ms; a missing or
        // unparsable value reads as 0 and falls back to 30000 ms.
        val showTime = if (intParameter==0) 30000 else intParameter * 1000 //time
        return Math.abs(System.currentTimeMillis() - showInterstitialTime) > showTime || showInterstitialTime == 0L
    }

    fun getFollowJson(): String {
        return getSdkX().getOnlineParam("follow")
    }



    fun getIntMParameter(key: String): IntArray {
        return getIntSParameter(key, arrayOf("min", "max"))
    }

    fun getIntParameter(key: String): Int {
        val onlineParam = getSdkX().getOnlineParam(key)
        // Empty or non-numeric text such as "abc" yields 0, so 0 also means "not configured".
        return if (TextUtils.isEmpty(onlineParam)) 0 else try {
            Integer.parseInt(onlineParam)
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Parses the parameter as a JSON object and reads each sub-key as an int, in array order;
     * min,max on {"min":2,"max":5} gives [2,5].
     */
    fun getIntSParameter(key: String, keySubs: Array<String>): IntArray {
        val onlineParam = getSdkX().getOnlineParam(key)
        val ints = IntArray(keySubs.size)
        if (!TextUtils.isEmpty(onlineParam)) {
            try {
                val jsonObject = JSONObject(onlineParam)
                var i = 0
                for (keySub in keySubs) {
                    ints[i] = jsonObject.getInt(keySub)
                    i++
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return ints
    }


    /**
     * 视频提示间隔（毫秒），默认 30 秒
     */
    fun getVideoTipsTime(): Long {
        val intParameter = getIntParameter(KEY_VIDEO_TIPS)
        // Zero, negative or absent values such as -3 fall back to 30000 ms.
        return if (intParameter > 0) intParameter * 1000L else 30 * 1000L
    }

    fun <V : ViewGroup> initADBarHeight(view: V, isHasAds: Boolean) {
        if (isHasAds) {
            val layoutParams = view.layoutParams
            // The height comes from the SDK's bannerHeight, unlike AppUtil.initADBarHeight, which
            // computes its own.
            layoutParams.height = getAds().bannerHeight
            view.layoutParams = layoutParams
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }

    fun initAdListener() {
        getAds().setAdListener(object : AdListener {
            override fun onAdClicked(ad: Ad) {
            }

            override fun onAdLoaded(ad: Ad) {
                super.onAdLoaded(ad)
                for (listener in mAdLoadSuccessList) {
                    listener.onAdLoadSuccess(ad)
                }
            }

            override fun onAdShown(ad: Ad) {
            }

            override fun onAdClosed(ad: Ad) {
                // Only these full-screen types restart the cooldown, which is timed from the
                // close, not the show.
                if (ad.type == AdType.VIDEO || ad.type == AdType.INTERSTITIAL || ad.type == AdType.SPLASH) {
                    resetInterstitialTime()

                }
            }

            override fun onAdRewarded(ad: Ad) {
            }
        })
    }

    fun isCanShowAd(): Boolean {
        return isCanShowAd
    }

    fun isShowBanner(): Boolean {
        // A banner needs the master switch on, both AdConfig flags false and banner_ad exactly 1.
        return isCanShowAd && !(AdConfig.IS_SUBSCRIBE.value as Boolean) && !(AdConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.value as Boolean) && getIntParameter(
            KEY_BANNER_AD
        ) == 1
    }

    fun isShowBlockInterstitial(): Boolean {
        val intParameter = getIntParameter(KEY_INTERSTITIAL_AD)
        val showTime = if (intParameter==0) 30000 else intParameter * 1000//time
        // Same cooldown test as canShowInterstitial, reading the same interstitial_ad parameter.
        return Math.abs(System.currentTimeMillis() - showInterstitialTime)  > showTime || showInterstitialTime == 0L
    }

    fun isShowInterstitialAd(): Boolean {
        // Checks only the switch and flags; no cooldown is tested here.
        return isCanShowAd && !(AdConfig.IS_SUBSCRIBE.value as Boolean) && !(AdConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.value as Boolean)
    }

    /**
     * list ad show;
     */
    fun isShowListAD(): Boolean {
        return !(AdConfig.IS_SUBSCRIBE.value as Boolean) && !(AdConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.value as Boolean)
    }

    /**
     * start up subscribe show;
     */
    fun isShowStartUpSub(): Boolean {
        val onlineParam = getSdkX().getOnlineParam(KEY_START_UP_SUB)
        // True only when IS_USE_SUB and IS_SUBSCRIBE are both false and the subscribe parameter is
        // exactly "1".
        return !(AdConfig.IS_USE_SUB.value as Boolean) && !(AdConfig.IS_SUBSCRIBE.value as Boolean) && "1".equals(
            onlineParam,
            ignoreCase = true
        )

    }

    fun removeLoadSuccessListener(listener: ADLoadSuccessListener) {
        if (!mAdLoadSuccessList.contains(listener))
            return
        mAdLoadSuccessList.remove(listener)
    }

    fun resetInterstitialTime() {
        showInterstitialTime = System.currentTimeMillis()
    }

    fun setCanShowAd(isCanShowAd: Boolean) {
        this.isCanShowAd = isCanShowAd
    }

}

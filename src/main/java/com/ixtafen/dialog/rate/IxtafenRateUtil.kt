/*
 * Decides when to show the rating dialog and remembers what it has already shown, using persisted
 * preferences. checkAndShow works through a series of gates: the SDK must be present, there must
 * be no rating above 3, the level and lifetime must be high enough, and the dialog must not have
 * been shown today. It then applies an active-day bucket rule and calls showDialog, which displays
 * the dialog and records today's date. Two separate range keys make sure each bucket fires at most
 * once, one for users who never rated and one for users who rated low.
 */
package com.ixtafen.dialog.rate

import androidx.fragment.app.FragmentActivity
import com.ixtafen.lib.ad.IxtafenAd
import com.ixtafen.lib.core.IxtafenCore
import com.ixtafen.lib.core.tools.SharedPreferencesHelper
import com.ixtafen.lib.event.IxtafenEvent
import com.ixtafen.lib.log.IxtafenLog
import com.ixtafen.lib.sdk.helper.LifeTimeHelper
import java.util.Calendar
import java.util.Locale

/**
 * 评分弹窗管理类
 */
object IxtafenRateUtil {

    /** 是否包含 IxtafenSdk 库 */
    private val hasIxtafenSdk = containsClass()

    /** 上一次评分的分数 */
    private const val KEY_LAST_RATE_NUM = "ixtafen_rate_last_rate_num"

    /** 上一次弹评分弹窗的日期 */
    private const val KEY_LAST_SHOW_DATE = "ixtafen_rate_last_show_date"

    /** 上次评分区间,用于未有过评分行为时的弹窗 */
    private const val KEY_LAST_RATE_RANGE = "ixtafen_rate_rate_range"

    /** 上次评分区间,用于低星评分后的弹窗 */
    private const val KEY_LAST_RATE_RANGE_V2 = "ixtafen_rate_rate_range_v2"

    /** 检测是否包含仅 IxtafenSdk 才拥有的类 */
    private fun containsClass(): Boolean {
        // Class.forName throws if the class is absent, and runCatching turns that into false.
        // checkAndShow therefore returns before LifeTimeHelper is touched when the class is
        // missing.
        return runCatching {
            Class.forName("com.ixtafen.lib.sdk.helper.LifeTimeHelper")
            true
        }.getOrDefault(false)
    }

    /** 获取当前日期，格式：yyyy-MM-dd */
    private fun getDate(): String {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH) + 1
        val date = calendar.get(Calendar.DAY_OF_MONTH)
        // Month and day are zero-padded so the stored string compares equal only for the same
        // calendar day.
        return String.format(Locale.getDefault(), "%d-%02d-%02d", year, month, date)
    }

    /**
     * 展示评分弹窗
     *
     * @param activity 当前 Activity
     */
    private fun showDialog(activity: FragmentActivity) {
        // The interstitial skip and the analytics event happen before the dialog is built and
        // shown.
        IxtafenAd.skipInterstitialOnce()
        IxtafenEvent.event("popup_window", mapOf("popup_id" to "rate"))
        IxtafenRateDialog.Builder().apply {
            val ixtafenAppId = IxtafenCore.getIxtafenAppId()
            val ixtafenAppSecret = IxtafenCore.getIxtafenAppSecret()
            val dialog = build(activity, ixtafenAppId, ixtafenAppSecret, true)
            dialog.setListener(ShowDialogListener())
            dialog.show()
        }
        // The date is written after show(), so a later checkAndShow on the same day stops at the
        // lastShowDate guard.
        SharedPreferencesHelper.setValue(KEY_LAST_SHOW_DATE, getDate())
    }

    /**
     * 检测并展示评分弹窗
     *
     * @param level 关卡号
     * @param activity 当前 Activity
     */
    fun checkAndShow(level: Int, activity: FragmentActivity) {
        if (!hasIxtafenSdk) return

        // A value of -1 means no rating has been stored. Any stored rating above 3 suppresses the
        // dialog permanently.
        val lastRateNum = SharedPreferencesHelper.getValue(KEY_LAST_RATE_NUM, -1)
        if (lastRateNum > 3) {
            IxtafenLog.i("【评分】:之前评分超过3分，不再显示弹窗")
            return
        }

        // The lifetime is divided by 1000 and compared with 4*60 below, so it is treated as
        // seconds.
        val lifeTime = (LifeTimeHelper.getLifeTime() / 1000L)
        if (level < 3) {
            IxtafenLog.i("【评分】:不展示，不满足level>=3&&lifeTime>=4*60，不显示弹窗，level=$level,lifeTime=$lifeTime")
            return
        }

        val lastShowDate = SharedPreferencesHelper.getValue(KEY_LAST_SHOW_DATE, null)
        if (lastShowDate == getDate()) {
            IxtafenLog.i("【评分】:不展示，今天评过分了，不显示弹窗，lastShowDate=$lastShowDate")
            return
        }

        // A null date means the dialog has never been shown. In that case only the lifetime gate
        // applies.
        if (lastShowDate == null) {
            // 首次评分
            if (lifeTime >= 4 * 60) {
                IxtafenLog.i("【评分】:展示，首次评分")
                showDialog(activity)
            } else {
                IxtafenLog.i("【评分】:不展示，首次评分不满4分钟")
            }
        } else {
            // 非首次评分
            if (lastRateNum <= 0) {
                // This branch handles lastRateNum <= 0, meaning the dialog was shown before but no
                // rating was recorded.
                if (level < 10) {
                    // 关卡数小于10
                    IxtafenLog.i("【评分】:不展示，非首次评分,未有过评分行为,关卡数小于10，level=$level")
                    return
                }
                val activeDays = IxtafenCore.getAppInfo().activeDays
                // This is the lower bound of the last bucket shown, or -1 if none. Each branch
                // below requires the stored value to be under its own bound, so each bucket shows
                // once.
                val lastRateRange = SharedPreferencesHelper.getValue(KEY_LAST_RATE_RANGE, -1)

                // Worked example: with activeDays=5 and a stored value of 3, the check 3<4 passes,
                // so 4 is stored and the dialog shows. With activeDays=6 next time, 4<4 fails and
                // nothing shows. With activeDays=10 and a stored value of -1, the 8..14 bucket
                // fires directly.
                if (activeDays == 3 && lastRateRange < 3) {
                    IxtafenLog.i("【评分】:展示，非首次评分,未有过评分行为,区间3-3")
                    SharedPreferencesHelper.setValue(KEY_LAST_RATE_RANGE, 3)
                    showDialog(activity)
                } else if (activeDays in 4..7 && lastRateRange < 4) {
                    IxtafenLog.i("【评分】:展示，非首次评分,未有过评分行为,区间4-7")
                    SharedPreferencesHelper.setValue(KEY_LAST_RATE_RANGE, 4)
                    showDialog(activity)
                } else if (activeDays in 8..14 && lastRateRange < 8) {
                    IxtafenLog.i("【评分】:展示，非首次评分,未有过评分行为,区间8-14")
                    SharedPreferencesHelper.setValue(KEY_LAST_RATE_RANGE, 8)
                    showDialog(activity)
                } else if (activeDays in 15..30 && lastRateRange < 15) {
                    IxtafenLog.i("【评分】:展示，非首次评分,未有过评分行为,区间15-30")
                    SharedPreferencesHelper.setValue(KEY_LAST_RATE_RANGE, 15)
                    showDialog(activity)
                } else if (activeDays in 31..60 && lastRateRange < 31) {
                    IxtafenLog.i("【评分】:展示，非首次评分,未有过评分行为,区间31-60")
                    SharedPreferencesHelper.setValue(KEY_LAST_RATE_RANGE, 31)
                    showDialog(activity)
                } else if (activeDays > 60 && lastRateRange < 60) {
                    IxtafenLog.i("【评分】:展示，非首次评分,未有过评分行为,区间>60")
                    SharedPreferencesHelper.setValue(KEY_LAST_RATE_RANGE, 60)
                    showDialog(activity)
                }
            } else { // 低星评分
                // This path is reached for a stored rating of 1 to 3.
                if (level < 10) {
                    // 关卡数小于10
                    IxtafenLog.i("【评分】:不展示，非首次评分,低星评分，关卡数小于10，level=$level")
                    return
                }
                val activeDays = IxtafenCore.getAppInfo().activeDays
                // A separate key keeps low-star buckets independent of the never-rated buckets.
                val lastRateRange = SharedPreferencesHelper.getValue(KEY_LAST_RATE_RANGE_V2, -1)

                // After a low rating, nothing shows before day 8 of activity. The buckets are
                // 8..30, 31..60 and above 60, each firing once.
                if (activeDays in 8..30 && lastRateRange < 8) {
                    IxtafenLog.i("【评分】:展示，非首次评分,低星评分,区间8-30")
                    SharedPreferencesHelper.setValue(KEY_LAST_RATE_RANGE_V2, 8)
                    showDialog(activity)
                } else if (activeDays in 31..60 && lastRateRange < 31) {
                    IxtafenLog.i("【评分】:展示，非首次评分,低星评分,区间31-60")
                    SharedPreferencesHelper.setValue(KEY_LAST_RATE_RANGE_V2, 31)
                    showDialog(activity)
                } else if (activeDays > 60 && lastRateRange < 60) {
                    IxtafenLog.i("【评分】:展示，非首次评分,低星评分,区间>60")
                    SharedPreferencesHelper.setValue(KEY_LAST_RATE_RANGE_V2, 60)
                    showDialog(activity)
                }
            }
        }
    }

}

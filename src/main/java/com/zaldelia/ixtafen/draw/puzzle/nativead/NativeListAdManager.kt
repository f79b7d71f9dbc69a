/*
 * Fetches native ads once and keeps retrying on a timer while none are found. startScanAd tries
 * immediately. If the fetch is empty, it starts TimeDowner with a total of 86,400,000 ms (one day)
 * and a 5,000 ms step. Each onTimeChange refetches, and the first non-empty result goes to the
 * stored callback and stops the timer.
 */
package com.zaldelia.ixtafen.draw.puzzle.nativead

import android.annotation.SuppressLint
import android.content.Context
import com.ixtafen.nativead.NativeAd
import com.zaldelia.utils.time.TimeDowner
import com.zaldelia.utils.time.TimeListener

class NativeListAdManager : TimeListener {

    /**
     * Only the latest callback is kept; a new startScanAd replaces the previous one.
     */
    private var mScanResult: ((List<NativeAd>)->Unit)? = null
    private var mContext: Context? = null

    private val mTimeDowner = TimeDowner(this)

    companion object {
        @SuppressLint("StaticFieldLeak")
        val INSTANCE = NativeListAdManager()

        private const val SCAN_COUNT_TIME = 24*60*60*1000L
        private const val SCAN_ONCE = 5*1000L
    }

    fun startScanAd(context: Context, scanResult: (List<NativeAd>)->Unit){
        mScanResult = scanResult
        // The application context is stored rather than the caller's context, because this
        // singleton outlives any one screen.
        mContext = context.applicationContext
        kotlin.run {
            val list = NativeAd.fetchAll(mContext)
            if (list.isNotEmpty()){
                mScanResult?.invoke(list)
                mTimeDowner.stop()
            }else{
                // Prevents a repeated scan from restarting an already running timer.
                if (!mTimeDowner.isStart()){
                    mTimeDowner.start(SCAN_COUNT_TIME, SCAN_ONCE)
                }
            }
        }
    }

    override fun onTimeChange(countTime: Long, time: Long) {
        val list = NativeAd.fetchAll(mContext)
        if (list.isNotEmpty()){
            mScanResult?.invoke(list)
            mTimeDowner.stop()
        }
    }

    override fun onTimeFinish() {
    }
}

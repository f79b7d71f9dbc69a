/*
 * Holds the native ads found on the device and hands them out in turn, logging show and click
 * events. init must run first: it creates the analytics agent and sets global values for the ad
 * library. scanNativeAd asks the NativeListAdManager singleton to fetch ads. Each result replaces
 * mAdList, sorted by weight with the highest first, and then the constructor callback fires.
 * headNativeAd and clickAd move the head ad to the tail, so repeated calls cycle through the list.
 */
package com.zaldelia.ixtafen.draw.puzzle.nativead

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.nativead.NativeAd
import com.ixtafen.nativead.NativeAdWrapAdapter
import com.zaldelia.ixtafen.draw.puzzle.MainApplication
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.utils.PackageUtils
import com.fineboost.sdk.dataacqu.YFDataAgent
import java.util.HashMap
import kotlin.random.Random

class NativeAdPresenter(private val mScanResult: ()->Unit) {

    companion object{

        @SuppressLint("StaticFieldLeak")
        private var mYfDataAgent: YFDataAgent? = null

        /**
         * 初始化
         */
        fun init(){
            if (mYfDataAgent == null){
                mYfDataAgent = YFDataAgent.sharedInstance("YOUR_YF_APP_KEY")
            }
            //设置全局变量
            NativeAd.setGlobalVariable("ixtafenAppId", MainApplication.CONTEXT.getString(R.string.ixtafen_id))
            NativeAd.setGlobalVariable("area_id", "main")//所处页面入口
            NativeAd.setGlobalVariable("channel",MainApplication.CONTEXT.getString(R.string.store_channel))
        }

        fun initNativeData(activity: Activity){
            // Builds a NativeAdWrapAdapter around an adapter that has no items and whose holders
            // are bare Views; the created adapter is not returned.
            NativeAdWrapAdapter.Builder(activity,object : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                    return object : RecyclerView.ViewHolder(View(parent.context)){}
                }

                override fun getItemCount(): Int {
                    return 0
                }

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                }
            }, 0).create()
        }

    }


    private val mAdList = mutableListOf<NativeAd>()

    /**
     * Replaces the whole list rather than merging. The sort is descending by weight, so weights 3,
     * 7, 5 become 7, 5, 3.
     */
    private fun add(list: List<NativeAd>){
        mAdList.clear()
        mAdList.addAll(list)
        mAdList.sortWith { lhs, rhs ->
            rhs.weight.compareTo(lhs.weight)
        }
    }

    private fun nativeAdEvent(evenId: String, nativeAd: NativeAd){
        val params = HashMap<String, Any>()
        params["area_id"] = "main"
        params["abtest"] = "list_block" //GP实验id
        params["app_id"] = MainApplication.CONTEXT.getString(R.string.ixtafen_id)
        params["ad_material_type"] = nativeAd.materialType
        params["ad_material_id"] = nativeAd.materialId
        params["ad_group_id"] = nativeAd.groupId
        params["ad_id"] = nativeAd.adId
        // Sends nothing if init has not created the agent.
        mYfDataAgent?.event(evenId, params)
    }

    /**
     * The list is updated before the callback runs, so the callback can read isExistAd and
     * headNativeAd with the new ads.
     */
    internal fun scanNativeAdResult(list: List<NativeAd>){
        add(list)
        mScanResult.invoke()
    }

    /**
     * 扫描广告
     */
    fun scanNativeAd(context: Context){
        NativeListAdManager.INSTANCE.startScanAd(context, this::scanNativeAdResult)
    }

    val isExistAd: Boolean
        get() = mAdList.isNotEmpty()

    /**
     * Always opens the clicked ad's package in the store and logs the click. If the list is
     * non-empty, it then rotates the list and returns the next ad to show; for example, [A, B, C]
     * returns A and leaves [B, C, A].
     */
    fun clickAd(context: Context, adBean: NativeAd): NativeAd{
        PackageUtils.rateGoogleStore(context, adBean.pkg)

        nativeAdEvent("ad_click",adBean)

        if (mAdList.isNotEmpty()){
            val ad: NativeAd = mAdList.removeAt(0)
            mAdList.add(mAdList.size, ad)

            nativeAdEvent("ad_show",ad)

            return ad
        }else{
            // With no ads loaded, the clicked ad itself is returned.
            return adBean
        }
    }

    /**
     * 随机角标的位置
     */
    fun randomPosition(randomStart: Int,randomEnd: Int): Int{
        // The end is exclusive because nextFloat is below 1. For example, (2, 10) gives 2 + (8 ×
        // f) truncated, which falls in 2..9.
        return randomStart + ((randomEnd - randomStart)*Random.nextFloat()).toInt()
    }

    /**
     * Callers must check isExistAd first, because removeAt(0) throws on an empty list. It rotates
     * the list the same way clickAd does.
     */
    val headNativeAd: NativeAd
        get() {
            val ad = mAdList.removeAt(0)
            mAdList.add(ad)
            nativeAdEvent("ad_show",ad)
            return ad
        }
}

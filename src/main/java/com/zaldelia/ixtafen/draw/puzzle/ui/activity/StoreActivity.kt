/*
 * Runs the store screen, where the player spends gold on props, buys gold packs and a no-ads item
 * through Google Play billing, subscribes from a horizontal paged list, and earns gold by watching
 * rewarded videos. Button taps reach onUnDoubleClickView, which either spends local gold through
 * goldTranslateProp or starts a purchase on the in-app presenter. Purchase and query results come
 * back through the OnInAppListener and OnSubListener overrides. Those overrides credit gold
 * through PropPresenter and then refresh the gold label and the subscription list. The list
 * mSubInfoList is shared with the adapter and is pruned in place by refreshSubItem, so every prune
 * is followed by a notify. A TimeDowner counts down to midnight for subscribers and is stopped in
 * onDestroy.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.getAds
import com.ixtafen.sdkx.getSdkX
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.config.AdConfig
import com.zaldelia.ixtafen.draw.puzzle.config.Config
import com.zaldelia.ixtafen.draw.puzzle.config.SPConfig
import com.zaldelia.ixtafen.draw.puzzle.config.getValue
import com.zaldelia.ixtafen.draw.puzzle.config.setValue
import com.zaldelia.ixtafen.draw.puzzle.config.value
import com.zaldelia.ixtafen.draw.puzzle.constant.AdjustConstant
import com.zaldelia.ixtafen.draw.puzzle.constant.PropConstant
import com.zaldelia.ixtafen.draw.puzzle.google.GoogleBillingUtil
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchClickListener
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchManager
import com.zaldelia.ixtafen.draw.puzzle.model.SubItemBean
import com.zaldelia.ixtafen.draw.puzzle.presenter.MainPresenter
import com.zaldelia.ixtafen.draw.puzzle.presenter.PropPresenter
import com.zaldelia.ixtafen.draw.puzzle.ui.activity.base.BaseDefaultActivity
import com.zaldelia.ixtafen.draw.puzzle.ui.adapter.SubAdapter
import com.zaldelia.ixtafen.draw.puzzle.ui.dialog.PropTipDialog
import com.zaldelia.ixtafen.draw.puzzle.ui.dialog.SubDialog
import com.zaldelia.ixtafen.draw.puzzle.util.AppUtil
import com.zaldelia.utils.CalendarUtil
import com.zaldelia.ixtafen.draw.puzzle.util.MusicUtil
import com.zaldelia.google.bilinig2.GoogleBillingHelper2
import com.zaldelia.google.presenter.GoogleInAppPresenter
import com.zaldelia.google.presenter.OnInAppListener
import com.zaldelia.google.presenter.OnSubListener
import com.zaldelia.lib.ui.imp.AdapterClickListener
import com.zaldelia.utils.AssertUtil
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.WindowUtil
import com.zaldelia.utils.time.TimeDowner
import com.zaldelia.utils.time.TimeListener

import java.util.Calendar
import java.util.Locale

/**
 * 道具商店页面
 */
class StoreActivity : BaseDefaultActivity(), AdapterClickListener<SubItemBean>, TimeListener,
    OnSubListener, OnInAppListener {

    companion object {
        fun open(context: Context) {
            context.startActivity(Intent(context, StoreActivity::class.java))
        }
    }

    /**
     * Receives every touch event from dispatchTouchEvent. It also holds each
     * ButtonTouchClickListener registered by setGoldViewTouchListener and setViewTouchListener.
     */
    private val mButtonTouchManager: ButtonTouchManager by lazy { ButtonTouchManager() }
    private val mRecyclerViewSub: RecyclerView by lazy { findViewById(R.id.rv_sub) }
    /**
     * Copies the subscription items into a mutable list and prunes it once, on first access. Later
     * prunes change this same instance, which the adapter also holds.
     */
    private val mSubInfoList by lazy {
        val list = PropConstant.getSubGetProp().toMutableList()
        refreshSubItem(list)
        list
    }
    /**
     * The adapter gets mSubInfoList by reference, and this activity is its click listener. Item
     * taps therefore arrive in onAdapterClickItem(item, position).
     */
    private val mSubAdapter: SubAdapter by lazy {
        SubAdapter(mContext, mButtonTouchManager, mSubInfoList, this)
    }
    /**
     * This activity is the TimeListener, so ticks arrive in onTimeChange and the end arrives in
     * onTimeFinish.
     */
    private val mTimeDown: TimeDowner by lazy {
        TimeDowner(this)
    }
    /**
     * Purchase and query results from this presenter come back through the OnInAppListener and
     * OnSubListener overrides in this class. The presenter gets its billing helper from
     * getGoogleBilling.
     */
    private val mGoogleInAppPresenter: GoogleInAppPresenter by lazy {
        GoogleInAppPresenter(this, this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_store
    }

    override fun onInitData(savedInstanceState: Bundle?) {
        super.onInitData(savedInstanceState)
        // The queried prices reach onQueryInAppSuccess and onQuerySubSuccess. There they replace
        // the fixed texts set in onInitView.
        mGoogleInAppPresenter.queryInAppGoodsDetails()
    }

    override fun onInitListener() {
        super.onInitListener()
        // 4dp converted to pixels. The same offset is passed to every press-effect listener.
        val offset = ScreenUtils.dip2px(4f).toInt()
        // The three gold-pack buttons get yellow drawables; every prop button and the video button
        // get green ones.
        setGoldViewTouchListener(offset, R.id.tv_gold_buy_1)
        setGoldViewTouchListener(offset, R.id.tv_gold_buy_2)
        setGoldViewTouchListener(offset, R.id.tv_gold_buy_3)
        setViewTouchListener(offset, R.id.ll_magic_wand_buy_1)
        setViewTouchListener(offset, R.id.ll_magic_wand_buy_2)
        setViewTouchListener(offset, R.id.ll_magic_gun_buy_1)
        setViewTouchListener(offset, R.id.ll_magic_gun_buy_2)
        setViewTouchListener(offset, R.id.ll_time_charged_buy_1)
        setViewTouchListener(offset, R.id.ll_time_charged_buy_2)
        setViewTouchListener(offset, R.id.ll_buy_4)
        // The same ids also get click handling, delivered to onUnDoubleClickView.
        addClickListener(
            *intArrayOf(
                R.id.iv_close,
                R.id.tv_gold_buy_1,
                R.id.tv_gold_buy_2,
                R.id.tv_gold_buy_3,
                R.id.ll_magic_wand_buy_1,
                R.id.ll_magic_wand_buy_2,
                R.id.ll_magic_gun_buy_1,
                R.id.ll_magic_gun_buy_2,
                R.id.ll_time_charged_buy_1,
                R.id.ll_time_charged_buy_2,
                R.id.ll_buy_4
            )
        )
        // Starts the countdown only for a subscriber who has already claimed today's gold (see
        // startTimeDown).
        startTimeDown()
    }

    override fun onInitView() {
        super.onInitView()
        WindowUtil.fixPageMenuHeight(findViewById<View>(R.id.rl_top))
        // Runs before the video label is drawn, in the same order watchVideo uses before it reads
        // the count.
        AppUtil.fixVideoGetGold()
        upVideoPropView()
        // The gold amounts shown here match the credits in onPurchaseInAppSuccess. The _1 views
        // hold the 6000 pack (coins_level3) and the _3 views hold the 1000 pack (coins_level1).
        setTextContent(R.id.tv_sale_1, R.string.draw_add_present, 20)
        setTextContent(R.id.tv_sale_2, R.string.draw_add_present, 10)
        setTextContent(R.id.tv_gold_1, R.string.draw_gold_add, 6000)
        setTextContent(R.id.tv_gold_2, R.string.draw_gold_add, 2750)
        setTextContent(R.id.tv_gold_3, R.string.draw_gold_add, 1000)
        setTextContent(R.id.tv_magic_wand_1, R.string.draw_magic_gun_num, 10)
        setTextContent(R.id.tv_magic_wand_2, R.string.draw_magic_gun_num, 1)
        setTextContent(R.id.tv_magic_gun_1, R.string.draw_magic_wand_num, 10)
        setTextContent(R.id.tv_magic_gun_2, R.string.draw_magic_wand_num, 1)
        setTextContent(R.id.tv_time_charged_1, R.string.draw_step_charged_num, 10)
        setTextContent(R.id.tv_time_charged_2, R.string.draw_step_charged_num, 1)
        // These displayed gold costs must stay equal to the amounts passed to goldTranslateProp in
        // onUnDoubleClickView.
        setPropPrice(R.id.tv_magic_wand_buy_1, "800")
        setPropPrice(R.id.tv_magic_wand_buy_2, "100")
        setPropPrice(R.id.tv_magic_gun_buy_1, "4000")
        setPropPrice(R.id.tv_magic_gun_buy_2, "500")
        setPropPrice(R.id.tv_time_charged_buy_1, "1600")
        setPropPrice(R.id.tv_time_charged_buy_2, "200")
        refreshGoldView()

        mRecyclerViewSub.adapter = mSubAdapter
        mRecyclerViewSub.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        // Adds spacing only while the user is not subscribed. With three items, the left offsets
        // are 16dp, 8dp and 8dp, and the last item also gets a 16dp right offset. Subscribers get
        // no offsets.
        mRecyclerViewSub.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildLayoutPosition(view)
                val isSubscribe: Boolean = AdConfig.IS_SUBSCRIBE.getValue()
                if (!isSubscribe) {
                    if (position == 0) {
                        outRect.left = ScreenUtils.dip2px(16f).toInt()
                    } else {
                        outRect.left = ScreenUtils.dip2px(8f).toInt()
                    }
                    // The adapter shares this list, so its size equals the adapter's item count.
                    if (position == mSubInfoList.size - 1) {
                        outRect.right = ScreenUtils.dip2px(16f).toInt()
                    }
                }
            }
        })
        // Makes a fling settle on a single subscription card.
        PagerSnapHelper().attachToRecyclerView(mRecyclerViewSub)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Every touch goes to the manager before normal dispatch, whichever view it lands on. The
        // return value still comes from the default dispatch.
        mButtonTouchManager.onTouch(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown started in startTimeDown before the presenter is released.
        mTimeDown.stop()
        mGoogleInAppPresenter.destory()
    }

    override fun getOpenAnimId(): IntArray {
        return intArrayOf(R.anim.enter_from_right, R.anim.empty_anim)
    }

    override fun getFinishAnimId(): IntArray {
        return intArrayOf(R.anim.empty_anim, R.anim.exit_to_right)
    }

    /**
     * Each branch plays the click sound first. The gold-pack ids map inversely to product ids:
     * tv_gold_buy_1 buys coins_level3 and tv_gold_buy_3 buys coins_level1. onQueryInAppSuccess
     * binds prices with the same mapping.
     */
    override fun onUnDoubleClickView(view: View?) {
        super.onUnDoubleClickView(view)
        when (view?.id) {
            R.id.iv_close -> {
                MusicUtil.playClick()
                finish()
            }
            R.id.tv_gold_buy_1 -> {
                MusicUtil.playClick()
                mGoogleInAppPresenter.purchaseInApp("coins_level3", true)
            }
            R.id.tv_gold_buy_2 -> {
                MusicUtil.playClick()
                mGoogleInAppPresenter.purchaseInApp("coins_level2", true)
            }
            R.id.tv_gold_buy_3 -> {
                MusicUtil.playClick()
                mGoogleInAppPresenter.purchaseInApp("coins_level1", true)
            }
            R.id.ll_buy_4 -> {
                MusicUtil.playClick()
                watchVideo()
            }
            R.id.ll_magic_wand_buy_1 -> {
                MusicUtil.playClick()
                // The lambda receives true when the purchase is allowed. It then credits the
                // props, sends the tracking event and shows the dialog. goldTranslateProp
                // subtracts the gold only after this lambda returns.
                goldTranslateProp(800) {
                    if (it) {
                        getSdkX().trackEvent(EventEndPoint.ADJUST, "3ua7m8", null)
                        PropPresenter.addWandProp(10)
                        PropTipDialog(mContext, false).showWandProp(getString(R.string.draw_buy_prop_success), 10)
                    }
                }
            }
            R.id.ll_magic_wand_buy_2 -> {
                MusicUtil.playClick()
                goldTranslateProp(100) {
                    if (it) {
                        getSdkX().trackEvent(EventEndPoint.ADJUST, "j0jre0", null)
                        PropPresenter.addWandProp(1)
                        PropTipDialog(mContext, false).showWandProp(getString(R.string.draw_buy_prop_success), 1)
                    }
                }
            }
            R.id.ll_magic_gun_buy_1 -> {
                MusicUtil.playClick()
                goldTranslateProp(4000) {
                    if (it) {
                        getSdkX().trackEvent(EventEndPoint.ADJUST, "gaqliu",null)
                        PropPresenter.addGunProp(10)
                        PropTipDialog(mContext, false).showGunProp(getString(R.string.draw_buy_prop_success), 10)
                    }
                }
            }
            R.id.ll_magic_gun_buy_2 -> {
                MusicUtil.playClick()
                goldTranslateProp(500) {
                    if (it) {
                        getSdkX().trackEvent(EventEndPoint.ADJUST, "9ockck", null)
                        PropPresenter.addGunProp(1)
                        PropTipDialog(mContext, false).showGunProp(getString(R.string.draw_buy_prop_success), 1)
                    }
                }
            }
            R.id.ll_time_charged_buy_1 -> {
                MusicUtil.playClick()
                goldTranslateProp(1600) {
                    if (it) {
                        getSdkX().trackEvent(EventEndPoint.ADJUST, "rzaftx", null)
                        PropPresenter.addTimeProp(10)
                        PropTipDialog(mContext, false).showTimeProp(getString(R.string.draw_buy_prop_success), 10)
                    }
                }
            }
            R.id.ll_time_charged_buy_2 -> {
                MusicUtil.playClick()
                goldTranslateProp(200) {
                    if (it) {
                        getSdkX().trackEvent(EventEndPoint.ADJUST, "g9dd42", null)
                        PropPresenter.addTimeProp(1)
                        PropTipDialog(mContext, false).showTimeProp(getString(R.string.draw_buy_prop_success), 1)
                    }
                }
            }
        }
    }

    /**
     * For a subscriber, a tap claims the item's daily gold only when getTimeState returns 2. For a
     * non-subscriber, type 1 opens the weekly dialog, type 2 the monthly dialog and type 4 buys
     * noads. Any other type, such as 3, does nothing here.
     */
    override fun onAdapterClickItem(item: SubItemBean, position: Int) {
        super.onAdapterClickItem(item, position)
        MusicUtil.playClick()
        val isSubscribe: Boolean = AdConfig.IS_SUBSCRIBE.getValue()
        if (isSubscribe) {
            val lastGetPropTime: Long = SPConfig.GET_LAST_GET_PROP_TIME.getValue()
            if (CalendarUtil.getTimeState(lastGetPropTime) == 2) {
                getSubProp(item)
                PropTipDialog(mContext, false).showGoldProp(
                    getString(R.string.draw_get_success),
                    item.onceGold
                )
                // getSubProp has just stored the claim time. startTimeDown reads it again and
                // starts the midnight countdown if the state is now 1.
                startTimeDown()
            }
        } else {
            when (item.type) {
                1 -> {
                    // After a subscription through the dialog, the gold label is refreshed and the
                    // list is pruned to the subscribed type.
                    SubDialog.openWeek(this, object : SubDialog.OnSubResult {
                        override fun onSubResult(skuId: String) {
                            refreshGoldView()
                            refreshSubItem(mSubInfoList)
                            mSubAdapter.notifyDataSetChanged()
                        }
                    }, false)
                }
                2 -> {
                    SubDialog.openMonth(this, object : SubDialog.OnSubResult {
                        override fun onSubResult(skuId: String) {
                            refreshGoldView()
                            refreshSubItem(mSubInfoList)
                            mSubAdapter.notifyDataSetChanged()
                        }
                    }, false)
                }
                4 -> {
                    mGoogleInAppPresenter.purchaseInApp("noads", true)
                }
            }
        }
    }

    /**
     * For each sku, the sku id and both subscription flags are stored and the gold is credited,
     * even if the screen is already destroyed. Weekly credits 2500, monthly 5000 and yearly 8000.
     * An unknown sku still sets the flags but credits nothing. UI work runs only while the
     * activity is alive, and the yearly case sends no tracking event.
     */
    override fun onPurchaseSubSuccess(skuList: List<String>) {
        for (skuId in skuList) {
            AdConfig.GET_CURRENT_SUB_SKU_ID.setValue(skuId)
            AdConfig.IS_USE_SUB.value(true)
            AdConfig.IS_SUBSCRIBE.value(true)
            when (skuId) {
                "weekly" -> {
                    PropPresenter.addGoldProp(2500)
                }
                "monthly" -> {
                    PropPresenter.addGoldProp(5000)
                }
                "yearly" -> {
                    PropPresenter.addGoldProp(8000)
                }
            }
            if (!AssertUtil.activityDestroy(mContext)) {
                refreshGoldView()
                when (skuId) {
                    "weekly" -> {
                        getSdkX().trackEvent(EventEndPoint.ADJUST, "37gm3p", null)
                        PropTipDialog(mContext, false).showGoldProp(
                            getString(R.string.draw_sub_success),
                            R.drawable.subscription_success_1,
                            2500
                        )
                    }
                    "monthly" -> {
                        getSdkX().trackEvent(EventEndPoint.ADJUST, "xgu10z", null)
                        PropTipDialog(mContext, false).showGoldProp(
                            getString(R.string.draw_sub_success),
                            R.drawable.subscription_success_2,
                            5000
                        )
                    }
                    "yearly" -> {
                        PropTipDialog(mContext, false).showGoldProp(
                            getString(R.string.draw_sub_success),
                            R.drawable.subscription_success_2,
                            8000
                        )
                    }
                }
                // IS_SUBSCRIBE is now true, so this keeps only the item type of the stored sku.
                // For example, monthly keeps only the type 2 card.
                refreshSubItem(mSubInfoList)
                mSubAdapter.notifyDataSetChanged()
                MainPresenter.sendSubSuccess(mContext, false)
            }
        }
    }

    /**
     * Each known product id credits its gold, refreshes the label and shows a dialog. noads
     * instead sets the remove-banner flag and re-prunes the list. That prune drops type 4 only
     * when the user is not subscribed, because refreshSubItem checks the subscription first.
     */
    override fun onPurchaseInAppSuccess(skuList: List<String>) {
        for (skuId in skuList) {
            when (skuId) {
                "coins_level1" -> {
                    getSdkX().trackEvent(EventEndPoint.ADJUST, "795tf4", null)
                    PropPresenter.addGoldProp(1000)
                    refreshGoldView()
                    PropTipDialog(mContext, false).showGoldProp(
                        getString(R.string.draw_buy_prop_success),
                        1000
                    )
                }
                "coins_level2" -> {
                    getSdkX().trackEvent(EventEndPoint.ADJUST, "yl6rbq",null)
                    PropPresenter.addGoldProp(2750)
                    refreshGoldView()
                    PropTipDialog(mContext, false).showGoldProp(
                        getString(R.string.draw_buy_prop_success),
                        2750
                    )
                }
                "coins_level3" -> {
                    getSdkX().trackEvent(EventEndPoint.ADJUST, "txt07n", null)
                    PropPresenter.addGoldProp(6000)
                    refreshGoldView()
                    PropTipDialog(mContext, false).showGoldProp(
                        getString(R.string.draw_buy_prop_success),
                        6000
                    )
                }
                "noads" -> {
                    getSdkX().trackEvent(EventEndPoint.ADJUST, "4wqodq",null)
                    AdConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.setValue(true)
                    refreshSubItem(mSubInfoList)
                    mSubAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Passes the remaining time and the RecyclerView to the adapter. Ticks after destruction are
     * ignored.
     */
    override fun onTimeChange(timeCode: Long, allTime: Long) {
        if (!AssertUtil.activityDestroy(mContext)) {
            mSubAdapter.setTimeTip(mRecyclerViewSub, allTime)
        }
    }

    /**
     * When the countdown ends, the whole list is rebound.
     */
    override fun onTimeFinish() {
        if (!AssertUtil.activityDestroy(mContext)) {
            mSubAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Gives the presenter the shared billing helper from GoogleBillingUtil.
     */
    override fun getGoogleBilling(): GoogleBillingHelper2 {
        return GoogleBillingUtil.googleBilling()
    }

    /**
     * Only yearly updates a price. The result is the formattedPrice of the last pricing phase of
     * the last offer: for phases [free trial, 29.99], the price is 29.99. With no offers, price
     * stays empty and still overwrites the type 3 price. The adapter is notified once, after the
     * loop.
     */
    override fun onQuerySubSuccess(skuList: List<ProductDetails>) {
        if (!AssertUtil.activityDestroy(mContext)) {
            for (productDetails in skuList) {
                when (productDetails.productId) {
                    "weekly" -> {
                    }
                    "monthly" -> {
                    }
                    "yearly" -> {
                        var price = ""
                        productDetails.subscriptionOfferDetails?.let {
                            for (offerDetails in it) {
                                offerDetails.pricingPhases.pricingPhaseList.let { list ->
                                    for (phase in list) {
                                        price = phase.formattedPrice
                                    }
                                }
                            }
                        }
                        refreshSubPrice(3, price)
                    }
                }
            }
            mSubAdapter.notifyDataSetChanged()
        }
    }

    /**
     * A product without a one-time offer gets an empty price. For noads, only the first type 4
     * item is updated. If that item was pruned, nothing changes.
     */
    override fun onQueryInAppSuccess(skuList: List<ProductDetails>) {
        for (productDetails in skuList) {
            val price = productDetails.oneTimePurchaseOfferDetails?.formattedPrice ?: ""
            when (productDetails.productId) {
                "coins_level1" -> {
                    setPropPrice(R.id.tv_gold_buy_3, price)
                }
                "coins_level2" -> {
                    setPropPrice(R.id.tv_gold_buy_2, price)
                }
                "coins_level3" -> {
                    setPropPrice(R.id.tv_gold_buy_1, price)
                }
                "noads" -> {
                    if (!AssertUtil.activityDestroy(mContext)) {
                        for ((index, subItemBean) in mSubInfoList.withIndex()) {
                            if (subItemBean.type == 4) {
                                subItemBean.price = price
                                mSubAdapter.notifyItemChanged(index)
                                break
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the claim time before crediting, so later getTimeState checks in onAdapterClickItem
     * and startTimeDown see this claim.
     */
    private fun getSubProp(item: SubItemBean) {
        SPConfig.GET_LAST_GET_PROP_TIME.setValue(System.currentTimeMillis())
        PropPresenter.addGoldProp(item.onceGold)
        refreshGoldView()
        mSubAdapter.notifyDataSetChanged()
    }

    /**
     * The purchase is refused only when the cost is strictly greater than the balance and
     * FREE_BUY_PROP is off. In that case a toast shows and end gets false. Otherwise end runs
     * first, then gold is subtracted (skipped under FREE_BUY_PROP) and the label is redrawn. With
     * 800 gold, an 800 purchase succeeds and leaves 0; a 4000 purchase is refused.
     */
    private fun goldTranslateProp(needProp: Int, end: (Boolean) -> Unit) {
        if (needProp > PropPresenter.getGoldCount() && !Config.FREE_BUY_PROP) {
            Toast.makeText(mContext, R.string.draw_no_gold_tip, Toast.LENGTH_SHORT).show()
            end.invoke(false)
        } else {
            end.invoke(true)
            if (!Config.FREE_BUY_PROP) {
                PropPresenter.subtractGoldProp(needProp)
            }
            refreshGoldView()
        }
    }

    /**
     * Allows at most 5 rewarded views by the stored counter; at 5 or more, the tap does nothing.
     * On REWARD, 50 gold is added and the counter is written as the value read before the ad plus
     * one (2 becomes 3), along with the current time. Other ad results are ignored. With no ad
     * ready, a loading toast shows.
     */
    private fun watchVideo() {
        AppUtil.fixVideoGetGold()
        val videoCount: Int = SPConfig.GET_VIDEO_GOLD_PROP_COUNT.getValue()
        if (videoCount < 5) {
            if (getAds().hasAd(AdType.VIDEO)) {
                getAds().showAd(AdType.VIDEO) {
                    when(it) {
                        AdResult.REWARD -> {
                            PropPresenter.addGoldProp(50)
                            AdjustConstant.adjustRewardeGold()
                            SPConfig.GET_VIDEO_GOLD_PROP_COUNT.setValue(videoCount + 1)
                            SPConfig.GET_VIDEO_GOLD_PROP_TIME.setValue(System.currentTimeMillis())
                            upVideoPropView()
                            if (!AssertUtil.activityDestroy(mContext)) {
                                refreshGoldView()
                                PropTipDialog(mContext, false).showGoldProp(
                                    mContext.getString(R.string.draw_get_success),
                                    50
                                )
                            }
                        }
                        else -> {}
                    }
                }
            } else {
                Toast.makeText(mContext, R.string.draw_loading_ad, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Reads the current balance from PropPresenter on every call.
     */
    internal fun refreshGoldView() {
        findViewById<AppCompatTextView>(R.id.tv_gold_count).text = PropPresenter.getGoldCount().toString()
    }

    /**
     * Subscribed: keeps only items whose type matches the stored sku. Yearly maps to 3, monthly to
     * 2, and anything else, including weekly or null, maps to 1. For example, [1,2,3,4] with
     * monthly becomes [2]. Not subscribed but no-ads: removes type 4 items. Otherwise the list is
     * unchanged. Removal goes through the iterator so the list can shrink while it is walked, and
     * running the prune again changes nothing.
     */
    private fun refreshSubItem(list: MutableList<SubItemBean>) {
        val isSubscribe: Boolean = AdConfig.IS_SUBSCRIBE.getValue()
        val isNoAds: Boolean = AdConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.getValue()
        if (isSubscribe) {
            val skuId: String? = AdConfig.GET_CURRENT_SUB_SKU_ID.getValue()
            val type = when(skuId) {
                "yearly" -> {
                    3
                }
                "monthly" -> {
                    2
                }
                else -> {
                    1
                }
            }
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                if (type != iterator.next().type) {
                    iterator.remove()
                }
            }
        } else if (isNoAds) {
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                if (4 == iterator.next().type) {
                    iterator.remove()
                }
            }
        }
    }

    /**
     * Updates only the first item of the given type and does not notify. onQuerySubSuccess
     * notifies after its loop.
     */
    private fun refreshSubPrice(type: Int, price: String) {
        for (item in mSubInfoList) {
            if (item.type == type) {
                item.price = price
                break
            }
        }
    }

    private fun setGoldViewTouchListener(offset: Int, viewId: Int) {
        // Throws if the id is not in this layout.
        val view = findViewById<View>(viewId)!!
        val listener = ButtonTouchClickListener(
            view,
            offset,
            R.drawable.pop_btn_yellow_default,
            R.drawable.pop_btn_yellow_pressed
        )
        view.setOnTouchListener(listener)
        mButtonTouchManager.addView(listener)
    }

    private fun setViewTouchListener(offset: Int, viewId: Int) {
        val view = findViewById<View>(viewId)!!
        val listener = ButtonTouchClickListener(
            view,
            offset,
            R.drawable.pop_btn_green_default,
            R.drawable.pop_btn_green_pressed
        )
        view.setOnTouchListener(listener)
        mButtonTouchManager.addView(listener)
    }

    private fun setTextContent(viewId: Int, resId: Int, propSum: Int) {
        // propSum is passed as a String, so the resource placeholder must accept a string
        // argument. A %d placeholder would throw at format time.
        findViewById<AppCompatTextView>(viewId).text = String.format(Locale.getDefault(), getString(resId), propSum.toString())
    }

    private fun setPropPrice(viewId: Int, price: String) {
        // The %s format returns the price text unchanged.
        findViewById<AppCompatTextView>(viewId).text = String.format(Locale.getDefault(), "%s", price)
    }

    private fun startTimeDown() {
        val isSubscribe: Boolean = AdConfig.IS_SUBSCRIBE.getValue()
        // Runs only for a subscriber whose last claim gives getTimeState 1.
        if (isSubscribe) {
            val lastGetPropTime: Long = SPConfig.GET_LAST_GET_PROP_TIME.getValue()
            if (CalendarUtil.getTimeState(lastGetPropTime) == 1) {
                val c = Calendar.getInstance()
                val hour = c[Calendar.HOUR_OF_DAY]
                val minute = c[Calendar.MINUTE]
                val second = c[Calendar.SECOND]
                // Milliseconds elapsed today in local time. At 18:30:15 that is
                // ((18*60+30)*60+15)*1000 = 66,615,000, which leaves 86,400,000 − 66,615,000 =
                // 19,785,000 ms. The timer then ticks every 1000 ms.
                val todayTime = ((hour * 60 + minute) * 60 + second).toLong() * 1000
                // time left until midnight
                val timeCode = (86400000L - todayTime)
                mTimeDown.start(timeCode, 1000)
            }
        }
    }

    internal fun upVideoPropView() {
        // Reward 50 and cap 5 in this label must match the constants in watchVideo.
        val videoCount = SPConfig.GET_VIDEO_GOLD_PROP_COUNT.value()
        findViewById<AppCompatTextView>(R.id.tv_gold_4).text = String.format(
            Locale.getDefault(),
            getString(R.string.draw_video_prop),
            50,
            videoCount,
            5
        )
    }

    /**
     * Delegates to the default behaviour only; this screen adds nothing to subscription-state
     * resets.
     */
    override fun onResetSubState(type: Int, purchaseList: List<Purchase>) {
        super.onResetSubState(type, purchaseList)
    }

    override fun onAdapterLongClickItem(obj: SubItemBean, position: Int) {
        super.onAdapterLongClickItem(obj, position)
    }

    /**
     * The position-only click is left to the default. Item taps are handled in
     * onAdapterClickItem(item, position).
     */
    override fun onAdapterClickItem(position: Int) {
        super.onAdapterClickItem(position)
    }
}

/*
 * Runs a modal shop dialog where the player buys gold packs, subscribes or claims a daily
 * subscriber gift, and watches rewarded videos for small gold rewards. show() draws the gold
 * count, the subscription banner and the fixed pack labels, then plays the entry animation; when
 * that animation ends it queries store prices and starts the countdown to the next daily claim.
 * Billing results come back through the OnSubListener and OnInAppListener callbacks, which write
 * subscription state into AdConfig, add gold via PropPresenter and refresh the views. The
 * per-second countdown arrives through TimeListener, and dismiss() stops it before the exit fade
 * and the presenter teardown.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ImageSpan
import android.util.TypedValue
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.android.billingclient.api.ProductDetails
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.ads
import com.ixtafen.sdkx.sdkX
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.config.AdConfig
import com.zaldelia.ixtafen.draw.puzzle.config.SPConfig
import com.zaldelia.ixtafen.draw.puzzle.config.value
import com.zaldelia.ixtafen.draw.puzzle.constant.AdjustConstant
import com.zaldelia.ixtafen.draw.puzzle.constant.PropConstant
import com.zaldelia.ixtafen.draw.puzzle.google.GoogleBillingUtil
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchClickListener
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchManager
import com.zaldelia.ixtafen.draw.puzzle.model.SubItemBean
import com.zaldelia.ixtafen.draw.puzzle.presenter.MainPresenter
import com.zaldelia.ixtafen.draw.puzzle.presenter.PropPresenter
import com.zaldelia.ixtafen.draw.puzzle.util.AppAdapterUtil
import com.zaldelia.ixtafen.draw.puzzle.util.AppUtil
import com.zaldelia.utils.CalendarUtil
import com.zaldelia.ixtafen.draw.puzzle.util.MusicUtil
import com.zaldelia.ixtafen.draw.puzzle.util.TimeUtil
import com.zaldelia.google.bilinig2.GoogleBillingHelper2
import com.zaldelia.google.presenter.GoogleInAppPresenter
import com.zaldelia.google.presenter.OnInAppListener
import com.zaldelia.google.presenter.OnSubListener
import com.zaldelia.utils.AssertUtil
import com.zaldelia.utils.LogUtils
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.imp.AnimationListenerImp
import com.zaldelia.utils.time.TimeDowner
import com.zaldelia.utils.time.TimeListener
import java.util.Calendar
import java.util.Locale
import kotlin.random.Random

/**
 * 道具商店
 */
class ClueDialog(private val context: Activity, val hideNavigation: Boolean) : BaseEWDialog(context, R.layout.dialog_clue, hideNavigation), OnSubListener,
    TimeListener, OnInAppListener {

    /**
     * Root container: it is hidden before the entry animation and faded out as a whole on dismiss.
     */
    private val mLLRoot by lazy{findViewById<View>(R.id.rl_root)}
    private val mViewBg by lazy{findViewById<View>(R.id.view_bg)}
    private val mLLContent by lazy{findViewById<View>(R.id.rl_content)}


    private val tvSubtitle2 by lazy{findViewById<AppCompatTextView>(R.id.tv_subtitle_2)}
    private val tvSubtitle3 by lazy{findViewById<AppCompatTextView>(R.id.tv_subtitle_3)}
    private val tvSubTitle by lazy{findViewById<AppCompatTextView>(R.id.tv_tip_title)}
    private val tvBtnTitle by lazy{findViewById<AppCompatTextView>(R.id.tv_free_title)}
    private val tvBtnSubTitle by lazy{findViewById<AppCompatTextView>(R.id.tv_subtitle)}

    /**
     * Picks the subscription plan this dialog advertises. Subscribers see the plan matching their
     * stored SKU (index 1 for "monthly", otherwise index 0); non-subscribers get a random pick of
     * index 0 or 1 when IS_USE_SUB is set, else index 0. Being lazy, it is resolved on first use
     * in show(), after mSubList exists, and then stays fixed for the dialog's lifetime. It is an
     * element of mSubList itself, so refreshSubPrice updates its price too.
     */
    private val mSubItemBean by lazy {
        if (AdConfig.IS_SUBSCRIBE.value) {
            if ("monthly" == AdConfig.GET_CURRENT_SUB_SKU_ID.value) mSubList[1] else mSubList[0]
        } else {
            if (AdConfig.IS_USE_SUB.value) {
                val index = Random.nextInt(2)
                mSubList[index]
            } else {
                mSubList[0]
            }
        }
    }

    /**
     * Read once per dialog. refreshSubPrice mutates these beans in place, so later price text
     * comes from this same list.
     */
    private val mSubList = PropConstant.getSubGetProp()
    /**
     * Created on first access with this dialog as its listener; dismiss() destroys it at the end
     * of the exit animation.
     */
    private val mGoogleInAppPresenter: GoogleInAppPresenter by lazy{GoogleInAppPresenter(context, this)}
    /**
     * Countdown that calls back onTimeChange and onTimeFinish on this dialog; startTimeDown starts
     * it and dismiss stops it.
     */
    private val mTimeDown by lazy{TimeDowner(this)}

    /**
     * Tracks the custom pressed-state buttons. Views are added by setViewTouchListener and removed
     * when a button has to lose its pressed feedback, such as the gray claimed state.
     */
    private val mButtonTouchManager by lazy{ButtonTouchManager()}

    /**
     * Host callback for gold changes; it stays null if the dialog is shown through the plain
     * show() overload.
     */
    private var mListener: OnGoldDialogListener? = null

    /**
     * Stores the listener before show() so every gold change made while the dialog is open can
     * notify the host.
     */
    fun show(listener: OnGoldDialogListener) {
        mListener = listener
        show()
    }



    /**
     * Updates the button only while the dialog is visible, so a countdown that outlives the dialog
     * does not touch its views.
     */
    override fun onTimeChange(countTime: Long, time: Long) {
        if (isShowing) {
            setTimeTip(time)
        }
    }

    /**
     * When the countdown reaches zero the claim becomes available again, so the button state is
     * re-evaluated instead of showing a zero time.
     */
    override fun onTimeFinish() {
        if (isShowing) {
            upGetPropBtnState()
        }
    }

    /**
     * Gives the presenter the app-wide billing helper rather than a per-dialog instance.
     */
    override fun getGoogleBilling(): GoogleBillingHelper2 = GoogleBillingUtil.googleBilling()

    /**
     * Product IDs map to the buy buttons in reverse order: coins_level3 (6000 gold) fills
     * tv_gold_buy_1, which sits next to the 6000 label in initProp. A product with no one-time
     * offer shows an empty price.
     */
    override fun onQueryInAppSuccess(list: List<ProductDetails>) {
        for (details in list) {
            val formattedPrice: String =
                details.oneTimePurchaseOfferDetails?.formattedPrice?:""

            when (details.productId) {
                "coins_level1" -> {
                    setPropPrice(R.id.tv_gold_buy_3, formattedPrice)
                }

                "coins_level2" -> {
                    setPropPrice(R.id.tv_gold_buy_2, formattedPrice)
                }

                "coins_level3" -> {
                    setPropPrice(R.id.tv_gold_buy_1, formattedPrice)
                }
            }
        }
    }

    /**
     * Ignored once the dialog is closed. For each subscription product, formattedPrice keeps the
     * last pricing phase of the last offer, because each loop pass overwrites it. weekly, monthly
     * and yearly map to bean types 1, 2 and 3. The banner is then redrawn with the new prices, and
     * only after that is the in-app price query sent, so the two lookups run one after the other.
     */
    override fun onQuerySubSuccess(list: List<ProductDetails>) {
        if (isShowing) {
            for (details in list) {
                var formattedPrice: String = ""
                details.subscriptionOfferDetails?.forEach {
                    it.pricingPhases.pricingPhaseList.forEach {
                        formattedPrice = it.formattedPrice
                    }
                }
                when (details.productId) {
                    "weekly" -> {
                        refreshSubPrice(1, formattedPrice)
                    }

                    "monthly" -> {
                        refreshSubPrice(2, formattedPrice)
                    }

                    "yearly" -> {
                        refreshSubPrice(3, formattedPrice)
                    }
                }
            }
            initTopSubInfo()
            mGoogleInAppPresenter.queryInAppGoodsDetails()
        }
    }

    /**
     * Each SKU in turn becomes the stored current SKU and sets both subscription flags, so with
     * several SKUs the last one wins. The gold grant (2500, 5000 or 8000) is saved before the
     * activity check, so it is kept even when the UI can no longer be updated. sendSubSuccess runs
     * once after the loop, whatever the activity's state.
     */
    override fun onPurchaseSubSuccess(skus: List<String>) {
        for (sku in skus) {
            AdConfig.GET_CURRENT_SUB_SKU_ID.value = sku
            AdConfig.IS_USE_SUB.value(true)
            AdConfig.IS_SUBSCRIBE.value(true)
            when (sku) {
                "weekly" -> {
                    sdkX.trackEvent(
                        EventEndPoint.ADJUST,
                        "37gm3p", null
                    )
                    PropPresenter.addGoldProp(2500)
                }

                "monthly" -> {
                    sdkX.trackEvent(
                        EventEndPoint.ADJUST,
                        "xgu10z", null
                    )
                    PropPresenter.addGoldProp(5000)
                }

                "yearly" -> {
                    PropPresenter.addGoldProp(8000)
                }
            }

            // Views and follow-up dialogs need a live activity; the gold was already added above.
            if (!AssertUtil.activityDestroy(
                    mContext
                )
            ) {
                refreshGoldView()
                mListener?.onGoldChange()
                when (sku) {
                    "weekly" -> {
                        PropTipDialog(mContext, hideNavigation).showGoldProp(mContext.getString(R.string.draw_sub_success),
                            R.drawable.subscription_success_1, 2500)
                    }

                    "monthly" -> {
                        PropTipDialog(mContext, hideNavigation).showGoldProp(mContext.getString(R.string.draw_sub_success),
                            R.drawable.subscription_success_2, 5000)
                    }

                    "yearly" -> {
                        PropTipDialog(mContext, hideNavigation).showGoldProp(mContext.getString(R.string.draw_sub_success),
                            R.drawable.subscription_success_2, 8000)
                    }
                }
                // Redraws the banner in its subscribed form. mSubItemBean is not picked again, so
                // the plan shown is the one chosen when the dialog opened.
                initTopSubInfo()
            }
        }
        MainPresenter.sendSubSuccess(mContext, false)
    }

    /**
     * Grants 1000, 2750 or 6000 gold for the three coin packs and confirms with a tip dialog. SKUs
     * that are not listed are ignored.
     */
    override fun onPurchaseInAppSuccess(skus: List<String>) {
        for (sku in skus) {
            when (sku) {
                "coins_level1" -> {
                    sdkX.trackEvent(
                        EventEndPoint.ADJUST,
                        "795tf4", null
                    )
                    PropPresenter.addGoldProp(1000)
                    refreshGoldView()
                    PropTipDialog(mContext, hideNavigation).showGoldProp(context.getString(R.string.draw_buy_prop_success), 1000)
                }

                "coins_level2" -> {
                    sdkX.trackEvent(
                        EventEndPoint.ADJUST,
                        "yl6rbq", null
                    )
                    PropPresenter.addGoldProp(2750)
                    refreshGoldView()
                    PropTipDialog(mContext, hideNavigation).showGoldProp(context.getString(R.string.draw_buy_prop_success), 2750)
                }

                "coins_level3" -> {
                    sdkX.trackEvent(
                        EventEndPoint.ADJUST,
                        "txt07n", null
                    )
                    PropPresenter.addGoldProp(6000)
                    refreshGoldView()
                    PropTipDialog(mContext, hideNavigation).showGoldProp(context.getString(R.string.draw_buy_prop_success), 6000)
                }
            }
        }
    }

    /**
     * Returns at once, without calling animationEnd, while the content or root animation is still
     * running. A dismiss requested during the entry animation is therefore dropped, and the end
     * callback of a blocked show never runs. Showing takes 500 ms and hiding 300 ms.
     */
    private fun startAnimation(isShow: Boolean, animationEnd: () -> Unit) {
        if ((mLLContent.animation != null && !mLLContent.animation.hasEnded()) || (mLLRoot.animation != null && !mLLRoot.animation.hasEnded())) {
            return
        }
        val duration = (if (isShow) 500 else 300).toLong()
        // Runs 0→1 when showing and 1→0 when hiding; the end listener on this animation is what
        // runs the caller's callback.
        val animation: Animation = AlphaAnimation(if (isShow) 0f else 1f, if (isShow) 1f else 0f)
        animation.duration = duration
        animation.setAnimationListener(object : AnimationListenerImp {
            override fun onAnimationEnd(animation: Animation?) {
                animationEnd()
            }
        })
        // On show, the background fades in while the content scales with a strong overshoot
        // (tension 3) for a bounce. On hide, only the root fades, taking its children with it.
        if (isShow) {
            mLLRoot.visibility = View.VISIBLE
            mViewBg.startAnimation(animation)
            val animationContent: Animation =
                AnimationUtils.loadAnimation(mContext, R.anim.scale_enter_anim)
            animationContent.duration = duration
            val overshootInterpolator = OvershootInterpolator(3f)
            animationContent.interpolator = overshootInterpolator
            mLLContent.startAnimation(animationContent)
        } else {
            mLLRoot.startAnimation(animation)
        }
    }

    /**
     * Fills the subscription banner and the main button. Subscribers get the plan title and a
     * claim or countdown label through upGetPropBtnState. Non-subscribers get a price label, which
     * falls back to the plain buy text while the price is still empty before the store query
     * answers. The gold lines below are the same in both states.
     */
    private fun initTopSubInfo() {
        setBannerBg()
        // Types 1 to 3 choose the plan title; any other type leaves the title text as it was.
        if (AdConfig.IS_SUBSCRIBE.value) {
            LogUtils.err("1111111111")
            when (mSubItemBean.type) {
                1 -> {
                    tvSubTitle.text = context.getString(R.string.draw_title_weekly_plan)
                }

                2 -> {
                    tvSubTitle.text = context.getString(R.string.draw_title_monthly_plan)
                }

                3 -> {
                    tvSubTitle.text = context.getString(R.string.draw_title_yearly_plan)
                }
            }

            tvBtnTitle.visibility = View.GONE
            tvBtnSubTitle.visibility = View.VISIBLE
            val textSizeBtn = if (ScreenUtils.isPad()) 16f else 18f
            tvBtnSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBtn)
            upGetPropBtnState()
        } else {

            //未订阅状态
            setSubBtnTouchListener()

            when (mSubItemBean.type) {
                1 -> {
                    tvSubTitle.text = context.getString(R.string.draw_title_weekly_plan)

                    tvBtnTitle.visibility = View.GONE
                    tvBtnSubTitle.visibility = View.VISIBLE
                    val textSizeBtn = if (ScreenUtils.isPad()) 16f else 18f
                    tvBtnSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBtn)
                    tvBtnSubTitle.text =
                        if (TextUtils.isEmpty(mSubItemBean.price)) context.getString(R.string.draw_buy) else String.format(
                            Locale.getDefault(),
                            context.getString(R.string.ixtafen_sub_free_money),
                            mSubItemBean.price
                        )
                }

                2 -> {
                    tvSubTitle.text = context.getString(R.string.draw_title_monthly_plan)

                    tvBtnTitle.visibility = View.GONE
                    tvBtnSubTitle.visibility = View.VISIBLE
                    val textSizeBtn = if (ScreenUtils.isPad()) 16f else 18f
                    tvBtnSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBtn)
                    tvBtnSubTitle.text =
                        if (TextUtils.isEmpty(mSubItemBean.price)) context.getString(R.string.draw_buy) else String.format(
                            Locale.getDefault(),
                            context.getString(R.string.ixtafen_sub_month_money),
                            mSubItemBean.price
                        )
                }

                3 -> {
                    tvSubTitle.text = context.getString(R.string.draw_title_yearly_plan)

                    tvBtnTitle.visibility = View.GONE
                    tvBtnSubTitle.visibility = View.VISIBLE
                    val textSizeBtn = if (ScreenUtils.isPad()) 16f else 18f
                    tvBtnSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBtn)
                    tvBtnSubTitle.text =
                        if (TextUtils.isEmpty(mSubItemBean.price)) context.getString(R.string.draw_buy) else String.format(
                            Locale.getDefault(),
                            context.getString(R.string.ixtafen_sub_year_money),
                            mSubItemBean.price
                        )
                }
            }
        }

        // Type 4 shows one alternate subtitle line. All other types show two lines, each with a
        // gold icon.
        if (mSubItemBean.type == 4) {
            tvSubtitle3.visibility = View.GONE
            tvSubtitle2.text = context.getString(R.string.draw_sub_grate_ex)
        } else {
            // The string is built as text + " # " + gold, and the span covers only the "#". For
            // example, with text 8 characters long the "#" sits at index 9 and is spanned over [9,
            // 10), so the icon replaces it between the two spaces.
            val imageSpan = ImageSpan(context, R.drawable.banner_gold_2)
            var text = context.getString(R.string.draw_sub_give_gold)
            var spannableString: SpannableString =
                SpannableString(text + " " + "#" + " " + mSubItemBean.curGold)
            spannableString.setSpan(
                imageSpan,
                text.length + 1,
                text.length + 2,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            tvSubtitle2.text = spannableString
            text = context.getString(R.string.draw_sub_once_gold)
            spannableString =
                SpannableString(text + " " + "#" + " " + mSubItemBean.onceGold)
            spannableString.setSpan(
                imageSpan,
                text.length + 1,
                text.length + 2,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            tvSubtitle3.text = spannableString
            tvSubtitle3.visibility = View.VISIBLE
        }
    }

    /**
     * Only types 1 to 3 change the banner image; other types keep the layout default.
     */
    private fun setBannerBg() {
        when (mSubItemBean.type) {
            1, 2 -> {
                (findViewById<View>(R.id.iv_banner_bg) as AppCompatImageView).setImageResource(R.drawable.pop_banner_bg_2)
            }
            3 -> {
                (findViewById<View>(R.id.iv_banner_bg) as AppCompatImageView).setImageResource(R.drawable.pop_banner_bg_3)
            }
        }
    }

    /**
     * Allows at most 5 rewarded videos per stored count; once the count reaches 5, a tap does
     * nothing. Gold (50) and the count are saved when the ad reports REWARD, even if the activity
     * has gone away, and the views are refreshed only when it is still alive. curCount is read
     * before the ad plays, so the new value is that snapshot plus one.
     */
    private fun watchVideo() {
        AppUtil.fixVideoGetGold()

        val curCount = SPConfig.GET_VIDEO_GOLD_PROP_COUNT.value
        if (curCount < 5) {
            if (ads.hasAd(AdType.VIDEO)) {
                ads.showAd(AdType.VIDEO) {
                    when (it) {
                        AdResult.REWARD -> {
                            AdjustConstant.adjustRewardeGold()
                            PropPresenter.addGoldProp(50)
                            SPConfig.GET_VIDEO_GOLD_PROP_COUNT.value = curCount + 1
                            SPConfig.GET_VIDEO_GOLD_PROP_TIME.value = System.currentTimeMillis()
                            mListener?.onGoldChange()
                            upVideoPropView()
                            if (!AssertUtil.activityDestroy(
                                    mContext
                                )
                            ) {
                                refreshGoldView()
                                PropTipDialog(mContext, hideNavigation).showGoldProp(mContext.getString(R.string.draw_get_success),
                                    50)
                            }
                        }

                        else -> {}
                    }
                }
            } else {
                // A toast is shown only when the count allows another video but no ad is loaded.
                Toast.makeText(mContext, R.string.draw_loading_ad, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Removes ll_btn from the manager before registering it again, so repeated calls do not stack
     * listeners; the yellow background is reset because the claimed state may have left it gray.
     */
    private fun setSubBtnTouchListener() {
        mButtonTouchManager.removeView(findViewById<View>(R.id.ll_btn))
        val density = ScreenUtils.dip2px(4f).toInt()
        findViewById<View>(R.id.ll_btn).setBackgroundResource(R.drawable.pop_btn_yellow_default)
        setViewTouchListener(
            density,
            R.id.ll_btn,
            R.drawable.pop_btn_yellow_default,
            R.drawable.pop_btn_yellow_pressed
        )
    }

    /**
     * For subscribers, a time state of 2 counts as claimable, which gives a yellow pressable
     * button with the claim text. Any other state makes the button gray, drops its pressed
     * feedback and shows the already-claimed text. The click handler checks the same state again,
     * so the gray button cannot grant gold.
     */
    private fun upGetPropBtnState() {
        if (AdConfig.IS_SUBSCRIBE.value) {
            val lastGetPropTime = SPConfig.GET_LAST_GET_PROP_TIME.value
            val state = CalendarUtil.getTimeState(lastGetPropTime)
            if (2 == state) {
                setSubBtnTouchListener()
                tvBtnSubTitle.text = context.getString(R.string.draw_clue_get)
            } else {
                val view = findViewById<View>(R.id.ll_btn)
                mButtonTouchManager.removeView(view)
                findViewById<View>(R.id.ll_btn).setBackgroundResource(R.drawable.pop_btn_gray_default)
                tvBtnSubTitle.text = context.getString(R.string.draw_clue_already_get)
            }
        } else {
            setSubBtnTouchListener()
        }
    }

    /**
     * Every touch on the dialog window is passed to the button manager, and returning false lets
     * the event carry on to the views.
     */
    private fun initTouchListener() {
        val decorView = window?.decorView
        decorView?.setOnTouchListener { _, event ->
            mButtonTouchManager.onTouch(event)
            false
        }



        // A 4 dp offset passed to each button listener as its top padding for the pressed effect.
        val density = ScreenUtils.dip2px(4f).toInt()
        setViewTouchListener(
            density,
            R.id.tv_gold_buy_1,
            R.drawable.pop_btn_yellow_default,
            R.drawable.pop_btn_yellow_pressed
        )
        setViewTouchListener(
            density,
            R.id.tv_gold_buy_2,
            R.drawable.pop_btn_yellow_default,
            R.drawable.pop_btn_yellow_pressed
        )
        setViewTouchListener(
            density,
            R.id.tv_gold_buy_3,
            R.drawable.pop_btn_yellow_default,
            R.drawable.pop_btn_yellow_pressed
        )
        setViewTouchListener(
            density,
            R.id.ll_buy_4,
            R.drawable.pop_btn_green_default,
            R.drawable.pop_btn_green_pressed
        )

    }

    /**
     * Sets the listener on the view and also registers it with the manager, so window-level
     * touches reach it as well.
     */
    private fun setViewTouchListener(
        paddingTop: Int,
        viewId: Int,
        defaultId: Int,
        pressId: Int
    ) {
        val view = findViewById<View>(viewId)
        val listener = ButtonTouchClickListener(view, paddingTop, defaultId, pressId)
        view.setOnTouchListener(listener)
        mButtonTouchManager.addView(listener)
    }

    /**
     * Saves the claim time first, because upGetPropBtnState reads it to turn the button gray right
     * away.
     */
    private fun getSubProp() {
        SPConfig.GET_LAST_GET_PROP_TIME.value = System.currentTimeMillis()
        PropPresenter.addGoldProp(mSubItemBean.onceGold)
        refreshGoldView()
        mListener?.onGoldChange()
        upGetPropBtnState()
    }

    /**
     * Only subscribers see the countdown; for others the button keeps its price text.
     */
    private fun setTimeTip(time: Long) {
        if (AdConfig.IS_SUBSCRIBE.value) {
            val timeStr = TimeUtil.getFormatTime(":", time)
            tvBtnSubTitle.text =
                String.format(Locale.getDefault(), context.getString(R.string.draw_get_after_at_time), timeStr)
        }
    }

    /**
     * The video count is the only value here that comes from saved state; the sale percentages and
     * gold amounts are fixed, and the gold amounts match what onPurchaseInAppSuccess grants for
     * each pack.
     */
    private fun initProp() {
        //下面的数量不变
        upVideoPropView()
        setTextContent(R.id.tv_sale_1, R.string.draw_add_present, 20)
        setTextContent(R.id.tv_sale_2, R.string.draw_add_present, 10)
        setTextContent(R.id.tv_gold_1, R.string.draw_gold_add, 6000)
        setTextContent(R.id.tv_gold_2, R.string.draw_gold_add, 2750)
        setTextContent(R.id.tv_gold_3, R.string.draw_gold_add, 1000)
    }

    /**
     * 看视频数量
     */
    @SuppressLint("StringFormatInvalid")
    private fun upVideoPropView() {
        // Fills the format with reward 50, the current count and the limit 5, which watchVideo
        // also enforces.
        val curCount = SPConfig.GET_VIDEO_GOLD_PROP_COUNT.value()
        findViewById<TextView>(R.id.tv_gold_4).text =
            String.format(
                Locale.getDefault(),
                mContext.getString(R.string.draw_video_prop),
                50,
                curCount,
                5
            )
    }

    /**
     * Counts down to local midnight, and only when the last claim's state is 1. At 22:30:15 the
     * delay is 86,400,000 − (22×60+30)×60,000 − 15,000 = 5,385,000 ms, about 1 h 29 m 45 s, with
     * ticks every second.
     */
    fun startTimeDown() {
        if (AdConfig.IS_SUBSCRIBE.value) {
            val lastGetPropTime = SPConfig.GET_LAST_GET_PROP_TIME.value
            if (CalendarUtil.getTimeState(lastGetPropTime) == 1) {
                val calendar = Calendar.getInstance()
                val hour = calendar[Calendar.HOUR_OF_DAY]
                val minute = calendar[Calendar.MINUTE]
                val second = calendar[Calendar.SECOND]
                val time = (3600 * 1000 * 24 - (hour * 60 + minute) * 60 * 1000 - second * 1000).toLong()

                //没到24小时，先不刷新
                mTimeDown.start(time, 1000L)
            }
        }
    }

    /**
     * The amount is formatted as a string, so the resource uses a string placeholder.
     */
    private fun setTextContent(viewId: Int, stringId: Int, propSum: Int) {
        val tvContent = findViewById<TextView>(viewId)
        tvContent.text = String.format(Locale.getDefault(), context.getString(stringId), propSum.toString())
    }

    /**
     * Writes the store's already formatted price unchanged through a plain "%s" format.
     */
    private fun setPropPrice(viewId: Int, price: String) {
        val tvContent = findViewById<TextView>(viewId)
        val formatStr = "%s"
        tvContent.text = String.format(Locale.getDefault(), formatStr, price)
    }

    private fun queryDetails() {
        mGoogleInAppPresenter.queryInAppGoodsDetails()
    }

    fun refreshGoldView() {
        findViewById<AppCompatTextView>(R.id.tv_top_title).text =
            PropPresenter.getGoldCount().toString()
    }

    /**
     * Only the first bean with the matching type gets the price.
     */
    private fun refreshSubPrice(type: Int, price: String) {
        for (bean in mSubList) {
            if (bean.type == type) {
                bean.price = price
                break
            }
        }
    }

    /**
     * The content width is a dimension resource plus 80 dp, and the main button is sized and
     * pulled up by negative top margins; the scaling factors are applied inside AppAdapterUtil.
     */
    override fun onInitView() {
        super.onInitView()

        val width = mContext.resources.getDimensionPixelOffset(R.dimen.draw_size_244_330) + ScreenUtils.dip2px(
            80f
        ).toInt()
        AppAdapterUtil.adapterWidth(findViewById<View>(R.id.rl_content), width, 0.8611111f, 1f, 2f / 3)

        AppAdapterUtil.adapterWidth(findViewById<View>(R.id.ll_btn), 0.44444445f,  1f, 2f / 3)
        AppAdapterUtil.adapterTopMargin(findViewById<View>(R.id.ll_btn), -20f, -30f)
    }

    override fun onInitListener() {
        super.onInitListener()
        addClickListener(
            R.id.view_bg, R.id.rl_content, R.id.iv_close,
            R.id.ll_buy_4, R.id.ll_btn, R.id.tv_gold_buy_1, R.id.tv_gold_buy_2, R.id.tv_gold_buy_3
        )

        // On the first layout where the root has a real size, this runs the entry animation and
        // then removes itself, so later layouts do not start it again. This covers the case where
        // show() ran before the views were measured.
        window?.decorView?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener{
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                if (mLLRoot.width > 0 && mLLRoot.height > 0) {
                    //控件有宽高了再执行动画
                    startAnimation(true) {
                        queryDetails()
                        startTimeDown()
                    }

                    window?.decorView?.removeOnLayoutChangeListener(this)

                }
            }

        })

    }

    /**
     * The root is set invisible before animating so it does not flash at full opacity. If it is
     * already laid out, the animation starts here; otherwise the layout listener from
     * onInitListener starts it. Either way, the price query and the countdown start only after the
     * animation ends.
     */
    override fun show() {
        super.show()
        AppUtil.fixVideoGetGold()
        refreshGoldView()
        initTouchListener()
        initTopSubInfo()
        initProp()
        mLLRoot.visibility = View.INVISIBLE
        if (mLLRoot.width > 0 && mLLRoot.height > 0) {
            startAnimation(true) {
                queryDetails()
                startTimeDown()
            }
        }
    }

    override fun onUnDoubleClickView(view: View?) {
        super.onUnDoubleClickView(view)
        when (view?.id) {
            R.id.view_bg -> {
                dismiss()
            }

            R.id.iv_close -> {
                MusicUtil.playClick()
                dismiss()
            }


            R.id.ll_buy_4 -> {
                MusicUtil.playClick()
                watchVideo()
            }

            // Subscribers can claim only in state 2; the gift then goes in, and the countdown
            // restarts so the button shows time until midnight. Non-subscribers are sent to
            // SubDialog for plan type 1 or 2, and a successful subscription there refreshes the
            // gold and closes this dialog.
            R.id.ll_btn -> {
                MusicUtil.playClick()
                if (AdConfig.IS_SUBSCRIBE.value) {
                    val lastGetPropTime = SPConfig.GET_LAST_GET_PROP_TIME.value
                    if (CalendarUtil.getTimeState(lastGetPropTime) == 2) {
                        getSubProp()
                        PropTipDialog(mContext, hideNavigation).showGoldProp(context.getString(R.string.draw_get_success),
                            mSubItemBean.onceGold)
                        startTimeDown()
                    }
                } else {
                    when (mSubItemBean.type) {
                        1 -> {
                            SubDialog.openWeek(context, object : SubDialog.OnSubResult {
                                override fun onSubResult(type: String) {
                                    refreshGoldView()
                                    mListener?.onGoldChange()
                                    dismiss()
                                }

                            }, false)
                        }

                        2 -> {
                            SubDialog.openMonth(context, object : SubDialog.OnSubResult {
                                override fun onSubResult(type: String) {
                                    refreshGoldView()
                                    mListener?.onGoldChange()
                                    dismiss()
                                }

                            }, true)
                        }
                    }
                }
            }

            // Button numbers run opposite to the pack levels: buy_1 purchases coins_level3, which
            // gives 6000 gold.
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
        }
    }

    /**
     * The countdown stops at once. The real dismiss and the presenter teardown wait for the 300 ms
     * fade, and they are skipped if another animation is still running.
     */
    override fun dismiss() {
        mTimeDown.stop()
        startAnimation(false) {
            super@ClueDialog.dismiss()
            mGoogleInAppPresenter.destory()
        }
    }
}

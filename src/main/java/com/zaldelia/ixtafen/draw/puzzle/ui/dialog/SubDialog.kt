/*
 * Shows a subscription offer for a weekly or monthly plan, chosen by the type string given at
 * construction. show() sets up the button press effect, backgrounds and gold-reward text, asks the
 * presenter for prices, then hides the root and starts the entry animation if the layout already
 * has a size; otherwise the layout listener from onInitListener starts it. Clicks go through
 * onUnDoubleClickView to the presenter's purchase or restore calls. Results return through the
 * OnSubListener callbacks, which update the stored subscription flags, gold, price text and result
 * dialog. dismiss() closes the window only from the exit animation's end callback.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.dialog

import android.app.Activity
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.AnticipateInterpolator
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.getSdkX
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.config.AdConfig
import com.zaldelia.ixtafen.draw.puzzle.config.value
import com.zaldelia.ixtafen.draw.puzzle.constant.PropConstant
import com.zaldelia.ixtafen.draw.puzzle.google.GoogleBillingUtil
import com.zaldelia.ixtafen.draw.puzzle.interpolator.SpringInterpolator
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchClickListener
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchManager
import com.zaldelia.ixtafen.draw.puzzle.model.SubItemBean
import com.zaldelia.ixtafen.draw.puzzle.presenter.MainPresenter
import com.zaldelia.ixtafen.draw.puzzle.presenter.PropPresenter
import com.zaldelia.ixtafen.draw.puzzle.ui.activity.PolicyActivity
import com.zaldelia.ixtafen.draw.puzzle.util.AppAdapterUtil
import com.zaldelia.ixtafen.draw.puzzle.util.MusicUtil
import com.zaldelia.google.bilinig2.GoogleBillingHelper2
import com.zaldelia.google.presenter.GoogleSubPresenter
import com.zaldelia.google.presenter.OnSubListener
import com.zaldelia.utils.AssertUtil
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.imp.AnimationListenerImp

import java.util.Locale

/**
 * mType is expected to be SUB_TYPE_WEEK or SUB_TYPE_MONTH; any other value shows the monthly title
 * and rewards, but the buy button then starts no purchase.
 */
class SubDialog(
    context: Activity,
    private val mType: String,
    private val mListener: OnSubResult,
    private val hideNavigation: Boolean
) : BaseEWDialog(context, R.layout.dialog_sub, hideNavigation), OnSubListener {

    /**
     * These views are looked up lazily, so they must not be read before the dialog's content view
     * exists; mLLRoot gates the animations by its size, mViewBg is faded and mLLContent is slid.
     */
    private val mLLRoot by lazy { findViewById<View>(R.id.rl_root) }
    private val mViewBg by lazy { findViewById<View>(R.id.view_bg) }
    private val mLLContent by lazy { findViewById<View>(R.id.rl_content) }

    /**
     * The presenter is given this dialog as its OnSubListener, and it is released in dismiss()
     * before the window closes.
     */
    private val mSubPresenter by lazy { GoogleSubPresenter(context, this) }
    /**
     * Collects every ButtonTouchClickListener added in setViewTouchListener; it receives each
     * decor-view touch event from onInitListener.
     */
    private val mButtonTouchManager by lazy { ButtonTouchManager() }

    private fun initInfo() {
        val isWeek = mType == SUB_TYPE_WEEK
        findViewById<AppCompatTextView>(R.id.tv_title).text =
            mContext.getString(if (isWeek) R.string.draw_title_weekly_plan else R.string.draw_title_monthly_plan)
        // Index 0 of the subscription prop table holds the weekly rewards and index 1 is used for
        // every other type; the cast throws if the entry is not a SubItemBean.
        val subGet = (if (mType != SUB_TYPE_WEEK) PropConstant.getSubGetProp()[1] else PropConstant.getSubGetProp()[0]) as SubItemBean
        val icon = ImageSpan(context, R.drawable.banner_gold_2)
        val content1 = context.getString(R.string.draw_sub_give_gold)
        val sp = SpannableString(content1 + " # " + subGet.curGold)
        // The span replaces only the '#' placeholder: if content1 has length 3, the text is "xxx #
        // 2500" and the icon covers index 4 to 5.
        sp.setSpan(icon, content1.length + 1, content1.length + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        findViewById<AppCompatTextView>(R.id.tv_subtitle_2).text = sp

        val content2 = context.getString(R.string.draw_sub_once_gold)
        val sp2 = SpannableString(content2 + " # " + subGet.onceGold)
        // The same ImageSpan instance is placed on the second text, at the '#' after content2.
        sp2.setSpan(icon, content2.length + 1, content2.length + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        findViewById<AppCompatTextView>(R.id.tv_subtitle_3).text = sp2
    }

    private fun setViewTouchListener(paddingTop: Int, viewId: Int, defaultId: Int, pressId: Int) {
        // The view must exist in the layout, or the !! throws; paddingTop goes to the listener
        // together with the two drawables.
        val view = findViewById<View>(viewId)!!
        val listener = ButtonTouchClickListener(view, paddingTop, defaultId, pressId)
        view.setOnTouchListener(listener)
        mButtonTouchManager.addView(listener)
    }

    /**
     * Showing fades the background from 0 to 1 and springs the content in from the top; hiding
     * fades out and pulls the content out with an anticipate curve. animationEnd is tied only to
     * the 600 ms background fade, which has the same length as the content animation.
     */
    private fun startAnimation(isShow: Boolean, animationEnd: () -> Unit) {
        // 当前动画未播放完 不执行新的动画
        if (mLLRoot.animation != null && !mLLRoot.animation.hasEnded() ||
            mLLContent.animation != null && !mLLContent.animation.hasEnded()
        ) {
            // Returning here also skips animationEnd, so a show or dismiss request made during a
            // running animation is dropped, not queued.
            return
        }

        // 背景透明度动画
        val animationAlpha = AlphaAnimation(if (isShow) 0f else 1f, if (isShow) 1f else 0f).apply {
            duration = 600
            setAnimationListener(object : AnimationListenerImp {
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    animationEnd.invoke()
                }
            })
        }
        mViewBg.startAnimation(animationAlpha)

        // 内容区域 位移动画
        if (isShow) {
            // show() leaves the root INVISIBLE, so it becomes visible only when the entry
            // animation starts.
            mLLRoot.visibility = View.VISIBLE
            val animation = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_top).apply {
                duration = 600
                interpolator = SpringInterpolator()
            }
            mLLContent.startAnimation(animation)
        } else {
            val animation = AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom).apply {
                duration = 600
                interpolator = AnticipateInterpolator()
            }
            mLLContent.startAnimation(animation)
        }
    }

    /**
     * The presenter is released and the window closed only after the exit fade ends; while another
     * animation runs, this call has no effect.
     */
    override fun dismiss() {
        startAnimation(false) {
            mSubPresenter.destory()
            super.dismiss()
        }
    }


    override fun getGoogleBilling(): GoogleBillingHelper2 = GoogleBillingUtil.googleBilling()

    override fun onInitListener() {
        super.onInitListener()
        // Every touch on the window is passed to the manager, and returning false leaves the event
        // unconsumed so the views still get it.
        window?.decorView?.setOnTouchListener { _, event ->
            mButtonTouchManager.onTouch(event)
            false
        }
        // Clicks on these ids are handled in onUnDoubleClickView; rl_content has no branch there,
        // so a click on it does nothing in this class.
        addClickListener(
            R.id.ll_btn,
            R.id.iv_close,
            R.id.view_bg,
            R.id.rl_content,
            R.id.atv_re_sub,
            R.id.atv_service,
            R.id.atv_police
        )

        window?.decorView?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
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
                // 布局完成后才能开始动画
                if (mLLRoot.width > 0 && mLLRoot.height > 0) {
                    // 播放动画
                    startAnimation(true) {}
                    // The listener removes itself after the first layout with a non-zero size, so
                    // this path starts the entry animation at most once.
                    window?.decorView?.removeOnLayoutChangeListener(this)
                }
            }
        })
    }

    override fun onInitView() {
        super.onInitView()
        // The width is the dimension resource plus 60 dp converted to pixels, truncated to Int for
        // adapterWidth.
        val width = mContext.resources.getDimensionPixelOffset(R.dimen.draw_size_264_350) + ScreenUtils.dip2px(60f)
        AppAdapterUtil.adapterWidth(
            findViewById<View>(R.id.rl_content),
            width.toInt(),
            0.8611111111111112f, 1f, 0.6666666666666667f
        )
    }

    /**
     * For each product id, the id is stored and both subscription flags are set before gold is
     * added: 2500 for weekly, 5000 for monthly, 8000 for yearly. Other ids set the flags but add
     * no gold and show no dialog. The listener receives mType, not the id, and dismiss() runs once
     * after the loop.
     */
    override fun onPurchaseSubSuccess(products: List<String>) {
        for (sku in products) {
            // 购买成功 开启订阅状态
            AdConfig.GET_CURRENT_SUB_SKU_ID.value = sku
            AdConfig.IS_USE_SUB.value(true)
            AdConfig.IS_SUBSCRIBE.value(true)

            when (sku) {
                "weekly" -> PropPresenter.addGoldProp(2500)
                "monthly" -> PropPresenter.addGoldProp(5000)
                "yearly" -> PropPresenter.addGoldProp(8000)
            }

            // 通知订阅结果
            mListener.onSubResult(mType)
            MainPresenter.sendSubSuccess(mContext, false)

            // 显示订阅结果界面
            if (!AssertUtil.activityDestroy(mContext)) {
                when (sku) {
                    "weekly" -> PropTipDialog(mContext, hideNavigation).apply {
                        // Weekly and monthly purchases each send one tracking event to the ADJUST
                        // endpoint; yearly sends none.
                        getSdkX().trackEvent(
                            EventEndPoint.ADJUST, "37gm3p", null
                        )
                        showGoldProp(
                            mContext.getString(R.string.draw_sub_success),
                            R.drawable.subscription_success_1,
                            2500
                        )
                    }
                    "monthly" -> PropTipDialog(mContext, hideNavigation).apply {
                        getSdkX().trackEvent(
                            EventEndPoint.ADJUST, "xgu10z", null
                        )

                        showGoldProp(
                            mContext.getString(R.string.draw_sub_success),
                            R.drawable.subscription_success_2,
                            5000
                        )
                    }
                    "yearly" -> PropTipDialog(mContext, hideNavigation).apply {
                        showGoldProp(
                            mContext.getString(R.string.draw_sub_success),
                            R.drawable.subscription_success_2,
                            8000
                        )
                    }
                }
            }
        }
        dismiss()
    }

    override fun onQuerySubSuccess(list: List<ProductDetails>) {
        // 订阅价格查询结果成功后 更新UI上的价格显示
        if (!AssertUtil.activityDestroy(mContext)) {
            for (productDetails in list) {
                // Each offer and pricing phase overwrites price, so the last phase of the last
                // offer is shown: phases A then B give B's formatted price. With no offers it
                // stays empty.
                var price = ""
                productDetails.subscriptionOfferDetails?.forEach { offerDetails ->
                    offerDetails.pricingPhases.pricingPhaseList.forEach { pricingPhase ->
                        price = pricingPhase.formattedPrice
                    }
                }
                // Only the product matching this dialog's type updates the price line and hides
                // tv_subtitle; yearly details are ignored.
                when (productDetails.productId) {
                    "weekly" -> if (mType == SUB_TYPE_WEEK) {
                        findViewById<AppCompatTextView>(R.id.tv_free_title).apply {
                            setTextSize(if (ScreenUtils.isPad()) 16f else 14f)
                            text =
                                String.format(Locale.getDefault(), mContext.getString(R.string.ixtafen_sub_week_money), price)
                        }
                        findViewById<View>(R.id.tv_subtitle).visibility = View.GONE
                    }
                    "monthly" -> if (mType == SUB_TYPE_MONTH) {
                        findViewById<AppCompatTextView>(R.id.tv_free_title).apply {
                            textSize = if (ScreenUtils.isPad()) 16f else 14f
                            text =
                                String.format(Locale.getDefault(), mContext.getString(R.string.ixtafen_sub_month_money), price)
                        }
                        findViewById<View>(R.id.tv_subtitle).visibility = View.GONE
                    }
                    "yearly" -> {
                    }
                }
            }
        }
    }

    override fun onResetSubState(state: Int, list: List<Purchase>) {
        if (!AssertUtil.activityDestroy(mContext)) {
            when (state) {
                1 -> {
                    // The cast assumes IS_SUBSCRIBE holds a Boolean.
                    val oldStatus = AdConfig.IS_SUBSCRIBE.value as Boolean

                    var newStatus = false
                    list.forEach { purchase ->
                        purchase.products.forEach {
                            // Only monthly or weekly purchases count as active here; a purchase
                            // with only yearly leaves newStatus false.
                            if (it == "monthly" || it == "weekly") {
                                AdConfig.IS_USE_SUB.value(true)
                                AdConfig.IS_SUBSCRIBE.value(true)
                                newStatus = true
                            }
                        }
                    }
                    if (!newStatus) {
                        // IS_USE_SUB is left unchanged when nothing is found; only IS_SUBSCRIBE is
                        // cleared.
                        AdConfig.IS_SUBSCRIBE.value(false)
                    }

                    // The subscription broadcast is sent only when the stored status changed, e.g.
                    // false before and a weekly purchase found now.
                    if (oldStatus != newStatus) {
                        MainPresenter.sendSubSuccess(mContext, false)
                    }
                    Toast.makeText(mContext, R.string.dot_subscribe_regain, Toast.LENGTH_SHORT).show()
                    dismiss()
                }
                // States other than 1, 0 and -1 produce no toast and no state change.
                0 -> {
                    AdConfig.IS_SUBSCRIBE.value(false)
                    Toast.makeText(mContext, R.string.tip_subscribe_fail, Toast.LENGTH_SHORT).show()
                }
                -1 -> Toast.makeText(mContext, R.string.tip_subscribe_network, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onUnDoubleClickView(view: View?) {
        super.onUnDoubleClickView(view)
        when (view?.id) {
            // A tap on the dim background closes the dialog without the click sound.
            R.id.view_bg -> dismiss()
            R.id.iv_close -> {
                MusicUtil.playClick()
                dismiss()
            }
            R.id.ll_btn -> {
                MusicUtil.playClick()
                // The dialog type is mapped to the product id that the price query and purchase
                // callbacks compare against.
                if (mType == SUB_TYPE_WEEK) {
                    mSubPresenter.purchaseSub("weekly")
                } else if (mType == SUB_TYPE_MONTH) {
                    mSubPresenter.purchaseSub("monthly")
                }
            }
            R.id.atv_re_sub -> {
                // The restore request reports back through onResetSubState.
                mSubPresenter.resetSub()
            }
            R.id.atv_service -> {
                MusicUtil.playClick()
                PolicyActivity.openService(mContext)
            }
            R.id.atv_police -> {
                MusicUtil.playClick()
                PolicyActivity.openPrivate(mContext)
            }
        }
    }

    override fun show() {
        // super.show() runs first so the views below can be found and styled.
        super.show()

        // 背景按钮按压效果
        setViewTouchListener(
            ScreenUtils.dip2px(4f).toInt(), R.id.ll_btn,
            R.drawable.sub_btn_white_default,
            R.drawable.sub_btn_white_pressed
        )
        // 关闭按钮背景
        findViewById<View>(R.id.iv_close)
            .setBackgroundResource(if (mType == SUB_TYPE_WEEK) R.drawable.bg_sub_btn_7bd5ed else R.drawable.bg_sub_btn_fba559)
        // 内容背景
        findViewById<View>(R.id.rl_content)
            .setBackgroundResource(if (mType == SUB_TYPE_WEEK) R.drawable.img_package_1 else R.drawable.img_package_2)
        initInfo()
        // The price line keeps its layout text until onQuerySubSuccess receives product details.
        mSubPresenter.querySubGoodsDetails()

        // INVISIBLE, unlike GONE, keeps the root measured, so the size check below and the layout
        // listener can see its width and height.
        mLLRoot.visibility = View.INVISIBLE
        // 布局开始前无法播放动画
        if (mLLRoot.width > 0 && mLLRoot.height > 0) {
            // If the root already has a size, the animation starts now; otherwise the layout
            // listener starts it once the size is known.
            startAnimation(true) {}
        }
    }

    interface OnSubResult {
        /**
         * type is the dialog's SUB_TYPE constant, not the store product id.
         */
        fun onSubResult(type: String)
    }

    companion object {
        /**
         * These values are compared only with mType; the store product ids are chosen in
         * onUnDoubleClickView.
         */
        const val SUB_TYPE_WEEK = "1001"
        const val SUB_TYPE_MONTH = "1002"

        /**
         * Each factory builds a dialog for one type and shows it at once.
         */
        fun openWeek(context: Activity, listener: OnSubResult, hideNavigation: Boolean) {
            SubDialog(context, SUB_TYPE_WEEK, listener, hideNavigation).show()
        }

        fun openMonth(context: Activity, listener: OnSubResult, hideNavigation: Boolean) {
            SubDialog(context, SUB_TYPE_MONTH, listener, hideNavigation).show()
        }
    }
}

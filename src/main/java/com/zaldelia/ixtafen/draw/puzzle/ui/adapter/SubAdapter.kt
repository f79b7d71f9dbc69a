/*
 * Binds a list of SubItemBean offers into subscription rows of a RecyclerView, each using the
 * item_sub layout. onBindViewHolder branches first on AdConfig.IS_SUBSCRIBE. Subscribed users get
 * a claim button whose state comes from SPConfig.GET_LAST_GET_PROP_TIME, while other users get a
 * price button. It then switches between the remove-ad block and the gold block by bean.type and
 * finally sets the background art. The ButtonTouchManager is shared state: every button that gets
 * pressed-drawable feedback has its ButtonTouchClickListener handed to it. setTimeTip lets a
 * caller overwrite the first row's button text from outside the bind cycle.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ImageSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.config.AdConfig
import com.zaldelia.ixtafen.draw.puzzle.config.SPConfig
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchClickListener
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchManager
import com.zaldelia.ixtafen.draw.puzzle.model.SubItemBean
import com.zaldelia.utils.CalendarUtil
import com.zaldelia.ixtafen.draw.puzzle.util.TimeUtil
import com.zaldelia.lib.ui.adapter.dholder.BaseAdapter
import com.zaldelia.lib.ui.adapter.dholder.BaseCompatHolder
import com.zaldelia.lib.ui.imp.AdapterClickListener
import com.zaldelia.utils.ScreenUtils

import java.util.Locale

/**
 * The buttonTouchManager comes from the caller and outlives individual binds. Listeners are added
 * to it and removed from it as recycled rows change state, so it must be the same manager for the
 * adapter's lifetime.
 */
class SubAdapter(context: Context, private val buttonTouchManager: ButtonTouchManager, list: List<SubItemBean>, listener: AdapterClickListener<SubItemBean>) : BaseAdapter<SubItemBean>(context, list, listener) {
    companion object {}

    /**
     * Every view type gets the same MainHolder, so viewType is not used.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MainHolder(parent)
    }

    @SuppressLint("SetTextI18n")
    fun setTimeTip(recyclerView: RecyclerView, time: Long) {
        if (AdConfig.IS_SUBSCRIBE.value) {
            val holder = recyclerView.findViewHolderForLayoutPosition(0)
            if (holder is MainHolder) {
                val endTimeMills = TimeUtil.getFormatTime(":", time)
                holder.tvBtnSubTitle.text  = String.format(Locale.getDefault(), context.getString(R.string.draw_get_after_at_time), endTimeMills)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(
        viewHolder: RecyclerView.ViewHolder, bean: SubItemBean, position: Int
    ) {
        if (viewHolder is MainHolder) {
            // Five dp converted to pixels for the current screen, passed on to
            // ButtonTouchClickListener as its paddingTop.
            val paddingTop = ScreenUtils.dip2px(5f).toInt()

            // Subscribed rows hide tvBtnTitle and use tvBtnSubTitle as a claim button instead of a
            // price button.
            if (AdConfig.IS_SUBSCRIBE.value) {
                viewHolder.tvBtnTitle.visibility = View.GONE
                viewHolder.tvBtnSubTitle.visibility = View.VISIBLE
                viewHolder.tvBtnSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (ScreenUtils.isPad()) 16f else 14f)
                val lastGetPropTime = SPConfig.GET_LAST_GET_PROP_TIME.value
                // The preference value is force-unwrapped, so a null value throws
                // NullPointerException here. Only a getTimeState result of 2 counts as claimable.
                val canGet = CalendarUtil.getTimeState(lastGetPropTime!!) == 2
                // Claimable: blue text on the white drawable, with pressed feedback registered.
                // Otherwise: white text on the gray drawable, with the button removed from the
                // manager.
                if (canGet) {
                    viewHolder.tvBtnSubTitle.text = context.getString(R.string.draw_clue_get)
                    viewHolder.tvBtnSubTitle.setTextColor(ContextCompat.getColor(context, R.color.color_598BF0))
                    viewHolder.llBtn.setBackgroundResource(R.drawable.sub_btn_white_default)

                    val button = viewHolder.llBtn
                    setViewTouchListener(paddingTop, button)
                } else {
                    viewHolder.tvBtnSubTitle.setTextColor(Color.WHITE)
                    viewHolder.tvBtnSubTitle.text = context.getString(R.string.draw_clue_already_get)
                    viewHolder.llBtn.setBackgroundResource(R.drawable.sub_btn_gray_default)

                    val button = viewHolder.llBtn
                    buttonTouchManager.removeView(button)

                }
                // Types outside 1 to 4 leave tvTitle with whatever text a recycled view already
                // held.
                when(bean.type) {
                    1 -> viewHolder.tvTitle.text = context.getString(R.string.draw_title_weekly_plan)
                    2 -> viewHolder.tvTitle.text = context.getString(R.string.draw_title_monthly_plan)
                    3 -> viewHolder.tvTitle.text = context.getString(R.string.draw_title_yearly_plan)
                    4 -> viewHolder.tvTitle.text = context.getString(R.string.draw_title_remove_ad)
                }
            } else {
                // Unsubscribed rows always get the white, pressable button regardless of type.
                viewHolder.tvBtnSubTitle.setTextColor(ContextCompat.getColor(context, R.color.color_598BF0))
                viewHolder.llBtn.setBackgroundResource(R.drawable.sub_btn_white_default)

                val button = viewHolder.llBtn
                setViewTouchListener(paddingTop, button)

                when(bean.type) {
                    1 -> {
                        viewHolder.tvTitle.text = context.getString(R.string.draw_title_weekly_plan)
                        viewHolder.tvBtnTitle.visibility = View.GONE
                        viewHolder.tvBtnSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (ScreenUtils.isPad()) 16f else 14f)
                        // TextUtils.isEmpty is true for null or "", so a missing price falls back
                        // to draw_buy. Otherwise the price fills the weekly format string.
                        viewHolder.tvBtnSubTitle.text = if (TextUtils.isEmpty(bean.price)) context.getString(R.string.draw_buy) else String.format(Locale.getDefault(), context.getString(R.string.ixtafen_sub_week_money), bean.price)
                    }
                    2 -> {
                        viewHolder.tvTitle.text = context.getString(R.string.draw_title_monthly_plan)
                        viewHolder.tvBtnTitle.visibility = View.GONE
                        viewHolder.tvBtnSubTitle.visibility = View.VISIBLE
                        viewHolder.tvBtnSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (ScreenUtils.isPad()) 16f else 14f)
                        viewHolder.tvBtnSubTitle.text = if (TextUtils.isEmpty(bean.price)) context.getString(R.string.draw_buy) else String.format(Locale.getDefault(), context.getString(R.string.ixtafen_sub_month_money), bean.price)
                    }
                    3 -> {
                        viewHolder.tvTitle.text = context.getString(R.string.draw_title_yearly_plan)
                        viewHolder.tvBtnTitle.visibility = View.GONE
                        viewHolder.tvBtnSubTitle.visibility = View.VISIBLE
                        viewHolder.tvBtnSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (ScreenUtils.isPad()) 16f else 14f)
                        viewHolder.tvBtnSubTitle.text = if (TextUtils.isEmpty(bean.price)) context.getString(R.string.draw_buy) else String.format(Locale.getDefault(), context.getString(R.string.ixtafen_sub_year_money), bean.price)
                    }
                    4 -> {
                        viewHolder.tvBtnTitle.visibility = View.GONE
                        viewHolder.tvBtnSubTitle.visibility = View.VISIBLE
                        viewHolder.tvBtnSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (ScreenUtils.isPad()) 16f else 14f)
                        viewHolder.tvTitle.text = context.getString(R.string.draw_title_remove_ad)
                        // Unlike types 1 to 3, the remove-ad price is shown as-is, without a
                        // format string.
                        viewHolder.tvBtnSubTitle.text = if (TextUtils.isEmpty(bean.price)) context.getString(R.string.draw_buy) else bean.price
                    }
                }
            }

            // Type 4 shows the remove-ad block. Every other type shows the left block with the two
            // gold lines.
            if (bean.type == 4) {
                viewHolder.llRemoveAd.visibility = View.VISIBLE
                viewHolder.ll_left.visibility = View.GONE
            } else {
                viewHolder.llRemoveAd.visibility = View.GONE
                viewHolder.ll_left.visibility = View.VISIBLE

                // the gold icon replaces the "#" placeholder
                val image = ImageSpan(context, R.drawable.banner_gold_2)
                val subtitle2 = context.getString(R.string.draw_sub_give_gold)
                // For example, a subtitle2 of "Gift" (length 4) gives "Gift # 120". The span from
                // 5 to 6 covers exactly the "#", which the image replaces. This relies on exactly
                // one space before the placeholder.
                val subtitleSpanString2 = SpannableString( "$subtitle2 # ${bean.curGold}")
                subtitleSpanString2.setSpan(image, subtitle2.length + 1, subtitle2.length + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                viewHolder.tvSubtitle2.text = subtitleSpanString2

                val subtitle3 = context.getString(R.string.draw_sub_once_gold)
                val subtitleSpanString3 = SpannableString( "$subtitle3 # ${bean.onceGold}")
                // The same ImageSpan instance is set on both strings. Its range again covers only
                // the "#" after subtitle3 and one space.
                subtitleSpanString3.setSpan(image, subtitle3.length + 1, subtitle3.length + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                viewHolder.tvSubtitle3.text = subtitleSpanString3
            }

            // 更新布局信息
            setItemBg(viewHolder, bean)
            // The listener is replaced on every bind so the captured bean and position belong to
            // the current row. position is the value at bind time. If mListener is null, a click
            // does nothing.
            viewHolder.llBtn.setOnClickListener {
                mListener?.onAdapterClickItem(bean, position)
            }
        }
    }

    private fun setViewTouchListener(paddingTop: Int, button: View) {
        // removeView is called with this button before a fresh listener is built. Each bind of a
        // pressable row therefore replaces, rather than stacks, the manager's entry for the
        // button.
        buttonTouchManager.removeView(button)
        // 切换按钮，重新设置按钮事件
        val buttonTouchListener = ButtonTouchClickListener(button, paddingTop, R.drawable.sub_btn_white_default, R.drawable.sub_btn_white_pressed)
        // The white default and pressed drawables are fixed here, so pressed feedback always
        // assumes the white button style.
        button.setOnTouchListener(buttonTouchListener)
        buttonTouchManager.addView(buttonTouchListener)
    }

    private fun setItemBg(viewHolder: MainHolder, bean: SubItemBean) {
        // Types 2 and 3 share sub_bg_3 and sub_img_3. Any other type keeps the images of a
        // recycled view.
        when(bean.type) {
            1 -> {
                viewHolder.iv_bg.setBackgroundResource(R.drawable.sub_bg_1)
                viewHolder.ivRight.setImageResource(R.drawable.sub_img_1)
            }
            2 -> {
                viewHolder.iv_bg.setBackgroundResource(R.drawable.sub_bg_3)
                viewHolder.ivRight.setImageResource(R.drawable.sub_img_3)
            }
            3 -> {
                viewHolder.iv_bg.setBackgroundResource(R.drawable.sub_bg_3)
                viewHolder.ivRight.setImageResource(R.drawable.sub_img_3)
            }
            4 -> {
                viewHolder.iv_bg.setBackgroundResource(R.drawable.sub_bg_2)
                viewHolder.ivRight.setImageResource(R.drawable.sub_img_2)
            }
        }
    }

    /**
     * Inflates item_sub through BaseCompatHolder. Each view is found by id on first access and
     * cached by lazy, so later binds reuse the same references.
     */
    inner class MainHolder(parent: ViewGroup) : BaseCompatHolder(context, parent, R.layout.item_sub) {
        val iv_bg by lazy { itemView.findViewById<AppCompatImageView>(R.id.iv_bg)}
        val ivRight by lazy { itemView.findViewById<AppCompatImageView>(R.id.iv_right)}
        val tvTitle by lazy { itemView.findViewById<AppCompatTextView>(R.id.tv_title)}
        val tvSubtitle2 by lazy { itemView.findViewById<AppCompatTextView>(R.id.tv_subtitle_2)}
        val tvSubtitle3 by lazy { itemView.findViewById<AppCompatTextView>(R.id.tv_subtitle_3)}
        val tvBtnTitle by lazy { itemView.findViewById<AppCompatTextView>(R.id.tv_free_title)}
        val tvBtnSubTitle by lazy { itemView.findViewById<AppCompatTextView>(R.id.tv_subtitle)}
        val llBtn by lazy { itemView.findViewById<View>(R.id.ll_btn)}
        val llRemoveAd by lazy { itemView.findViewById<View>(R.id.ll_remove_ad) }
        val ll_left by lazy { itemView.findViewById<View>(R.id.ll_left) }
    }
}

/*
 * Binds GameListBean items to locked card views, each showing a row-by-column label and a lock
 * icon. setListType writes one of three drawable sets into five fields that onBindViewHolder
 * reads, so a change shows only on cards bound after it. Each CardViewHolder sizes its views once
 * in its constructor from screen width and height, so card size stays fixed for that holder.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.model.GameListBean
import com.zaldelia.ixtafen.draw.puzzle.model.ImageBean
import com.zaldelia.lib.ui.adapter.dholder.BaseAdapter
import com.zaldelia.lib.ui.adapter.dholder.BaseCompatHolder
import com.zaldelia.utils.ScreenUtils
import java.util.Locale

class MoreHomeCardAdapter(context: Context, list: MutableList<out GameListBean>):
    BaseAdapter<GameListBean>(context, list) {

    /**
     * These defaults match the set chosen for list type 1.
     */
    private var mTagImageId = R.drawable.ic_tape_1
    private var mBgImageId = R.drawable.home_card_1
    private var mContentImageId = R.drawable.home_bg_1
    private var mBtmImageId = R.drawable.home_card_3
    private var mDiffTypeImageId = R.drawable.home_bg_1_1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CardViewHolder(parent)
    }

    /**
     * Any value other than 1, 2 or 4 leaves the current drawable set in place.
     */
    fun setListType(listType: Int) {
        when (listType) {
            2 -> {
                mTagImageId = R.drawable.ic_tape_2
                mBgImageId = R.drawable.home_card_2
                mContentImageId = R.drawable.home_bg_2
                mBtmImageId = R.drawable.home_card_4
                mDiffTypeImageId = R.drawable.home_bg_2_2
            }
            4 -> {
                mTagImageId = R.drawable.ic_tape_5
                mBgImageId = R.drawable.home_card_5
                mContentImageId = R.drawable.home_bg_3
                mBtmImageId = R.drawable.home_card_6
                mDiffTypeImageId = R.drawable.home_bg_3_3
            }
            1 -> {
                mTagImageId = R.drawable.ic_tape_1
                mBgImageId = R.drawable.home_card_1
                mContentImageId = R.drawable.home_bg_1
                mBtmImageId = R.drawable.home_card_3
                mDiffTypeImageId = R.drawable.home_bg_1_1
            }
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, obj: GameListBean, position: Int) {
        when (viewHolder) {
            is CardViewHolder -> {
                // The cast is unchecked, so a bean that is not an ImageBean throws
                // ClassCastException here.
                val imageBean = obj.bean as ImageBean
                viewHolder.iv_tag.setImageResource(mTagImageId)
                // A diffType above 2 picks the alternate background: 3 uses mDiffTypeImageId,
                // while 2 or less uses mContentImageId.
                viewHolder.iv_image.setBackgroundResource(if (imageBean.diffType > 2) mDiffTypeImageId else mContentImageId)
                viewHolder.ll_bg.setBackgroundResource(mBgImageId)
                // Row and column are passed as strings into the draw_row_col format string.
                viewHolder.tv_card_name.text = String.format(Locale.getDefault(), context.getString(R.string.draw_row_col), imageBean.row.toString(), imageBean.col.toString())


                // Every card is drawn locked: the number is hidden, and the lock icon is chosen by
                // the same diffType rule as the background.
                viewHolder.iv_image.scaleType = ImageView.ScaleType.CENTER
                viewHolder.tv_number.visibility = View.GONE
                viewHolder.iv_image.setImageResource(if (imageBean.diffType > 2) R.drawable.ic_lock_3 else R.drawable.ic_lock_2)
                // INVISIBLE keeps the video icon's space in the layout, unlike GONE.
                viewHolder.iv_video.visibility = View.INVISIBLE

            }
        }
    }

    /**
     * Inflates item_card_home_more through the base holder with the adapter's context.
     */
    inner class CardViewHolder(group: ViewGroup): BaseCompatHolder(context, null, R.layout.item_card_home_more) {
        val iv_image by lazy { itemView.findViewById<AppCompatImageView>(R.id.iv_image) }
        val iv_tag by lazy { itemView.findViewById<AppCompatImageView>(R.id.iv_tag) }
        val iv_video by lazy { itemView.findViewById<View>(R.id.iv_video) }
        val ll_bg by lazy { itemView.findViewById<View>(R.id.ll_bg) }
        val tv_card_name by lazy { itemView.findViewById<AppCompatTextView>(R.id.tv_card_name) }
        val tv_number by lazy { itemView.findViewById<AppCompatTextView>(R.id.tv_number) }

        init {
            //适配
            var params = ll_bg.layoutParams as RelativeLayout.LayoutParams
            // The card width is a share of the 360-unit screen width, with height kept at a
            // 140:185 ratio. On a 1080 by 1920 phone, width is 140 * 1080 / 360 = 420 px, height
            // is 420 * 185 / 140 = 555 px, and top margin is 1920 * 13 / 640 = 39 px.
            params.width = ((if (ScreenUtils.isPad()) 90.0f else 140.0f) * ScreenUtils.getScreenWidth() / 360.0f).toInt()
            params.height = (params.width * 185 / 140.0f).toInt()
            params.topMargin = (ScreenUtils.getScreenHeight() * 13.0f / 640.0f).toInt()
            ll_bg.layoutParams = params

            val params1 = tv_card_name.layoutParams as LinearLayout.LayoutParams
            // The label is 10 units narrower than the card on both phone and pad.
            params1.width = ((if (ScreenUtils.isPad()) 80.0f else 130.0f) * ScreenUtils.getScreenWidth() / 360.0f).toInt()
            params1.topMargin = (ScreenUtils.getScreenHeight() * 9.0f / 640.0f).toInt()
            tv_card_name.layoutParams = params1

            // The cast requires iv_image's parent to be a RelativeLayout.
            params = iv_image.layoutParams as RelativeLayout.LayoutParams
            // The image is square; at 1080 px screen width it is 120 * 1080 / 360 = 360 px.
            params.width = ((if (ScreenUtils.isPad()) 70.0f else 120.0f) * ScreenUtils.getScreenWidth() / 360.0f).toInt()
            params.height = params.width
            iv_image.layoutParams = params
            val ll_img = itemView.findViewById<View>(R.id.rl_img)
            val params2 = ll_img.layoutParams as LinearLayout.LayoutParams
            // toInt truncates, so on a 1920 px tall screen, 2.5 * 1920 / 640 = 7.5 gives 7.
            params2.topMargin = (ScreenUtils.getScreenHeight() * 2.5f / 640.0f).toInt()
            ll_img.layoutParams = params2


        }
    }
}

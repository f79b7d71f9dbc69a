/*
 * Shows a list of GameListBean as home-screen cards in a RecyclerView, with one extra footer row
 * after the last bean. Beans are bound either as level cards or as native-ad cards. Level cards
 * compare their level with the last completed level stored in SPConfig for the current list type.
 * From that they show a played preview, the next unlockable level number, or a padlock.
 * setListType picks that list type and the drawable set every bind uses. playUnLockAnimation plays
 * a Lottie unlock, then a fade, then a pop-in of the number, and ends by rebinding the row with
 * notifyItemChanged.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.adapter

import android.annotation.SuppressLint
import android.animation.Animator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.OvershootInterpolator
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.ixtafen.nativead.NativeAd
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.config.Config
import com.zaldelia.ixtafen.draw.puzzle.config.SPConfig
import com.zaldelia.ixtafen.draw.puzzle.model.GameListBean
import com.zaldelia.ixtafen.draw.puzzle.model.ImageBean
import com.zaldelia.ixtafen.draw.puzzle.util.GlideDPUtil
import com.zaldelia.ixtafen.draw.puzzle.util.MusicUtil
import com.zaldelia.lib.ui.adapter.dholder.BaseAdapter
import com.zaldelia.lib.ui.adapter.dholder.BaseCompatHolder
import com.zaldelia.utils.AssertUtil
import com.zaldelia.utils.CacheStrategy
import com.zaldelia.utils.GlideUtil
import com.zaldelia.utils.LottieAnimationUtil
import com.zaldelia.utils.OnParserSubscriber
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.ViewUtil
import com.zaldelia.utils.bitmap.Pixel
import com.zaldelia.utils.imp.AnimationListenerImp
import com.zaldelia.utils.imp.AnimatorImp
import java.util.Locale

class HomeCardAdapter(
    context: Context,
    list: List<GameListBean>,
    listener: OnClickAdapterCardListener<GameListBean>
) : BaseAdapter<GameListBean>(context, list, listener) {

    /**
     * View type ids returned by this adapter; ITEM_TYPE_BOTTOM is only produced for the extra
     * position past the list.
     */
    companion object {
        private const val ITEM_TYPE_DEFAULT = 1
        private const val ITEM_TYPE_BOTTOM = 2
        private const val ITEM_TYPE_AD = 3
    }

    /**
     * Read only when the footer is bound, to choose between the next-unlock tip and the no-more
     * text.
     */
    private var mHasMore = true
    /**
     * Key passed to SPConfig.getGameLastLevel; the default 1 and the drawable defaults below match
     * what setListType(1) assigns.
     */
    private var mLevelType = 1
    private var mTagImageId: Int = R.drawable.ic_tape_1
    private var mBgImageId: Int = R.drawable.home_card_1
    private var mContentImageId: Int = R.drawable.home_bg_1
    private var mBtmImageId: Int = R.drawable.home_card_3
    private var mDiffTypeImageId = R.drawable.home_bg_1_1

    /**
     * The new value shows only when the footer row is next bound, so the caller has to refresh
     * that row for the text to change.
     */
    fun setHasMore(hasMore: Boolean) {
        mHasMore = hasMore
    }

    /**
     * Runs only for a row that is on screen as a MainHolder; otherwise the row is just rebound. If
     * the level is the one right after the last completed level (last 4, level 5), a click
     * listener is attached at once so the card responds before the rebind. Order of effects:
     * Lottie lock animation, 120 ms fade of the Lottie view, 300 ms pop of the number, then
     * notifyItemChanged.
     */
    @Suppress("unused")
    @SuppressLint("SetTextI18n")
    fun playUnLockAnimation(
        recyclerView: RecyclerView,
        bean: GameListBean,
        level: Int,
        isTrouble: Boolean,
        childPosition: Int
    ) {
        val viewHolder = recyclerView.findViewHolderForAdapterPosition(childPosition)
        if (viewHolder is MainHolder) {
            if (SPConfig.getGameLastLevel(mLevelType) + 1 == level) {
                viewHolder.itemView.setOnClickListener {
                    mListener?.onAdapterClickItem(bean, childPosition)
                }
            }
            // The number stays hidden while the lock plays; its text is set now so the later
            // pop-in already shows it.
            viewHolder.tv_number.visibility = View.GONE
            // Pads single digits with a leading zero, e.g. 7 becomes "07" while 12 stays "12".
            viewHolder.tv_number.text =
                if (level < 10) "0$level" else level.toString()
            initJsonComposition(
                if (isTrouble) "anim/lock_difficult.json" else "anim/lock_ordinary.json",
                CacheStrategy.Strong
            ) {
                // A null composition means parsing failed, so the row is rebound to its normal
                // state without any animation.
                if (it != null) {
                    // Drops listeners left from an earlier run on this recycled view, so only this
                    // run's end callback fires.
                    viewHolder.la_anim.removeAllAnimatorListeners()
                    viewHolder.la_anim.setComposition(it)
                    viewHolder.la_anim.addAnimatorListener(object : AnimatorImp() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            (getAlphaAnimation {
                                viewHolder.la_anim.visibility = View.GONE
                                (getOverShotAnimation {
                                    // Rebinding after the pop lets onBindViewHolder apply the
                                    // card's normal state for the new last level.
                                    notifyItemChanged(childPosition)
                                }).also {
                                    viewHolder.tv_number.visibility = View.VISIBLE
                                    MusicUtil.playUnLockNumber()
                                    viewHolder.tv_number.startAnimation(it)
                                }
                            }).also {
                                viewHolder.la_anim.startAnimation(it)
                            }
                        }
                    })
                    // Clears the image so the lock icon does not show underneath the Lottie
                    // animation.
                    viewHolder.iv_image.setImageResource(0)
                    viewHolder.la_anim.visibility = View.VISIBLE
                    MusicUtil.playUnLockImg()
                    viewHolder.la_anim.playAnimation()
                } else {
                    notifyItemChanged(childPosition)
                }
            }

        } else {
            notifyItemChanged(childPosition)
        }

    }

    /**
     * Builds a 120 ms fade from fully opaque to fully transparent and calls end once it finishes.
     */
    private fun getAlphaAnimation(end: () -> Unit): Animation {
        return AlphaAnimation(1.0F, 0.0F).apply {
            duration = 120
            setAnimationListener(object : AnimationListenerImp {
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    end()
                }
            })
        }

    }

    /**
     * Scales from 0 to full size around the view's centre over 300 ms; the overshoot tension of 3
     * pushes it past full size before it settles, then end is called.
     */
    private fun getOverShotAnimation(end: () -> Unit): Animation {
        return ScaleAnimation(0F, 1F, 0F, 1F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F).apply {
            duration = 300
            interpolator = OvershootInterpolator(3.toFloat())
            setAnimationListener(object : AnimationListenerImp {
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    end()
                }
            })
        }

    }

    /**
     * Parses the asset at jsonPath through LottieAnimationUtil and looks up the result map by that
     * same path; getValue throws if the map lacks the key. On success loadEnd is skipped when the
     * activity is destroyed, so no rebind follows. On failure it gets null.
     */
    private fun initJsonComposition(
        jsonPath: String, cacheStrategy: CacheStrategy,
        loadEnd: (composition : LottieComposition?) -> Unit
    ) {
        LottieAnimationUtil.parserJsonAnim(
            context,
            cacheStrategy,
            object : OnParserSubscriber<Map<String, LottieComposition>>() {
                override fun onParserSuccess(any: Map<String, LottieComposition>) {
                    if (!AssertUtil.activityDestroy(context)) {
                        loadEnd(any.getValue(jsonPath))
                    }
                }

                override fun onParserFail(e: Throwable?) {
                    loadEnd(null)
                }
            },
            jsonPath
        )
    }

    /**
     * One row more than the list holds, for the footer; an empty list still shows the footer
     * alone.
     */
    override fun getItemCount(): Int {
        return getListCount() + 1
    }

    /**
     * With 10 beans, positions 0 to 9 take their type from the base adapter and position 10 is the
     * footer.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position < getListCount()) super.getItemViewType(position)
        else ITEM_TYPE_BOTTOM
    }

    /**
     * Returns null when the row is off screen or is the footer or an ad card.
     */
    fun getViewHolder(recyclerView: RecyclerView, childPosition: Int): MainHolder? {
        val viewHolder =
            recyclerView.findViewHolderForAdapterPosition(childPosition)
        if (viewHolder is MainHolder) {
            return viewHolder
        }
        return null
    }

    /**
     * Binds the footer with the current list type's background; it is made non-clickable and its
     * text follows mHasMore.
     */
    override fun onBindUnKnowViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindUnKnowViewHolder(holder, position)
        holder.itemView.visibility = View.VISIBLE
        if (holder is BottomHolder) {
            holder.rlRoot.setBackgroundResource(mBtmImageId)

            holder.itemView.setOnClickListener(null)
            holder.tvTip.text = context.getString(
                if (mHasMore) R.string.draw_lock_next_tip
                else R.string.draw_list_no_more
            )
        }
    }

    /**
     * The last completed level is read from SPConfig on every bind, so a stored progress change
     * shows on the next rebind.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, obj: GameListBean, position: Int) {
        val lastLevel = SPConfig.getGameLastLevel(mLevelType)
        viewHolder.itemView.visibility = View.VISIBLE
        if (viewHolder is MainHolder) {
            // A recycled holder may still be running an unlock sequence from another item.
            // Removing the listeners before clearing and cancelling stops its end callbacks from
            // showing the number or rebinding a row on this item.
            viewHolder.la_anim.animation?.setAnimationListener(null)
            viewHolder.tv_number.animation?.setAnimationListener(null)
            viewHolder.la_anim.removeAllAnimatorListeners()
            viewHolder.la_anim.clearAnimation()
            viewHolder.tv_number.clearAnimation()
            viewHolder.la_anim.cancelAnimation()
            viewHolder.la_anim.visibility = View.GONE

            // Expects a default-type row to carry an ImageBean; any other payload makes this cast
            // throw.
            val imgBean = obj.bean as ImageBean
            if(Config.SHOW_LIST_NUMBER) {
                viewHolder.tv_admin_num.visibility = View.VISIBLE
                viewHolder.tv_admin_num.text = imgBean.level.toString()
            }
            viewHolder.iv_tag.setImageResource(mTagImageId)
            // A diffType above 2, e.g. 3, takes the alternate background for this list type.
            viewHolder.iv_image.setBackgroundResource(
                if (imgBean.diffType > 2)
                    mDiffTypeImageId else mContentImageId
            )
            viewHolder.ll_bg.setBackgroundResource(mBgImageId)

            // Played levels show their preview, stretched to the image bounds, with the name as
            // title and a click that opens the item.
            if (imgBean.isPlay) {
                viewHolder.tv_number.visibility = View.GONE
                viewHolder.iv_image.scaleType = ImageView.ScaleType.FIT_XY
                GlideDPUtil.load(
                    context, imgBean.previewPath, viewHolder.iv_image
                )

                viewHolder.tv_card_name.text = imgBean.svgName

                viewHolder.iv_video.visibility = View.INVISIBLE
                viewHolder.itemView.setOnClickListener {
                    mListener?.onAdapterClickItem(obj, position)
                }
            } else {
                //清理未进入游戏的
                viewHolder.iv_image.setImageBitmap(null)

                // Unplayed levels show the row and column counts through the draw_row_col format
                // instead of a name.
                viewHolder.tv_card_name.text = String.format(
                    Locale.getDefault(), context.getString(R.string.draw_row_col),
                    imgBean.row.toString(), imgBean.col.toString()
                )

                // Only the level right after the last completed one is unlockable, e.g. last 4
                // makes level 5 show its number and open on click.
                if (lastLevel + 1 == imgBean.level) {
                    //可以解锁的
                    viewHolder.tv_number.visibility = View.VISIBLE
                    viewHolder.iv_image.setImageResource(0)
                    viewHolder.tv_number.text = if (imgBean.level < 10) "0${imgBean.level}" else imgBean.level.toString()
                    viewHolder.itemView.setOnClickListener {
                        mListener?.onAdapterClickItem(obj, position)
                    }
                } else {
                    // Locked cards open directly in admin mode. Otherwise a click loads the
                    // ic_lock_3 bitmap and passes a computed point to onUnLockTip, and nothing is
                    // passed if the bitmap comes back null.
                    viewHolder.itemView.setOnClickListener {
                        if (Config.APP_ADMIN) {
                            mListener?.onAdapterClickItem(obj, position)
                        } else if (mListener != null) {
                            Pixel.with(context).url(R.drawable.ic_lock_3)
                                .loadResult { _, bitmap ->
                                    bitmap?.run {
                                        // ps[0] is pos[0] plus half of pos[2]. ps[1] is pos[1]
                                        // plus half of pos[3], minus half the bitmap height. For
                                        // example, pos [100, 400, 240, 240] with a bitmap height
                                        // of 60 gives [220, 490].
                                        val ps = IntArray(2)
                                        val pos = ViewUtil.getViewInfo(viewHolder.iv_image)
                                        ps[0] =
                                            pos[0] + pos[2] / 2
                                        ps[1] =
                                            pos[1] + pos[3] / 2 - bitmap.height / 2
                                        @Suppress("UNCHECKED_CAST")
                                        (mListener as OnClickAdapterCardListener<GameListBean>).onUnLockTip(ps)
                                    }
                                }.load()
                        }
                    }
                    // Locked style: the padlock is drawn unscaled in the centre, ic_lock_3 for
                    // diffType above 2 and ic_lock_2 otherwise.
                    viewHolder.iv_image.scaleType = ImageView.ScaleType.CENTER
                    viewHolder.tv_number.visibility = View.GONE
                    viewHolder.iv_image.setImageResource(
                        if (imgBean.diffType > 2)
                            R.drawable.ic_lock_3
                        else R.drawable.ic_lock_2
                    )
                }
                viewHolder.iv_video.visibility = View.INVISIBLE
            }
        } else if (viewHolder is NativeAdHolder) {
            // Ad cards use the same list-type drawables as level cards, so they match the
            // surrounding cards.
            viewHolder.iv_tag.setImageResource(mTagImageId)
            viewHolder.iv_image.setBackgroundResource(mContentImageId)
            viewHolder.ll_bg.setBackgroundResource(mBgImageId)
            // Expects an ad row to carry a NativeAd; its title and image URL fill the card, and a
            // click goes through the same listener as a level.
            val nativeAd = obj.bean as NativeAd
            viewHolder.tv_card_name.text =
                nativeAd.title
            GlideUtil.load(context, nativeAd.imageUrl, viewHolder.iv_image)
            viewHolder.itemView.setOnClickListener {
                mListener?.onAdapterClickItem(obj, position)
            }
        }
    }

    /**
     * Any type other than 1, e.g. 0 or 2, is treated as an ad.
     */
    override fun getItemBeanType(bean: GameListBean, position: Int): Int {
        return if (bean.type != 1) ITEM_TYPE_AD
        else ITEM_TYPE_DEFAULT
    }

    /**
     * The else branch covers ITEM_TYPE_BOTTOM and any unknown view type, which both get a footer
     * holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when(viewType) {
            ITEM_TYPE_DEFAULT -> {
                return MainHolder(parent)
            }
            ITEM_TYPE_AD -> {
                return NativeAdHolder(parent)
            }
            else -> {
                return BottomHolder(parent)
            }
        }
    }

    /**
     * Sets the SPConfig key and the drawable set for later binds, but bound rows are not refreshed
     * here. Values other than 1, 2 and 4 change only the key and keep the previous drawables.
     */
    fun setListType(listType: Int) {
        mLevelType = listType
        when (listType) {
            1 -> {
                mTagImageId = R.drawable.ic_tape_1
                mBgImageId = R.drawable.home_card_1
                mContentImageId = R.drawable.home_bg_1
                mBtmImageId = R.drawable.home_card_3
                mDiffTypeImageId = R.drawable.home_bg_1_1
            }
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
        }
    }

    @SuppressLint("SetTextI18n")
    fun notifyWordScoreState(recyclerView: RecyclerView, index: Int, bean: ImageBean) {
    }

    /**
     * Level card holder: views are looked up lazily from item_card_home, and init sizes them
     * against a 360 by 640 design scaled to the screen, with smaller widths on pads.
     */
    inner class MainHolder(viewGroup: ViewGroup) : BaseCompatHolder(
        context, null, R.layout.item_card_home
    ) {
        val tv_card_name: AppCompatTextView by lazy {
            itemView.findViewById<AppCompatTextView>(R.id.tv_card_name)
        }
        val iv_image: AppCompatImageView by lazy {
            itemView.findViewById<AppCompatImageView>(R.id.iv_image)
        }
        val iv_tag: AppCompatImageView by lazy {
            itemView.findViewById<AppCompatImageView>(R.id.iv_tag)
        }
        val tv_number: AppCompatTextView by lazy {
            itemView.findViewById<AppCompatTextView>(R.id.tv_number)
        }
        val iv_video: View by lazy {
            itemView.findViewById<View>(R.id.iv_video)
        }
        val ll_bg: View by lazy {
            itemView.findViewById<View>(R.id.ll_bg)
        }
        val la_anim: LottieAnimationView by lazy {
            itemView.findViewById<LottieAnimationView>(R.id.la_anim)
        }
        val tv_admin_num: AppCompatTextView by lazy {
            itemView.findViewById<AppCompatTextView>(R.id.tv_admin_num)
        }

        init {
            //适配背景和图片尺寸
            ll_bg.layoutParams = (ll_bg.layoutParams as RelativeLayout.LayoutParams).also { params ->
                params.width =
                    ((if (ScreenUtils.isPad()) 90f else 140f) * ScreenUtils.getScreenWidth() / 360f).toInt()
                // Card height keeps a 185:140 ratio to its width; a 1080 px wide phone gives width
                // 140 × 1080 / 360 = 420 and height 555.
                params.height = (params.width * 185 / 140f).toInt()
                params.topMargin =
                    (13f * ScreenUtils.getScreenHeight() / 640f).toInt()
            }

            tv_card_name.layoutParams = (tv_card_name.layoutParams as LinearLayout.LayoutParams).also { params ->
                params.width =
                    ((if (ScreenUtils.isPad()) 80f else 130f) * ScreenUtils.getScreenWidth() / 360f).toInt()
                params.topMargin =
                    (9f * ScreenUtils.getScreenHeight() / 640f).toInt()
            }

            (iv_image.layoutParams as RelativeLayout.LayoutParams).also { params ->
                params.width =
                    ((if (ScreenUtils.isPad()) 70f else 120f) * ScreenUtils.getScreenWidth() / 360f).toInt()
                // The image is square, e.g. 120 × 1080 / 360 = 360 px on a 1080 px wide phone.
                params.height = params.width

            }.also { iv_image.layoutParams = it }

            (la_anim.layoutParams as RelativeLayout.LayoutParams).also { params ->
                params.width =
                    ((if (ScreenUtils.isPad()) 70f else 120f) * 0.7f* ScreenUtils.getScreenWidth() / 360f).toInt()
                // The Lottie view is 70% of the image size, e.g. 252 px against a 360 px image, so
                // it sits inside the image area.
                params.height = params.width

            }.also { la_anim.layoutParams = it }

            // The image container's top margin scales with screen height, e.g. 2.5 × 1920 / 640 =
            // 7.5, truncated to 7 px.
            itemView.findViewById<View>(R.id.rl_img).also {
                (it.layoutParams as LinearLayout.LayoutParams).apply {
                    topMargin =
                        (2.5f * ScreenUtils.getScreenHeight() / 640f).toInt()
                }.also {params ->
                    it.layoutParams = params
                }
            }
        }
    }

    /**
     * Footer holder built from item_home_card_btm; it exposes only its root, for the background,
     * and the tip text.
     */
    private inner class BottomHolder(viewGroup: ViewGroup) : BaseCompatHolder(
        context, null, R.layout.item_home_card_btm
    ) {
        val rlRoot: View by lazy {
            itemView.findViewById<View>(R.id.rl_root)
        }
        val tvTip: AppCompatTextView by lazy {
            itemView.findViewById<AppCompatTextView>(R.id.tv_tip)
        }
    }

    /**
     * Ad card holder built from item_card_home_ad. It applies the same size rules as MainHolder
     * but has no Lottie view or number, so ads never take part in unlock animations.
     */
    private inner class NativeAdHolder(viewGroup: ViewGroup) : BaseCompatHolder(
        context, null, R.layout.item_card_home_ad
    ) {
        val tv_card_name: AppCompatTextView by lazy {
            itemView.findViewById<AppCompatTextView>(R.id.tv_card_name)
        }
        val iv_image: AppCompatImageView by lazy {
            itemView.findViewById<AppCompatImageView>(R.id.iv_image)
        }
        val ll_bg: View by lazy {
            itemView.findViewById<View>(R.id.ll_bg)
        }
        val iv_tag: AppCompatImageView by lazy {
            itemView.findViewById<AppCompatImageView>(R.id.iv_tag)
        }

        init {
            //适配背景和图片尺寸
            ll_bg.layoutParams = (ll_bg.layoutParams as RelativeLayout.LayoutParams).also { params ->
                params.width =
                    ((if (ScreenUtils.isPad()) 90f else 140f) * ScreenUtils.getScreenWidth() / 360f).toInt()
                // Same 185:140 height ratio as the level card, so ad cards line up with level
                // cards in the list.
                params.height = (params.width * 185 / 140f).toInt()
                params.topMargin =
                    (13f * ScreenUtils.getScreenHeight() / 640f).toInt()
            }

            tv_card_name.layoutParams = (tv_card_name.layoutParams as LinearLayout.LayoutParams).also { params ->
                params.width =
                    ((if (ScreenUtils.isPad()) 80f else 130f) * ScreenUtils.getScreenWidth() / 360f).toInt()
                params.topMargin =
                    (9f * ScreenUtils.getScreenHeight() / 640f).toInt()
            }

            iv_image.layoutParams = (iv_image.layoutParams as RelativeLayout.LayoutParams).also {params ->
                params.width =
                    ((if (ScreenUtils.isPad()) 70f else 120f) * ScreenUtils.getScreenWidth() / 360f).toInt()
                params.height = params.width
            }

            itemView.findViewById<View>(R.id.rl_img).also {
                (it.layoutParams as LinearLayout.LayoutParams).apply {
                    topMargin =
                        (2.5f * ScreenUtils.getScreenHeight() / 640f).toInt()
                }.also {params ->
                    it.layoutParams = params
                }
            }
        }
    }
}

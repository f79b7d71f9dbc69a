/*
 * Shows a finished puzzle card as an overlay on top of the host ViewGroup and animates it between
 * a card in a home-list view holder and a full-size completion layout. The layout is inflated
 * once, attached by show and detached by dismiss, and mIsAdd records whether it is attached. The
 * public calls first fill the content (setContentInfo), then show sizes the layout through
 * fixView. After that, a gradient fade plays behind the card while a ValueAnimator resizes the
 * card background and view animations move the title, image, tape and score to or from the
 * matching holder views. The holder is looked up through OnGetViewHolder with the bean's key, so
 * mImageBoolean and mOnGetViewHolder must be set before showContentAnimation runs.
 */
package com.zaldelia.ixtafen.draw.puzzle.presenter

import android.animation.Animator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.model.ImageBean
import com.zaldelia.ixtafen.draw.puzzle.ui.adapter.HomeCardAdapter
import com.zaldelia.ixtafen.draw.puzzle.util.AppAdapterUtil
import com.zaldelia.ixtafen.draw.puzzle.util.GlideDPUtil
import com.zaldelia.ixtafen.draw.puzzle.util.MainUtil
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.ViewAnimationUtils
import com.zaldelia.utils.ViewUtil
import com.zaldelia.utils.imp.AnimationListenerImp
import com.zaldelia.utils.imp.AnimatorImp

/**
 * Keeps one overlay view for its whole life and keeps no holder views between calls; the holder is
 * looked up again each time the content animation starts.
 */
class AnimationLinkUpControl (
    private val context: Context,
    private val viewGroup: ViewGroup
){
    /**
     * Inflated without attaching, so the overlay enters the host only through show(), with
     * MATCH_PARENT params; the same instance is reused for every show and dismiss.
     */
    private val mLayoutView: View = LayoutInflater.from(context).inflate(R.layout.view_line_up_animation, viewGroup, false)
    private var mOnGetViewHolder : OnGetViewHolder? = null
    /**
     * True from the moment show() adds the overlay until dismiss() removes it; it stops the view
     * from being added to viewGroup twice.
     */
    private var mIsAdd : Boolean = false
    /**
     * Assigned by changeReplayAnimation and showCompleteView; showContentAnimation reads its key,
     * so using it before either call throws UninitializedPropertyAccessException.
     */
    private lateinit var mImageBoolean : ImageBean

    init {
        // An empty listener still makes the overlay clickable, so taps are consumed here and never
        // reach the views underneath.
        mLayoutView.setOnClickListener {

        }
    }

    /**
     * 修正View大小
     */
    private fun fixView(end: () -> Unit){
        // Sizes scale from a 360x640 design base: widths use design*screenWidth/360 and vertical
        // margins use design*screenHeight/640, and on a pad widths shrink to 75%. Example: a
        // 1080-wide phone gives 280*1080/360 = 840px, and a 1536-wide pad gives 280*1536*0.75/360
        // = 896px.
        val viewBg = mLayoutView.findViewById<View>(R.id.view_bg_anim)
        val rlContent = mLayoutView.findViewById<View>(R.id.rl_content)
        // Content stays hidden while it is resized; callers make it visible when they want it
        // shown (showContentAnimation or showCompleteView).
        rlContent.visibility = View.INVISIBLE
        // Example: on a phone 1920px tall the top margin is 35*1920/640 = 105px.
        AppAdapterUtil.adapterTopMargin(rlContent, (if (ScreenUtils.isPad()) 48f else 35f) * ScreenUtils.getScreenHeight() / 640)
        val ivImage = mLayoutView.findViewById<View>(R.id.ll_img)
        val params = ivImage.layoutParams as RelativeLayout.LayoutParams
        params.width = (280f * ScreenUtils.getScreenWidth() * (if (ScreenUtils.isPad()) .75f else 1f) / 360).toInt()
        params.topMargin = (24f * ScreenUtils.getScreenHeight() / 640).toInt()
        ivImage.layoutParams = params

        val tvCardName = mLayoutView.findViewById<View>(R.id.tv_card_name)
        val tvCardNameParams = tvCardName.layoutParams as LinearLayout.LayoutParams
        tvCardNameParams.width = (280f * ScreenUtils.getScreenWidth() * (if (ScreenUtils.isPad()) .75f else 1f) / 360).toInt()
        // Adds the background's top padding so the name sits inside the padded card area rather
        // than on its edge.
        tvCardNameParams.topMargin = (25f * ScreenUtils.getScreenHeight() / 640).toInt()+viewBg.paddingTop
        tvCardName.layoutParams = tvCardNameParams

        val llScore = mLayoutView.findViewById<View>(R.id.ll_score)
        val llScoreParams = llScore.layoutParams as LinearLayout.LayoutParams
        llScoreParams.width = (240f * ScreenUtils.getScreenWidth() * (if (ScreenUtils.isPad()) .75f else 1f) / 360).toInt()
        llScore.layoutParams = llScoreParams

        val ivImageResult = mLayoutView.findViewById<View>(R.id.iv_image)
        val ivImageResultParams = ivImageResult.layoutParams as LinearLayout.LayoutParams
        ivImageResultParams.width = (240f * ScreenUtils.getScreenWidth() * (if (ScreenUtils.isPad()) .75f else 1f) / 360).toInt()
        // The result image is square, with height equal to the computed width.
        ivImageResultParams.height = ivImageResultParams.width
        ivImageResultParams.topMargin = (7f * ScreenUtils.getScreenHeight() / 640).toInt()
        ivImageResult.layoutParams = ivImageResultParams

        // Clears any offset left by an earlier background scale animation, because
        // showContentAnimation moves viewBg through translation.
        viewBg.translationX = 0f
        viewBg.translationY = 0f
        var p = viewBg.layoutParams as RelativeLayout.LayoutParams
        p.width = (280f * ScreenUtils.getScreenWidth() * (if (ScreenUtils.isPad()) .75f else 1f) / 360).toInt()
        // The background height follows the measured height of ll_img plus the bottom padding; it
        // can only be set once ll_img has been measured.
        if (ivImage.height > 0){
            p.height= ivImage.height + viewBg.paddingBottom
        }
        p.topMargin = (24f * ScreenUtils.getScreenHeight() / 640).toInt()
        viewBg.layoutParams = p

        // Callers need end to run only after sizes are final, because showContentAnimation reads
        // view bounds; if ll_img has not been measured yet, the height and end are deferred to a
        // later main-thread turn through post.
        if (ivImage.height > 0){
            end.invoke()
        }else{
//        尚未测量完成时，等布局完成后再设置背景高度
            ivImage.post {
                p = viewBg.layoutParams as RelativeLayout.LayoutParams
                p.height= ivImage.height + viewBg.paddingBottom
                viewBg.layoutParams = p
                end.invoke()
            }
        }
    }
    /**
     * 通过渐变色动画填充背景
     */
    private fun showAlphaEnterAnimation(isShow : Boolean, paperItem : Int, isTrouble : Boolean,
                                        duration : Long, animationEnd: () -> Unit) {
        // view_anim gets a gradient drawable built for the full screen height before it fades.
        val viewMain = mLayoutView.findViewById<View>(R.id.view_anim)
        val value = ScreenUtils.getScreenHeight()
        // Maps paperItem to a color type: 0→1, 1→2, 2→4, and anything else→1. setContentInfo uses
        // the same mapping, so the gradient and the card artwork match.
        val types = when (paperItem) {
            0 -> 1
            1 -> 2
            2 -> 4
            else -> 1
        }
        val mainColors = MainUtil.getMainColors(types, isTrouble)
        MainUtil.setMainBgDrawable(viewMain, value, mainColors)

//        渐变色出现动画
        val alphaAnimation = AlphaAnimation(
            if (isShow) 0f else 1f,
            if (isShow) 1f else 0f
        )
        alphaAnimation.duration = duration
        // fillAfter keeps the final alpha, so after a fade-out (isShow false) the gradient stays
        // invisible instead of snapping back.
        alphaAnimation.fillAfter = true
        alphaAnimation.setAnimationListener(object : AnimationListenerImp {
            override fun onAnimationEnd(animation: Animation?) {
                super.onAnimationEnd(animation)
                // Runs only when the fade finishes; showNewGameAnimation reports completion
                // through this path.
                animationEnd.invoke()
            }
        })
//      动画开始执行
        viewMain.startAnimation(alphaAnimation)
    }

    /**
     * 显示内容动画
     */
    private fun showContentAnimation(duration: Long, isShow: Boolean, end: () -> Unit){
        // If no holder is found for the key, the whole content animation is skipped and end is
        // invoked at once (see the else branch), leaving the content at whatever visibility the
        // caller set.
        val viewHolder = mOnGetViewHolder?.getViewHolder(mImageBoolean.key)
        if (viewHolder != null){
            val interpolator = DecelerateInterpolator()
            val viewBg = mLayoutView.findViewById<View>(R.id.view_bg_anim)
            viewBg.translationX = 0f
            viewBg.translationY = 0f
//        VIEW坐标
            val location = getCardViewInfo()
//            卡片动画
            val bgScaleAnimation = getBgScaleAnimation(viewHolder, isShow){ x, y, dx, dy ->
                val params = viewBg.layoutParams
                // x and y are scale ratios of the full card size. Example: full width 840 and x =
                // 0.5 give a width of 420.
                params.width = (location[2] * x).toInt()
                params.height = (location[3] * y).toInt()
                // Resizing grows from the top-left, so this offset keeps the smaller background
                // centred in the original box. Example: (840/2) - (420/2) = 210; the animated dx
                // then shifts it toward the holder card's centre.
                val moveDx = location[2]/2 - params.width/2
                val moveDy = location[3]/2 - params.height/2

                viewBg.translationX = moveDx + dx
                viewBg.translationY = moveDy + dy
                viewBg.layoutParams = params
            }
//            控制动画开始与结束
            bgScaleAnimation.addListener(object : AnimatorImp() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // The holder's own card is hidden while the overlay copy moves and comes back
                    // once the animation ends, so the same card never appears twice.
                    setItemViewVisible(viewHolder, true)
                    end.invoke()
                }

                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    setItemViewVisible(viewHolder, false)
                }
            })
            bgScaleAnimation.duration = duration
            bgScaleAnimation.interpolator = interpolator
//            标题动画
            val titleAnimation = getTitleAnimation(viewHolder, isShow)
            titleAnimation.duration = duration
            titleAnimation.interpolator = interpolator
            // fillAfter keeps each view at its end position or scale after the animation, instead
            // of snapping back to its layout position.
            titleAnimation.fillAfter = true
//            图片动画
            val imageAnimation = getImageAnimation(viewHolder, isShow)
            imageAnimation.duration = duration
            imageAnimation.interpolator = interpolator
            imageAnimation.fillAfter = true
//            标签动画
            val tagImageAnimation = getTagImageAnimation(viewHolder, isShow)
            tagImageAnimation.duration = duration
            tagImageAnimation.interpolator = interpolator
            tagImageAnimation.fillAfter = true

            val scoreAnimation = getScoreAnimation(viewHolder, isShow)
            scoreAnimation.duration = duration
            scoreAnimation.interpolator = interpolator
            scoreAnimation.fillAfter = true

            val content = mLayoutView.findViewById<View>(R.id.rl_content)

//      展示内容区域
            content.visibility = View.VISIBLE
            mLayoutView.findViewById<View>(R.id.tv_card_name).startAnimation(titleAnimation)
            mLayoutView.findViewById<View>(R.id.iv_image).startAnimation(imageAnimation)
            mLayoutView.findViewById<View>(R.id.iv_tape).startAnimation(tagImageAnimation)
            mLayoutView.findViewById<View>(R.id.ll_score).startAnimation(scoreAnimation)

            // Every animation shares the same duration and interpolator, so starting the
            // background last keeps them all in step; its listener is what reports completion.
            bgScaleAnimation.start()
        }else{
            end.invoke()
        }
    }

    /**
     * 获取cardView矩阵信息
     */
    private fun getCardViewInfo(): IntArray {
        // Reads the bounds of the background after fixView and the translation reset, so these are
        // the resting full-size bounds.
        val viewMain = mLayoutView.findViewById<View>(R.id.view_bg_anim)
        return ViewUtil.getViewInfo(viewMain)
    }

    /**
     * 从首页到完成页的背景动画
     */
    private fun getBgScaleAnimation(
        viewHolder: HomeCardAdapter.MainHolder,
        isShow: Boolean, onUp : (x: Float, y: Float, dx : Float, dy : Float) -> Unit): ValueAnimator {
//        整个背景的动画
        val locationEnd = getCardViewInfo()
        // Bounds of the holder's ll_bg card, which the background grows from (show) or shrinks to
        // (hide).
        val locationItem = getItemViewInfo(viewHolder)
        // Despite its variable name, this holder animates the width ratio "x": from item/end to 1
        // when showing, the reverse when hiding. Example: item width 420 and end 840 give 0.5→1.
        val alphaValuesHolder = PropertyValuesHolder.ofFloat("x",
            if (isShow) 1f * locationItem[2] / locationEnd[2] else 1f,
            if (isShow) 1f else 1f * locationItem[2] / locationEnd[2]
        )
        val scaleValuesHolder = PropertyValuesHolder.ofFloat("y",
            if (isShow) 1f * locationItem[3] / locationEnd[3] else 1f,
            if (isShow) 1f else 1f * locationItem[3] / locationEnd[3]
        )
        // Centre-to-centre offset from the full card to the holder card. Example: item centre 300
        // and end centre 540 give -240, so when showing the background starts 240px left and
        // slides to 0.
        val moveX = (locationItem[0] + locationItem[2] / 2f) - (locationEnd[0] + locationEnd[2] / 2f)
        val moveY = (locationItem[1] + locationItem[3] / 2f) - (locationEnd[1] + locationEnd[3] / 2f)
        val dxValuesHolder = PropertyValuesHolder.ofFloat("dx",
            if (isShow) moveX else 0f,
            if (isShow) 0f else moveX
        )
        val dyValuesHolder = PropertyValuesHolder.ofFloat("dy",
            if (isShow) moveY else 0f,
            if (isShow) 0f else moveY
        )
        val old =
            ValueAnimator.ofPropertyValuesHolder(alphaValuesHolder, scaleValuesHolder, dxValuesHolder, dyValuesHolder)
        // The names read back here must match the PropertyValuesHolder names above, or
        // getAnimatedValue returns null and the cast fails.
        old.addUpdateListener {
            val x = it.getAnimatedValue("x") as Float
            val y = it.getAnimatedValue("y") as Float
            val dx = it.getAnimatedValue("dx") as Float
            val dy = it.getAnimatedValue("dy") as Float
            onUp(x, y, dx, dy)
        }
        return old
    }

    /**
     * viewHolder内容动画
     */
    private fun getTagImageAnimation(viewHolder: HomeCardAdapter.MainHolder, isShow: Boolean): Animation {
//        标签图片
        val ivTape = mLayoutView.findViewById<View>(R.id.iv_tape)
        val locationItem = getTagViewInfo(viewHolder)
        // Hands the holder's iv_tag bounds and the overlay tape view to ViewAnimationUtils to
        // build the tape's move animation.
        return ViewAnimationUtils.getViewMoveAnimation(isShow, locationItem, ivTape, ivTape)
    }

    private fun getItemViewInfo(viewHolder: HomeCardAdapter.MainHolder): IntArray {
        // Bounds of the holder's card background, used as the small end of the background morph.
        return ViewUtil.getViewInfo(viewHolder.ll_bg)
    }
    /**
     * 图片动画
     */
    private fun getImageAnimation(viewHolder: HomeCardAdapter.MainHolder, isShow: Boolean) : Animation {
        val imageView = mLayoutView.findViewById<View>(R.id.iv_image)
        val locationItem = getImageViewInfo(viewHolder)
        return ViewAnimationUtils.getViewMoveAnimation(isShow, locationItem, imageView, imageView)
    }
    /**
     * 标题文字动画
     */
    private fun getTitleAnimation(viewHolder: HomeCardAdapter.MainHolder,
                                        isShow: Boolean): Animation {
//        前面的title动画
        val tvTitleAnim = AnimationSet(true)
        val tvTitle = mLayoutView.findViewById<View>(R.id.tv_card_name)
        val locationTitleEnd = ViewUtil.getViewInfo(tvTitle)
        val locationTitleItem = getTitleViewInfo(viewHolder)
        val endWidth1 = 1f * locationTitleEnd[2]
        val endHeight1 = 1f * locationTitleEnd[3]
        val startWidth1 = 1f * locationTitleItem[2]
        val startHeight1 = 1f * locationTitleItem[3]
        val endLocationX1 = 1f * locationTitleEnd[0] + endWidth1/2
        val endLocationY1 = 1f * locationTitleEnd[1] + endHeight1/2
        val startLocationX1 = 1f * locationTitleItem[0] + startWidth1/2
        val startLocationY1 = 1f * locationTitleItem[1] + startHeight1/2

        // The larger of the two ratios is used for both axes, so the title keeps its aspect ratio.
        // Example: start 200x40 and end 400x60 give 0.5 and 0.667, and 0.667 is used.
        val scaleX1 = startWidth1/ endWidth1
        val scaleY1 = startHeight1/ endHeight1
        // TranslateAnimation takes absolute pixels here, so the offset is the distance between the
        // title centres, and the scale pivots on the title centre.
        val fromXDelta = startLocationX1 - endLocationX1
        val fromYDelta = startLocationY1 - endLocationY1
        if (isShow) {
            val s = ScaleAnimation(
                if (scaleX1 > scaleY1) scaleX1 else scaleY1, 1f,
                if (scaleX1 > scaleY1) scaleX1 else scaleY1, 1f,
                Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f
            )
            val t = TranslateAnimation(
                fromXDelta,
                0f,
                fromYDelta,
                0f
            )
            tvTitleAnim.addAnimation(s)
            tvTitleAnim.addAnimation(t)
        } else {
            val s = ScaleAnimation(
                1f, if (scaleX1 > scaleY1) scaleX1 else scaleY1,
                1f, if (scaleX1 > scaleY1) scaleX1 else scaleY1,
                Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f
            )
            val t = TranslateAnimation(
                0f,
                fromXDelta,
                0f,
                fromYDelta
            )
            tvTitleAnim.addAnimation(s)
            tvTitleAnim.addAnimation(t)
        }
        return tvTitleAnim
    }
    /**
     * 计分显示动画
     */
    private fun getScoreAnimation(viewHolder: HomeCardAdapter.MainHolder, isShow: Boolean): Animation {
        val scoreAnim = AnimationSet(true)
        val viewScore = mLayoutView.findViewById<View>(R.id.ll_score)
//        end
        val locationScoreEnd = ViewUtil.getViewInfo(viewScore)
//        start 视频view位置
        val locationScoreItem = getVideoViewInfo(viewHolder)
        val endWidth = 1f * locationScoreItem[2]
        val endHeight = 1f * locationScoreItem[3]
        val startWith = 1f * locationScoreEnd[2]
        val startHeight = 1f * locationScoreEnd[3]

        val endLocationX = 1f * locationScoreItem[0] + endWidth/2
        val endLocationY = 1f * locationScoreItem[1] + endHeight/2
        val startLocationX = 1f * locationScoreEnd[0] + startWith/2
        val startLocationY = 1f * locationScoreEnd[1] + startHeight/2

        val scaleX = endWidth/startWith
        val scaleY = endHeight/startHeight
        // Uses the larger ratio on both axes, like the title, so the score row scales evenly.
        val scale = if (scaleX > scaleY) scaleX else scaleY
        val fromXDelta = endLocationX - startLocationX
        val fromYDelta = endLocationY - startLocationY
        if (isShow) {
//                        进入
            val alphaAnim = AlphaAnimation(0f, 1f)
            val s = ScaleAnimation(
                scale, 1f,
                scale, 1f,
                Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f
            )
            val t = TranslateAnimation(
                fromXDelta,
                0f,
                fromYDelta,
                0f
            )
            scoreAnim.addAnimation(s)
            scoreAnim.addAnimation(t)
            scoreAnim.addAnimation(alphaAnim)
        } else {
//                        退出
            val alphaAnim = AlphaAnimation(1f, 0f)
            val s = ScaleAnimation(
                1f, scale,
                1f, scale,
                Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f
            )
            val t = TranslateAnimation(
                0f,
                fromXDelta,
                0f,
                fromYDelta
            )
            scoreAnim.addAnimation(s)
            scoreAnim.addAnimation(t)
            scoreAnim.addAnimation(alphaAnim)
        }
        return scoreAnim
    }

    private fun getVideoViewInfo(viewHolder: HomeCardAdapter.MainHolder): IntArray {
        // Bounds of the holder's iv_video, which the score row moves from or to.
        return ViewUtil.getViewInfo(viewHolder.iv_video)
    }
    //获取viewHolder标签位置
    private fun getTagViewInfo(viewHolder: HomeCardAdapter.MainHolder): IntArray {
        return ViewUtil.getViewInfo(viewHolder.iv_tag)
    }
    //获取viewHolder标题位置
    private fun getTitleViewInfo(viewHolder: HomeCardAdapter.MainHolder): IntArray {
        return ViewUtil.getViewInfo(viewHolder.tv_card_name)
    }
    //获取viewHolder图片位置
    private fun getImageViewInfo(viewHolder: HomeCardAdapter.MainHolder): IntArray {
        return ViewUtil.getViewInfo(viewHolder.iv_image)
    }

    /**
     * 设置ViewHolder卡片是否显示
     */
    private fun setItemViewVisible(viewHolder: HomeCardAdapter.MainHolder, isShow: Boolean){
        // INVISIBLE rather than GONE keeps the item's space in the list, so other cards do not
        // shift during the animation.
        viewHolder.itemView.visibility = if (isShow) View.VISIBLE else View.INVISIBLE
    }

    private fun setContentInfo(
        bean: ImageBean,
        paperItem: Int,
        isTrouble: Boolean
    ) {
        val types = when (paperItem) {
            0 -> 1
            1 -> 2
            2 -> 4
            else -> 1
        }
        // Fills only the top score row, with its flag hidden and the bean's score shown; the
        // bottom row is left as it is.
        setScoreInfoTop(false, R.drawable.share_ic_me, R.string.draw_my_max_score, bean.score)
        val imagePath = bean.previewPath
        GlideDPUtil.load(context, imagePath, mLayoutView.findViewById<View>(R.id.iv_image) as ImageView)
        mLayoutView.findViewById<AppCompatTextView>(R.id.tv_card_name).text = bean.svgName
        // Card background and tape follow the same color type as the gradient.
        setViewDrawable(types, isTrouble)
    }

    //    设置卡片背景与胶带图片
    private fun setViewDrawable(
        types: Int,
        isTrouble: Boolean
    ) {
        // These defaults cover every type except 1 and 2, including the 4 that paperItem 2 maps
        // to.
        var drawableId = R.drawable.home_card_5
        var drawableLeftId = R.drawable.ic_tape_3_big
        when (types) {
            1 -> {
                drawableId = R.drawable.home_card_1
                drawableLeftId = R.drawable.ic_tape_1_big
            }
            2 -> {
                drawableId = R.drawable.home_card_2
                drawableLeftId = R.drawable.ic_tape_2_big
            }
        }
        mLayoutView.findViewById<View>(R.id.view_bg_anim).setBackgroundResource(drawableId)
        mLayoutView.findViewById<AppCompatImageView>(R.id.iv_tape).setImageResource(drawableLeftId)
    }

    /**
     * Fills the second score row in the same way setScoreInfoTop fills the first: flag visibility,
     * icon, label string and score text.
     */
    private fun setScoreInfoBtm(showFlag: Boolean, whoDrawableId: Int, whoId: Int, score: Int){
        mLayoutView.findViewById<ImageView>(R.id.iv_score_flag_2).visibility = if (showFlag) View.VISIBLE else View.GONE
        mLayoutView.findViewById<ImageView>(R.id.iv_score_2).setImageResource(whoDrawableId)
        mLayoutView.findViewById<AppCompatTextView>(R.id.tv_score_name_2).text = context.getString(whoId)
        mLayoutView.findViewById<AppCompatTextView>(R.id.tv_score_2).text = score.toString()
    }

    /**
     * Fills the first score row: flag visibility, icon, label from a string resource, and the
     * score as plain text.
     */
    private fun setScoreInfoTop(showFlag: Boolean, whoDrawableId: Int, whoId: Int, score: Int){
        mLayoutView.findViewById<ImageView>(R.id.iv_score_flag_1).visibility = if (showFlag) View.VISIBLE else View.GONE
        mLayoutView.findViewById<ImageView>(R.id.iv_score_1).setImageResource(whoDrawableId)
        mLayoutView.findViewById<AppCompatTextView>(R.id.tv_score_name_1).text = context.getString(whoId)
        mLayoutView.findViewById<AppCompatTextView>(R.id.tv_score_1).text = score.toString()
    }

    /**
     * 显示布局，未添加时先添加到viewGroup；isFix为true时先修正View大小
     */
    private fun show(isFix: Boolean, end: () -> Unit = {}){
        if (!mIsAdd){
            // -1, -1 are MATCH_PARENT, so the overlay covers the whole host.
            viewGroup.addView(mLayoutView, ViewGroup.LayoutParams(-1, -1))
            if (isFix){
                // fixView may defer end through post, so end can run after show() returns; mIsAdd
                // is already true by then.
                fixView(end = end)
            }else{
                end.invoke()
            }
            mIsAdd = true
        } else {
            if (isFix){
                fixView(end = end)
            }else{
                end.invoke()
            }
        }
    }

    fun changeReplayAnimation(
        isShow: Boolean,
        onGetViewHolder: OnGetViewHolder,
        bean: ImageBean,
        paperItem: Int,
        isTrouble: Boolean,
        animationEnd: () ->Unit = {} ){
        // Both fields must be set before show(), because showContentAnimation reads them through
        // the posted callback.
        mImageBoolean = bean
        mOnGetViewHolder = onGetViewHolder
//        在显示前先设置内容
        setContentInfo(bean, paperItem, isTrouble)
        show(true){
            // The fade uses the same 380ms as the content animation, so both finish together; its
            // callback is empty because completion comes from the content animation's end.
            showAlphaEnterAnimation(isShow, paperItem, isTrouble, 380) {

            }
            // When showing, content stays hidden until showContentAnimation makes it visible; when
            // hiding, it starts visible so it can shrink back into the card.
            mLayoutView.findViewById<View>(R.id.rl_content).visibility = if (isShow) View.INVISIBLE else View.VISIBLE
            // Posting pushes the bound reads in showContentAnimation to a later turn, after the
            // visibility change above.
            mLayoutView.post {
                showContentAnimation(380, isShow, animationEnd)
            }
        }
    }

    //    显示新游戏动画
    fun showNewGameAnimation(
        paperItem: Int,
        isTrouble: Boolean,
        animationEnd: () -> Unit
    ){
        // No fixView and no content: only the gradient fades in over 500ms, and animationEnd fires
        // when that fade ends.
        show(false)
        showAlphaEnterAnimation(true, paperItem, isTrouble, 500, animationEnd)
    }

    //    显示完成页
    fun showCompleteView(bean: ImageBean, paperItem: Int, isTrouble: Boolean) {
        // Shows the completed card with no motion; OnGetViewHolder is not needed here because
        // showContentAnimation is never called.
        mImageBoolean = bean
        setContentInfo(bean, paperItem, isTrouble)
        show(true){
            mLayoutView.findViewById<View>(R.id.rl_content).visibility = View.VISIBLE
        }
    }

    /**
     * Reports whether the overlay is attached to the host, not whether it is visible on screen.
     */
    fun isShow() : Boolean{
        return mIsAdd
    }
    fun dismiss(){
        // Does nothing when not attached, so repeated calls only detach once; the content is set
        // GONE before the overlay is removed from the host.
        if (mIsAdd){
            mLayoutView.findViewById<View>(R.id.rl_content).visibility = View.GONE
            viewGroup.removeView(mLayoutView)
            mIsAdd = false
        }
    }

}

/*
 * Shows a reward popup that lists prop or gold gains, with an animated entry and exit. The show*
 * methods fill in the texts, choose which rows or the gold panel are visible, then call show().
 * show() wires the OK button's press feedback and starts the entry animation. It starts at once if
 * the root already has a size, or otherwise from a one-shot layout listener set in onInitListener.
 * dismiss() plays a short fade and closes the window only when the fade ends.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.dialog

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.View.OnLayoutChangeListener
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchClickListener
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchManager
import com.zaldelia.ixtafen.draw.puzzle.util.AppAdapterUtil
import com.zaldelia.ixtafen.draw.puzzle.util.MusicUtil
import com.zaldelia.utils.ScreenUtils

import java.util.Locale

class PropTipDialog(
    context: Context,
    hideNavigation: Boolean
) : BaseEWDialog(
    context, R.layout.dialog_prop_tip, hideNavigation
) {
    /**
     * Each view is looked up on first use. Root, backdrop and content are animated separately: the
     * backdrop and content on entry, the root on exit.
     */
    private val mLLRoot: View by lazy {
        findViewById(R.id.rl_root)
    }
    private val mViewBg: View by lazy {
        findViewById(R.id.view_bg)
    }
    private val mLLContent: View by lazy {
        findViewById(R.id.rl_content)
    }
    /**
     * Collects the button touch listeners so that touches reaching the decor view can be forwarded
     * to them from onInitListener.
     */
    private val mButtonTouchManager: ButtonTouchManager by lazy {
        ButtonTouchManager()
    }


    /**
     * 监听按钮事件
     */
    private fun setViewTouchListener(
        dpValue: Int,
        viewId: Int,
        defId: Int,
        pressId: Int
    ) {
        // The !! throws if the layout has no view with viewId.
        val mTextView = findViewById<View>(viewId)
        val onTouchListener = ButtonTouchClickListener(
            mTextView!!, dpValue, defId, pressId
        )
        mTextView.setOnTouchListener(onTouchListener)
        mButtonTouchManager.addView(onTouchListener)
    }

    /**
     * 开始动画
     */
    private fun startAnimation(isShow: Boolean, animationEnd: () -> Unit) {
        // Returns without starting anything, and without running animationEnd, while either view
        // is still animating, so repeated show or dismiss calls cannot overlap animations.
        if (mLLContent.animation != null && !mLLContent.animation.hasEnded()) {
            return
        }
        if (mLLRoot.animation != null && !mLLRoot.animation.hasEnded()) {
            return
        }
        // Entry takes 500 ms and exit only 50 ms; the alpha runs from 0 to 1 on show and from 1 to
        // 0 on hide.
        val time = if (isShow) 500L else 50L
        val alphaAnimation = AlphaAnimation(if (isShow) 0f else 1f,
            if (!isShow) 0f else 1f
        ).apply {
            duration = time
            // Only the alpha animation carries the end callback, so animationEnd fires when the
            // backdrop fade (show) or the root fade (hide) finishes.
            setAnimationListener(StartAnimationListener(animationEnd))
        }
        if (isShow) {
            // show() hid the root, so it must be made visible before animating or nothing would
            // appear.
            mLLRoot.visibility = View.VISIBLE
            mViewBg.startAnimation(alphaAnimation)

            val actAn: Animation =
                AnimationUtils.loadAnimation(mContext, R.anim.scale_enter_anim)
            actAn.duration = time
            // An overshoot tension of 3 makes the card scale past its final size and then settle
            // back.
            actAn.interpolator = OvershootInterpolator(3f)
            mLLContent.startAnimation(actAn)
        } else {
            // On hide the whole root fades, taking the backdrop and the card together.
            mLLRoot.startAnimation(alphaAnimation)
        }
    }


    override fun dismiss() {
        // super.dismiss() waits for the fade's end callback so the exit animation is seen before
        // the window closes.
        startAnimation(false) {
            super.dismiss()
        }
    }

    override fun onInitListener() {
        super.onInitListener()
        // Every touch on the window goes to the manager first; returning false leaves normal
        // dispatch untouched.
        window?.decorView?.setOnTouchListener { _: View?, event: MotionEvent ->
            mButtonTouchManager.onTouch(event)
            false
        }
        // rl_content is registered but has no branch in onUnDoubleClickView, so tapping the card
        // does nothing while tapping the backdrop closes the dialog.
        addClickListener(R.id.tv_ok, R.id.view_bg, R.id.rl_content)
        window?.decorView?.addOnLayoutChangeListener(object :
            OnLayoutChangeListener {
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
                // Starts the entry animation on the first layout where the root has a real size,
                // then removes itself so later layouts do not replay it.
                if (mLLRoot.width > 0 && mLLRoot.height > 0) {
                    startAnimation(true) {}
                    window?.decorView?.removeOnLayoutChangeListener(this)
                }
            }
        })
    }

    override fun onInitView() {
        super.onInitView()
        // The base width is the dimen plus 80 dp in pixels, truncated to Int; for example 660 px
        // plus 240 px at density 3 gives 900 px.
        val width =
            (mContext.resources.getDimensionPixelOffset(R.dimen.draw_size_220_240) + ScreenUtils.dip2px(
                80f
            )).toInt()
        AppAdapterUtil.adapterWidth(
            findViewById(R.id.rl_content),
            width,
            0.73333335f,
            1f,
            0.6666667f
        )
    }

    override fun onUnDoubleClickView(v: View?) {
        super.onUnDoubleClickView(v)
        // A backdrop tap closes silently; OK plays the click sound first.
        when(v?.id){
            R.id.view_bg->{
                dismiss()
            }
            R.id.tv_ok->{
                MusicUtil.playClick()
                dismiss()
            }
        }
    }


    override fun show() {

        super.show()

        // 4 dp converted to pixels is passed to the touch listener along with the OK button's
        // default and pressed drawables.
        val value = ScreenUtils.dip2px(4f).toInt()
        setViewTouchListener(value, R.id.tv_ok, R.drawable.btn_blue__default, R.drawable.btn_blue__pressed)

        // INVISIBLE, unlike GONE, still lets the root be measured, so its size can be checked here
        // and in the layout listener. If it already has a size the animation starts now; otherwise
        // the listener starts it.
        mLLRoot.visibility = View.INVISIBLE
        if (mLLRoot.width > 0 && mLLRoot.height > 0) {
            startAnimation(true) {}
        }
    }


    fun showGetSuccess(title:String,wand: Int,gun:Int,time:Int){
        //更新布局
        findViewById<AppCompatTextView>(R.id.tv_top_title).text = title
        // Each count is turned into a string and placed into the draw_add_prop template using the
        // default locale; visibility is left as the layout or earlier calls set it.
        findViewById<AppCompatTextView>(R.id.tv_prop_1).text = String.format(
            Locale.getDefault(),context.getString(R.string.draw_add_prop), wand.toString()
        )
        findViewById<AppCompatTextView>(R.id.tv_prop_2).text = String.format(
            Locale.getDefault(),context.getString(R.string.draw_add_prop), gun.toString()
        )
        findViewById<AppCompatTextView>(R.id.tv_prop_3).text = String.format(
            Locale.getDefault(),context.getString(R.string.draw_add_prop), time.toString()
        )
        show()
    }

    fun showGoldProp(title:String,gold: Int){
        //更新布局
        findViewById<AppCompatTextView>(R.id.tv_top_title).text = title
        findViewById<AppCompatTextView>(R.id.tv_gold).text = String.format(
            Locale.getDefault(), context.getString(R.string.draw_gold_add), gold.toString()
        )
        // Swaps the prop list for the gold panel.
        findViewById<View>(R.id.ll_prop).visibility =   View.GONE
        findViewById<View>(R.id.ll_gold).visibility = View.VISIBLE
        show()
    }


    fun showWandProp(title:String,wand: Int){
        findViewById<AppCompatTextView>(R.id.tv_top_title).text = title
        findViewById<AppCompatTextView>(R.id.tv_prop_1).text = String.format(
            Locale.getDefault(),context.getString(R.string.draw_add_prop), wand.toString()
        )
        // Keeps only the first row.
        findViewById<View>(R.id.rl_prop_2).visibility =   View.GONE
        findViewById<View>(R.id.rl_prop_3).visibility =   View.GONE
        show()
    }

    fun showTimeProp(title:String,time: Int){
        findViewById<AppCompatTextView>(R.id.tv_top_title).text = title
        findViewById<AppCompatTextView>(R.id.tv_prop_3).text = String.format(
            Locale.getDefault(),context.getString(R.string.draw_add_prop), time.toString()
        )
        // Uses row 3 and hides rows 1 and 2.
        findViewById<View>(R.id.rl_prop_1).visibility =   View.GONE
        findViewById<View>(R.id.rl_prop_2).visibility =   View.GONE
        show()
    }
    fun showGunProp(title:String,gun: Int){
        findViewById<AppCompatTextView>(R.id.tv_top_title).text = title
        findViewById<AppCompatTextView>(R.id.tv_prop_2).text = String.format(
            Locale.getDefault(),context.getString(R.string.draw_add_prop), gun.toString()
        )
        // Keeps only row 2.
        findViewById<View>(R.id.rl_prop_1).visibility =   View.GONE
        findViewById<View>(R.id.rl_prop_3).visibility =   View.GONE
        show()
    }

    fun showGoldProp(title:String,imageId:Int,gold: Int){
        // Same as the two-argument overload, but also replaces the gold icon with imageId.
        findViewById<AppCompatImageView>(R.id.iv_gold).setImageResource(imageId)
        findViewById<AppCompatTextView>(R.id.tv_top_title).text = title
        findViewById<AppCompatTextView>(R.id.tv_gold).text = String.format(
            Locale.getDefault(), context.getString(R.string.draw_gold_add), gold.toString()
        )
        findViewById<View>(R.id.ll_prop).visibility =   View.GONE
        findViewById<View>(R.id.ll_gold).visibility = View.VISIBLE
        show()
    }
}

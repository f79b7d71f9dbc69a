/*
 * A dialog that shows an invite text with a copy button, animating its content in and out. show()
 * attaches the pressed-state touch listener to the copy button and hides the root. It starts the
 * entrance animation straight away only if the root already has a size; otherwise the layout
 * listener from onInitListener starts it. dismiss() plays the exit animation and calls the base
 * dismiss only when the background fade ends. Clicks are handled in onUnDoubleClickView, and
 * touches on the window's decor view are forwarded to the ButtonTouchManager.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.dialog

import android.content.Context
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.AnticipateInterpolator
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.interpolator.SpringInterpolator
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchClickListener
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchManager
import com.zaldelia.ixtafen.draw.puzzle.util.AppAdapterUtil
import com.zaldelia.ixtafen.draw.puzzle.util.MusicUtil
import com.zaldelia.utils.CopyUtils
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.imp.AnimationListenerImp
import java.util.Locale

class SharedDialog(context: Context) : BaseEWDialog(context, R.layout.dialog_shared) {

    private val mLLRoot by lazy {
        findViewById<View>(R.id.rl_root)
    }

    private val mViewBg by lazy {
        findViewById<View>(R.id.view_bg)
    }

    private val mLLContent by lazy {
        findViewById<View>(R.id.rl_content)
    }

    /**
     * Holds every listener registered by setViewTouchListener and receives each decor-view touch
     * event from onInitListener.
     */
    private val mButtonTouchManager by lazy { ButtonTouchManager() }

    /**
     * Wraps the view in a ButtonTouchClickListener with the given offset and default and pressed
     * drawables, sets it as the view's touch listener and registers it with the manager.
     */
    private fun setViewTouchListener(
        offset: Int,
        viewId: Int,
        @DrawableRes defaultDrawableRes: Int,
        @DrawableRes pressDrawableRes: Int
    ) {
        val view = findViewById<View>(viewId)
        val buttonTouchClickListener = ButtonTouchClickListener(
            view, offset,
            defaultDrawableRes, pressDrawableRes
        )
        view.setOnTouchListener(buttonTouchClickListener)
        mButtonTouchManager.addView(buttonTouchClickListener)
    }

    /**
     * Returns early, without calling animationEnd, while the root or content still runs an
     * animation, so a dismiss() during the entrance does nothing.
     */
    private fun startAnimation(isShow: Boolean, animationEnd: () -> Unit) {
        if (mLLRoot.animation != null && !mLLRoot.animation.hasEnded()) {
            return
        }
        if (mLLContent.animation != null && !mLLContent.animation.hasEnded()) {
            return
        }
        // Showing fades the background from 0 to 1, and hiding fades it from 1 to 0. Only this
        // fade carries the end callback, and it shares the 600 ms duration with the content
        // animation.
        val alphaAnimation =
            AlphaAnimation(if (isShow) 0f else 1f, if (!isShow) 0f else 1f).apply {
                this.duration = 600
                this.setAnimationListener(object : AnimationListenerImp {
                    override fun onAnimationEnd(animation: Animation?) {
                        super.onAnimationEnd(animation)
                        animationEnd.invoke()
                    }
                })
            }
        mViewBg.startAnimation(alphaAnimation)

        // 模式框内容动画
        if (isShow) {
            // The root was made invisible in show(), so it becomes visible only as the content
            // begins to enter.
            mLLRoot.visibility = View.VISIBLE
            val animation = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_top).apply {
                duration = 600
                interpolator = SpringInterpolator()
            }
            mLLContent.startAnimation(animation)
        } else {
            val animation =
                AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom).apply {
                    duration = 600
                    interpolator = AnticipateInterpolator()
                }
            mLLContent.startAnimation(animation)
        }
    }

    override fun dismiss() {
        // super.dismiss() is deferred to the end of the fade, so the exit animation stays visible
        // while it plays.
        startAnimation(false) {
            super.dismiss()
        }
    }

    override fun onInitListener() {
        super.onInitListener()
        // The manager only observes the event: returning false leaves it unconsumed.
        window?.decorView?.setOnTouchListener { _, event ->
            mButtonTouchManager.onTouch(event)
            false
        }
        addClickListener(
            R.id.tv_copy,
            R.id.iv_close,
            R.id.view_bg,
            R.id.rl_content
        )

        // Covers a show() that ran before layout. It starts the entrance once the root has a
        // non-zero width and height, then removes itself so later layouts don't retrigger it.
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
                if (mLLRoot.width > 0 && mLLRoot.height > 0) {
                    startAnimation(true) {}
                    window?.decorView?.removeOnLayoutChangeListener(this)
                }
            }
        })
    }

    override fun onInitView() {
        super.onInitView()
        // The width is the dimension plus 60 dp converted to pixels, passed with three fixed
        // ratios to AppAdapterUtil.
        val resWidth = mContext.resources.getDimensionPixelOffset(
            R.dimen.draw_size_264_350
        ) + ScreenUtils.dip2px(60f)
        AppAdapterUtil.adapterWidth(
            findViewById(R.id.rl_content),
            resWidth.toInt(), 0.8611111f, 1f, 0.6666667f
        )
        val tvCopy = findViewById<AppCompatTextView>(R.id.tv_copy)
        // Fills the draw_invite format string with the app name, using the default locale.
        tvCopy.text =
            String.format(Locale.getDefault(), context.getString(R.string.draw_invite), context.getString(
                R.string.app_name
            ))

        val view = findViewById<View>(R.id.iv_img)
        AppAdapterUtil.adapterTopMargin(view, 50f, 65f)
    }

    override fun onUnDoubleClickView(v: View?) {
        super.onUnDoubleClickView(v)
        // A null view maps to id 0, which matches no branch.
        val id = v?.id ?: 0
        when (id) {
            // Tapping the background dismisses without the click sound that the close button
            // plays.
            R.id.view_bg -> dismiss()
            R.id.iv_close -> {
                MusicUtil.playClick()
                dismiss()
            }
            R.id.tv_copy -> {
                MusicUtil.playClick()
                // The clipboard receives the draw_copy_content string, not the text shown on the
                // button.
                CopyUtils.copyContent(mContext, mContext.getString(R.string.draw_copy_content))
                Toast.makeText(mContext, mContext.getString(R.string.draw_copy_success), Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun show() {
        super.show()
        setViewTouchListener(
            ScreenUtils.dip2px(4f).toInt(), R.id.tv_copy,
            R.drawable.btn_blue__default, R.drawable.btn_blue__pressed
        )
        mLLRoot.visibility = View.INVISIBLE // 避免闪动
        // If the root is already measured, the entrance starts here; otherwise the layout listener
        // starts it.
        if (mLLRoot.width > 0 && mLLRoot.height > 0) {
            startAnimation(true) {}
        }
    }

}

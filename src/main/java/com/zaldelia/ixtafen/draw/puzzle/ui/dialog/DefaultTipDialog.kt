/*
 * Shows a tip dialog with a title, a message and an OK button. On entrance the backdrop fades in
 * while the content scales in; on exit the whole root fades out before the dialog is really
 * dismissed. show() keeps the root invisible and starts the entrance only once the root has a
 * measured size; otherwise a one-shot layout listener on the decor view starts it after layout.
 * Every touch on the decor view is also passed to a ButtonTouchManager, which holds the OK
 * button's touch listener registered in show(). Tapping the backdrop or OK dismisses.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.dialog

import android.content.Context
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import androidx.appcompat.widget.AppCompatTextView
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchClickListener
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchManager
import com.zaldelia.ixtafen.draw.puzzle.util.AppAdapterUtil
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.imp.AnimationListenerImp

class DefaultTipDialog constructor(context: Context, hideNavigation: Boolean) :
    BaseEWDialog(context, R.layout.dialog_default_tip, hideNavigation) {

    private val mLLRoot by lazy {
        findViewById<View>(R.id.rl_root)
    }
    private val mViewBg by lazy {
        findViewById<View>(R.id.view_bg)
    }
    private val mLLContent by lazy {
        findViewById<View>(R.id.rl_content)
    }

    private val mButtonTouchManager: ButtonTouchManager by lazy {
        ButtonTouchManager()
    }

    /**
     * Sets a ButtonTouchClickListener, built with the given press offset and background resources,
     * as the view's touch listener, and also registers it with the manager so decor-view touches
     * reach it.
     */
    private fun setViewTouchListener(
        downOffset: Int,
        resId: Int,
        defaultBgResId: Int,
        pressBgResId: Int,
    ) {
        val findViewById = findViewById<View>(resId)
        ButtonTouchClickListener(findViewById, downOffset, defaultBgResId, pressBgResId).apply {
            findViewById.setOnTouchListener(this)
            mButtonTouchManager.addView(this)
        }
    }

    private fun startAnimation(show: Boolean, onEnd: () -> Unit) {
        // Skip while a hide animation is still running, or a show while a show is still running
        if (mLLRoot.animation?.hasEnded() == false) return
        if (show && mLLContent.animation?.hasEnded() == false) return
        // The show lasts 500 ms and the hide 50 ms; the scale animation reuses the same length.
        val duration = if (show) 500L else 50L
        val animation =
            AlphaAnimation(if (show) 0f else 1f, if (show) 1f else 0f).apply {
                this.duration = duration
                setAnimationListener(object : AnimationListenerImp {
                    override fun onAnimationEnd(animation: Animation?) {
                        super.onAnimationEnd(animation)
                        onEnd.invoke()
                    }
                })
            }
        // On show, onEnd is tied to the backdrop's fade-in. On hide, both running animations are
        // cleared and the root fades out, so onEnd fires when the root's fade ends.
        if (show) {
            mLLRoot.visibility = View.VISIBLE
            mViewBg.startAnimation(animation)
            val animScan =
                AnimationUtils.loadAnimation(mContext, R.anim.scale_enter_anim)
                    .apply {
                        this.duration = duration
                        interpolator = OvershootInterpolator(2f)
                    }
            mLLContent.startAnimation(animScan)
        } else {
            mLLContent.clearAnimation()
            mViewBg.clearAnimation()
            mLLRoot.startAnimation(animation)
        }
    }

    /**
     * super.dismiss runs only in the fade-out's end callback; a second call while that fade runs
     * returns early in startAnimation, so the dialog is not dismissed twice.
     */
    override fun dismiss() {
        startAnimation(false) {
            super.dismiss()
        }
    }

    override fun onInitListener() {
        super.onInitListener()
        // Returning false lets normal dispatch continue after the manager has seen the event.
        window?.decorView?.setOnTouchListener { _, event ->
            mButtonTouchManager.onTouch(event)
            false
        }
        addClickListener(R.id.tv_ok, R.id.view_bg, R.id.rl_content)
        window?.decorView?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
            ) {
                // Waits for a nonzero root size, starts the entrance once, then unregisters itself
                // so later layout passes do not replay it.
                if (mLLRoot.width > 0 && mLLRoot.height > 0) {
                    startAnimation(true) {}
                    window?.decorView?.removeOnLayoutChangeListener(this)
                }
            }
        })
    }

    override fun onInitView() {
        super.onInitView()
        val findViewById = findViewById<View>(R.id.rl_content)
        AppAdapterUtil.adapterWidth(findViewById, 0.73333335f, 1f, 2f / 3f)
    }

    fun show(title: String, content: String) {
        show()
        findViewById<AppCompatTextView>(R.id.tv_top_title).setText(title)
        findViewById<AppCompatTextView>(R.id.tv_tip).setText(content)
    }

    override fun show() {
        super.show()
        setViewTouchListener(
            ScreenUtils.dip2px(4f).toInt(),
            R.id.tv_ok,
            R.drawable.btn_blue__default,
            R.drawable.btn_blue__pressed
        )
        // The root stays invisible until startAnimation(true) makes it visible. The direct start
        // covers a re-show where the layout already has a size, since the layout listener was
        // removed after its first use.
        mLLRoot.visibility = View.INVISIBLE
        if (mLLRoot.width > 0 && mLLRoot.height > 0)
            startAnimation(true) {}
    }

    override fun onUnDoubleClickView(view: View?) {
        super.onUnDoubleClickView(view)
        when (view?.id) {
            // rl_content is registered for clicks but matches no branch, so a tap on it does
            // nothing here.
            R.id.view_bg, R.id.tv_ok -> {
                dismiss()
            }
        }
    }

}

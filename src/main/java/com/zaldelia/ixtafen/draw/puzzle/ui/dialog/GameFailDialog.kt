/*
 * Shows the game-over dialog with restart and home buttons, animating it in and out. show() gives
 * both buttons press-state touch listeners, hides the root, and starts the entry animation at once
 * if the root already has a size. Otherwise the layout listener set in onInitListener starts it on
 * the first layout with a nonzero size, then removes itself. dismiss() plays the exit animation
 * and closes the dialog only when the background fade ends, while button clicks close it and then
 * tell the listener given to show.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.dialog

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.AnticipateInterpolator
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.interpolator.SpringInterpolator
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchClickListener
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchManager
import com.zaldelia.ixtafen.draw.puzzle.util.AppAdapterUtil
import com.zaldelia.ixtafen.draw.puzzle.util.MusicUtil
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.imp.AnimationListenerImp

class GameFailDialog(context: Context) : BaseEWDialog(context, R.layout.dialog_game_fail, true) {

  /**
   * Set only by show(listener); if the plain show() is used it stays null and clicks report
   * nothing.
   */
  private var mListener: OnGameFailDialogListener? = null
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
   * Holds one touch listener per button; window touches are forwarded to it in onInitListener.
   */
  private val mButtonTouchManager by lazy {
    ButtonTouchManager()
  }

  /**
   * Throws if the id is not in the layout. The listener goes on the view and into the manager, so
   * window-level events reach it too.
   */
  private fun setViewTouchListener(padding: Int, viewId: Int, defaultResId: Int, pressedResId: Int) {
    val view = findViewById<View>(viewId)!!
    val listener = ButtonTouchClickListener(view, padding, defaultResId, pressedResId)
    view.setOnTouchListener(listener)
    mButtonTouchManager.addView(listener)
  }

  /**
   * Returns without calling animationEnd while an animation is running, so a caller that waits on
   * the callback gets nothing then.
   */
  private fun startAnimation(isShow: Boolean, animationEnd: () -> Unit) {
    if (isAnimating()) return
    // Showing fades from 0f to 1f, hiding from 1f to 0f.
    val alphaAnimation = AlphaAnimation(if (isShow) 0f else 1f, if (isShow.not()) 0f else 1f)
    alphaAnimation.duration = 600
    // Only the background fade calls back; it runs 600 ms, the same as the content slide.
    alphaAnimation.setAnimationListener(object : AnimationListenerImp {
      override fun onAnimationEnd(animation: Animation?) {
        super.onAnimationEnd(animation)
        animationEnd.invoke()
      }
    })
    mViewBg.startAnimation(alphaAnimation)
    if (isShow) {
      // show() made the root invisible, so it appears only when the entry animation starts.
      mLLRoot.visibility = View.VISIBLE
      val animation = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_top)
      animation.duration = 600
      animation.interpolator = SpringInterpolator(0.0f)
      mLLContent.startAnimation(animation)
    } else {
      val animation = AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom)
      animation.duration = 600
      animation.interpolator = AnticipateInterpolator()
      mLLContent.startAnimation(animation)
    }

  }

  /**
   * A view counts as animating while an animation is attached and has not ended.
   */
  private fun isAnimating() = (mLLRoot.animation != null && !mLLRoot.animation.hasEnded())
      || (mLLContent.animation != null && !mLLContent.animation.hasEnded())

  override fun dismiss() {
    // super.dismiss runs only after the fade ends; if an animation is already running, nothing
    // happens.
    startAnimation(false) {
      super.dismiss()
    }
  }

  override fun onInitListener() {
    super.onInitListener()
    // Returning false lets the touch still reach the views after the manager sees it.
    window?.decorView?.setOnTouchListener { _, event ->
      mButtonTouchManager.onTouch(event)
      return@setOnTouchListener false
    }
    // Consumes the back key, so back cannot close the dialog.
    setOnKeyListener { _, keyCode, _ ->
      return@setOnKeyListener keyCode == KeyEvent.KEYCODE_BACK
    }
    addClickListener(R.id.view_bg, R.id.rl_content, R.id.ll_restart, R.id.ll_home)

    // Covers the case where show() ran before layout gave the root a size.
    window?.decorView?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
      override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int,
                                  oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        if (mLLRoot.width > 0 && mLLRoot.height > 0) {
          startAnimation(true) {}
          window?.decorView?.removeOnLayoutChangeListener(this)
        }
      }
    })

  }

  override fun onInitView() {
    super.onInitView()
    val width = (mContext.resources.getDimensionPixelOffset(R.dimen.draw_size_264_350) + ScreenUtils.dip2px(60f)).toInt()
    AppAdapterUtil.adapterWidth(findViewById<View>(R.id.rl_content),
        width,
        0.8611111f,
        1.0f,
        2.0f / 3)
  }

  override fun onUnDoubleClickView(view: View?) {
    super.onUnDoubleClickView(view)
    when (view?.id) {
      R.id.ll_restart -> {
        MusicUtil.playClick()
        // dismiss() would do nothing during an animation, because startAnimation returns early, so
        // the dialog is closed directly then.
        if (isAnimating()) super.dismiss() else dismiss()
        mListener?.onFailDialogRestart()
      }
      R.id.ll_home -> {
        MusicUtil.playClick()
        // Closes at once, without the exit animation.
        super.dismiss()
        mListener?.onFailDialogHome()
      }
    }
  }

  fun show(listener: OnGameFailDialogListener) {
    mListener = listener
    show()
  }

  override fun show() {
    super.show()
    val padding = ScreenUtils.dip2px(4f).toInt()
    setViewTouchListener(padding, R.id.ll_restart, R.drawable.btn_green_default,
        R.drawable.btn_green_pressed)
    setViewTouchListener(padding, R.id.ll_home, R.drawable.btn_blue__default,
        R.drawable.btn_blue__pressed)
    mLLRoot.visibility = View.INVISIBLE
    if (mLLRoot.width > 0 && mLLRoot.height > 0) {
      startAnimation(true) {}
    }
  }

}

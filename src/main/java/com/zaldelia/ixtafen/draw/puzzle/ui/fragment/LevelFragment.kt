/*
 * Shows one difficulty level as a page: a title, a looping Lottie preview, a play or lock button
 * and an unlock tip, all chosen by an integer level type (1, 2 or 4, anything else treated as 1)
 * read from the fragment arguments. onInitView fills the views, starts parsing the animation in
 * the background, and sizes the layout from the screen height against a 640-unit baseline.
 * Playback is driven from both lifecycle callbacks and setUserVisibleHint through one method, so
 * the animation runs only while the page is both resumed and visible. Clicks are forwarded to the
 * host activity through MainIView, and the host pushes lock-state and scroll updates back through
 * playListChange and scrollChange.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieDrawable
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.config.SPConfig
import com.zaldelia.ixtafen.draw.puzzle.ui.iview.MainIView
import com.zaldelia.ixtafen.draw.puzzle.util.AppAdapterUtil
import com.zaldelia.ixtafen.draw.puzzle.util.MusicUtil
import com.zaldelia.lib.ui.fragment.BaseV4Fragment
import com.zaldelia.utils.AssertUtil
import com.zaldelia.utils.CacheStrategy
import com.zaldelia.utils.LottieAnimationUtil
import com.zaldelia.utils.OnParserSubscriber
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.ViewUtil

class LevelFragment : BaseV4Fragment() {
    companion object {

        private const val INTENT_LEVEL_KEY = "level_key"

        /**
         * The level type travels in the arguments bundle rather than a constructor, so it is still
         * there when the system recreates the fragment.
         */
        fun getLevelFragment(levelType : Int): LevelFragment {

            val fragment = LevelFragment()
            val bundle = Bundle()
            bundle.putInt(INTENT_LEVEL_KEY, levelType)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun getLayoutId() = R.layout.fgm_difficult

    /**
     * Assigned only when the host context implements MainIView; otherwise a click on the button or
     * animation throws UninitializedPropertyAccessException.
     */
    private lateinit var mMainIView: MainIView

    /**
     * Stays 1 when no arguments were supplied, in which case setViewInfo is never run.
     */
    private var mLevelType: Int = 1

    private val mLa: LottieAnimationView by lazy { findViewById(R.id.la) as LottieAnimationView }

    /**
     * False until setUserVisibleHint(true) arrives, so onResume alone never starts the animation.
     */
    private var isFragmentVisible: Boolean = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainIView) {
            mMainIView = context
        }
    }

    override fun onInitListener() {
        super.onInitListener()
        addClickListener(R.id.rl_root, R.id.iv_go, R.id.la)
    }

    override fun onInitView() {
        super.onInitView()
        val arguments = arguments
        if (arguments != null) {
            // mLevelType must be set before setViewInfo, because upPlayBtm reads the field rather
            // than its parameter.
            mLevelType = arguments.getInt(INTENT_LEVEL_KEY)
            setViewInfo(mLevelType)
        }

        val mHeight = ScreenUtils.getScreenHeight()

        AppAdapterUtil.adapterTopMargin(findViewById(R.id.tv_title), 22f * mHeight / 640f)

        val mLaLp = mLa.layoutParams as RelativeLayout.LayoutParams
        // Height is 244/640 of the screen and width keeps a 680:740 ratio; a 1280 px screen gives
        // 488 px high and 448 px wide.
        mLaLp.height = (ScreenUtils.getScreenHeight() * 244f / 640f).toInt()
        mLaLp.width = (mLaLp.height * 680f / 740f).toInt()
        mLaLp.topMargin = ((if (ScreenUtils.isPad()) 55f else 40f) * mHeight / 640f).toInt()
        mLa.layoutParams = mLaLp

        val mGoIv: AppCompatImageView = mView.findViewById(R.id.iv_go)
        val mGoIvLp: RelativeLayout.LayoutParams = mGoIv.layoutParams as RelativeLayout.LayoutParams
        // Tablets get three quarters of the margin; on a 1280 px tablet this is 38 * 2 * 0.75 = 57
        // px.
        mGoIvLp.topMargin = (38f * mHeight / 640f * if (ScreenUtils.isPad()) 0.75f else 1f).toInt()
        mGoIv.layoutParams = mGoIvLp

        val mTvTip: AppCompatTextView = mView.findViewById(R.id.tv_tip)
        val mTvTipLp: RelativeLayout.LayoutParams = mTvTip.layoutParams as RelativeLayout.LayoutParams
        mTvTipLp.topMargin = (mHeight * 14f / 640f).toInt()
        mTvTip.layoutParams = mTvTipLp
    }

    override fun onPause() {
        super.onPause()
        changeJsonAnimationState(false)
    }

    override fun onResume() {
        super.onResume()
        changeJsonAnimationState(true)
    }

    override fun onUnDoubleClickView(v: View?) {
        super.onUnDoubleClickView(v)

        when (v?.id) {
            R.id.la, R.id.iv_go -> {
                MusicUtil.playClick()
                val location = ViewUtil.getViewInfo(v)
                // Entry 0 plus half of entry 2, paired with entry 1, is passed to the host as a
                // two-element point together with the level type.
                mMainIView.onClickGoLevel(mLevelType, intArrayOf(location[0] + location[2] / 2, location[1]))
            }
        }
    }


    private fun initJsonComposition(jsonPath: String, cacheStrategy: CacheStrategy, loadEnd: (LottieComposition?)-> Unit) {
        LottieAnimationUtil.parserJsonAnim(mContext, cacheStrategy, object : OnParserSubscriber<Map<String, LottieComposition>>() {
            override fun onParserFail(error: Throwable?) {
                loadEnd(null)
            }

            override fun onParserSuccess(resultMap: Map<String, LottieComposition>) {
                // When the activity is already destroyed the callback is dropped and loadEnd is
                // never called, so nothing is shown.
                if (!AssertUtil.activityDestroy(mContext)) {
                    // getValue throws if the parsed map has no entry under jsonPath.
                    loadEnd(resultMap.getValue(jsonPath))
                }
            }

        }, jsonPath)
    }

    private fun setViewInfo(levelType: Int) {
        val tvTitle = findViewById(R.id.tv_title) as AppCompatTextView
        tvTitle.text = when (levelType) {
            1 -> mContext.getString(R.string.draw_title_easy)
            2 -> mContext.getString(R.string.draw_title_general)
            4 -> mContext.getString(R.string.draw_title_difficult)
            else -> mContext.getString(R.string.draw_title_easy)
        }
        upPlayBtm()

        val jsonName = when (levelType) {
            1 -> "anim/home_1.json"
            2 -> "anim/home_2.json"
            4 -> "anim/home_3.json"
            else -> "anim/home_1.json"
        }

        // Parsing finishes asynchronously, possibly after onResume, so the callback starts
        // playback itself; changeJsonAnimationState still checks visibility.
        initJsonComposition(jsonName,CacheStrategy.Strong) { composition: LottieComposition? ->
            if (composition != null) {
                val imgAssetsName = when (levelType) {
                    1 -> "anim/home_1_images"
                    2 -> "anim/home_2_images"
                    4 -> "anim/home_3_images"
                    else -> "anim/home_1_images"
                }

                // The image folder is set before the composition so it is already in place when
                // the composition is applied.
                mLa.imageAssetsFolder = imgAssetsName

                mLa.setComposition(composition)

                changeJsonAnimationState(true)
            }
        }

        // Only levels 2 and 4 get tip text; level 1 hides the tip in upPlayBtm.
        when (levelType) {
            2 -> {
                mView.findViewById<AppCompatTextView>(R.id.tv_tip).text = getString(R.string.draw_un_lock_general_tip)
            }
            4 -> {
                mView.findViewById<AppCompatTextView>(R.id.tv_tip).text = getString(R.string.draw_un_lock_dif_tip)
            }
        }
    }

    private fun upPlayBtm() {
        val mGoIv = findViewById(R.id.iv_go) as AppCompatImageView
        @DrawableRes val drawResId: Int = when(mLevelType) {
            1 -> {
                mView.findViewById<AppCompatTextView>(R.id.tv_tip).visibility = View.GONE
                R.drawable.ic_play_1_selector
            }
            2 -> {
                // The !! throws if the stored flag is null. Unlocked shows the level's play
                // selector and hides the tip; locked shows the lock icon and reveals the tip.
                if (SPConfig.IS_UNLOCK_MIDDLE_LEVEL.value!!) {
                    mView.findViewById<AppCompatTextView>(R.id.tv_tip).visibility = View.GONE
                    R.drawable.ic_play_2_selector
                } else {
                    mView.findViewById<AppCompatTextView>(R.id.tv_tip).visibility = View.VISIBLE
                    R.drawable.home_ic_lock
                }
            }
            4 -> {
                if (SPConfig.IS_UNLOCK_HIGH_LEVEL.value!!) {
                    mView.findViewById<AppCompatTextView>(R.id.tv_tip).visibility = View.GONE
                    R.drawable.ic_play_3_selector
                } else {
                    mView.findViewById<AppCompatTextView>(R.id.tv_tip).visibility = View.VISIBLE
                    R.drawable.home_ic_lock
                }
            }
            else -> R.drawable.ic_play_1_selector
        }
        mGoIv.setImageResource(drawResId)
    }


    /**
     * Playing needs a loaded composition plus a page that is both visible and resumed. In every
     * other case a running animation is paused, and an idle one is moved to its last frame on the
     * next frame post.
     */
    private fun changeJsonAnimationState(isResume: Boolean) {
        if (mLa.composition != null) {
            if (isFragmentVisible && isResume) {
                mLa.repeatCount = LottieDrawable.INFINITE
                mLa.repeatMode = LottieDrawable.REVERSE
                if (!mLa.isAnimating) {
                    // resumeAnimation continues from the current progress instead of restarting,
                    // so pausing and resuming keeps the position.
                    mLa.resumeAnimation()
                }
            } else {
                if (mLa.isAnimating) {
                    mLa.pauseAnimation()
                } else {
                    mLa.post { mLa.setProgress(1f) }
                }
            }
        }
    }

    /**
     * Called by the host when unlock state may have changed; the isAdded check skips detached
     * pages whose views do not exist.
     */
    fun playListChange() {
        if (isAdded) {
            upPlayBtm()
        }
    }

    fun scrollChange(fraction: Float) {
        if (isAdded) {
            val tvTitle = mView.findViewById<AppCompatTextView>(R.id.tv_title)
            // The scroll fraction is used directly as alpha, so it is expected to lie between 0
            // and 1.
            tvTitle.alpha = fraction
            val tvTip = mView.findViewById<AppCompatTextView>(R.id.tv_tip)
            // A hidden tip keeps its alpha, so it fades only while it is shown.
            if (tvTip.visibility == View.VISIBLE) {
                tvTip.alpha = fraction
            }
        }
    }

    /**
     * This may be called before attachment, so the flag is always stored but animation is touched
     * only once added; a later onResume picks the flag up.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        isFragmentVisible = isVisibleToUser
        if (isAdded) {
            changeJsonAnimationState(isVisibleToUser)
        }
    }
}

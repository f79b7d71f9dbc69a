/*
 * Runs the home screen: a three-page level pager with a dot indicator, and a list panel that
 * slides in over it when a level is chosen. Startup runs the SDK launch flow, then presenter data
 * loading; the pager is built only after the presenter calls back through
 * onMainPresenterInitResult. Pager scrolling drives the background colors, the bottom overlay's
 * alpha and each page's alpha. Level and image clicks pass unlock checks and the line-up
 * animations before DrawPuzzlePathActivity opens, while presenter list updates are forwarded to
 * HomeListControl. The mDontDismissAnimation flag links onShowCloseView to the next onResume, and
 * finished rounds may end with an interstitial ad.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout
import android.widget.Scroller
import android.widget.Toast

import androidx.viewpager.widget.ViewPager

import com.ixtafen.nativead.NativeAd
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.LaunchAction
import com.ixtafen.sdkx.ads
import com.ixtafen.sdkx.sdkX
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.config.Config
import com.zaldelia.ixtafen.draw.puzzle.config.SPConfig
import com.zaldelia.ixtafen.draw.puzzle.config.getValue
import com.zaldelia.ixtafen.draw.puzzle.config.setValue
import com.zaldelia.ixtafen.draw.puzzle.config.value
import com.zaldelia.ixtafen.draw.puzzle.constant.AdjustConstant
import com.zaldelia.ixtafen.draw.puzzle.manager.FixedSpeedScroller
import com.zaldelia.ixtafen.draw.puzzle.model.GameListBean
import com.zaldelia.ixtafen.draw.puzzle.model.ImageBean
import com.zaldelia.ixtafen.draw.puzzle.nativead.NativeAdPresenter
import com.zaldelia.ixtafen.draw.puzzle.presenter.AnimationLinkUpControl
import com.zaldelia.ixtafen.draw.puzzle.presenter.HomeListControl
import com.zaldelia.ixtafen.draw.puzzle.presenter.MainPresenter
import com.zaldelia.ixtafen.draw.puzzle.ui.activity.base.BaseDefaultActivity
import com.zaldelia.ixtafen.draw.puzzle.ui.fragment.LevelFragment
import com.zaldelia.ixtafen.draw.puzzle.ui.iview.MainIView
import com.zaldelia.ixtafen.draw.puzzle.ui.transformer.PageScaleTransformer
import com.zaldelia.ixtafen.draw.puzzle.ui.view.ScaleCircleNavigator
import com.zaldelia.ixtafen.draw.puzzle.ui.view.ToastView
import com.zaldelia.ixtafen.draw.puzzle.util.AdUtils
import com.zaldelia.ixtafen.draw.puzzle.util.AppUtil
import com.zaldelia.ixtafen.draw.puzzle.util.MainUtil
import com.zaldelia.ixtafen.draw.puzzle.util.MusicUtil
import com.zaldelia.lib.ui.adapter.fgm.BaseFragmentPagerAdapter
import com.zaldelia.lib.ui.tab.TabPager
import com.zaldelia.utils.ActivityUtil
import com.zaldelia.utils.CalendarUtil
import com.zaldelia.utils.ClickEventUtils
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.WindowUtil
import com.zaldelia.utils.imp.AnimationListenerImp

import java.lang.reflect.Field

import kotlin.math.abs

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper

/**
 *  tab 页+ TabPager + MagicIndicator
 */
class MainActivity : BaseDefaultActivity(), MainIView {
    /**
     * Set by onShowCloseView and cleared on the next onResume, so the completion view survives
     * exactly one resume instead of being dismissed.
     */
    private var mDontDismissAnimation = false

    /**
     * Counts taps on the no-ad fallback path of clickWatchVideo; it is reset to 0 whenever an ad
     * is shown or a reward is granted.
     */
    private var mNoAdLockClick = 0
    private val mAnimationLineUpControl by lazy {
        AnimationLinkUpControl(mContext, findViewById(R.id.rl_root) as ViewGroup)
    }
    private val mToastView by lazy {
        ToastView(mContext, findViewById(R.id.rl_root) as ViewGroup)
    }
    private val mAutoScroller by lazy {
        FixedSpeedScroller(mContext, LinearInterpolator())
    }
    /**
     * Receives every touch event from dispatchTouchEvent before normal dispatch.
     */
    private val mButtonTouchManager by lazy(ButtonTouchManagerFactory)
    private val mMainPresenter by lazy {
        MainPresenter(mContext, this)
    }
    private val mHomeListControl by lazy {
        HomeListControl(this)
    }
    private val mViewPaper by lazy {
        findViewById<TabPager>(R.id.tab_paper)
    }
    /**
     * Index 0, 1 and 2 hold the pages for level types 1, 2 and 4; onNotifyFragment and
     * onClickImageBean depend on this order.
     */
    private val mFragment by lazy(LevelFragmentListFactory)

    private var isFirstStart = true

    override fun onCreateContentView(savedInstanceState: Bundle?) {
        super.onCreateContentView(savedInstanceState)
        // A failed launch flow finishes the activity and then terminates the whole process, so no
        // later init runs for the user.
        sdkX.launchFlow(this) { action: LaunchAction, success: Boolean ->
            if (!success) {
                finish()
                System.exit(0)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun onInitView() {
        super.onInitView()
        //修复页面高度
        WindowUtil.fixPageMenuHeight(findViewById(R.id.rl_top))
        //清除无用Fragment
        ActivityUtil.clearFragment(supportFragmentManager)
        //背景
        MainUtil.setMainBgDrawable(findViewById(R.id.rl_root), ScreenUtils.getScreenHeight(), MainUtil.getMainColors(1))
        //底部蒙层背景
        MainUtil.setMainBgDrawable(findViewById(R.id.view_bg), ScreenUtils.getScreenHeight(), MainUtil.getMainColors(2))
    }

    override fun onInitData(savedInstanceState: Bundle?) {
        super.onInitData(savedInstanceState)
        //初始化广告七彩数据
        NativeAdPresenter.initNativeData(this)
        //初始化核心数据
        Config.StartTime = System.currentTimeMillis()
        // The presenter answers through onMainPresenterInitResult, which is what builds the pager,
        // so the pager does not exist until this load reports back.
        mMainPresenter.initData(mContext)
        //检查订阅数据
        mMainPresenter.checkSubState()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onInitListener() {
        super.onInitListener()
        // Store, set and home are handled in onUnDoubleClickView; rl_list is registered too but
        // has no branch there.
        addClickListener(
            R.id.iv_store,
            R.id.iv_set,
            R.id.iv_home,
            R.id.rl_list
        )
    }

    private fun initFragment() {
        val adapter = BaseFragmentPagerAdapter(supportFragmentManager, mFragment)
        mViewPaper.setAdapter(adapter)
        mViewPaper.setPageTransformer(true, PageScaleTransformer(0.9f, 0.99999f))
        // With three pages, a limit of 2 keeps every page attached whichever one is current.
        mViewPaper.setOffscreenPageLimit(2)

        // Page changes take 100 ms once setScroller has replaced the pager's scroller with this
        // one.
        mAutoScroller.setmDuration(100)
        setScroller(mAutoScroller)

        val rootView = findViewById<View>(R.id.rl_root)
        // The tag holds the level type whose background is drawn, starting at 1, so the scroll
        // listener redraws only when the type actually changes.
        rootView.tag = 1
        val setBgColor: (Int) -> Unit = { levelType ->
            rootView.tag = levelType
            MainUtil.setMainBgDrawable(rootView, ScreenUtils.getScreenHeight(), MainUtil.getMainColors(levelType))
        }
        mViewPaper.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                val curLevelType = rootView.tag as Int
                // While the scroll position is 0 the background uses type 1, and from position 1
                // onward it uses type 4; position 2 leaves whatever is set.
                if (position == 0 && curLevelType != 1) setBgColor(1)
                else if (position == 1 && curLevelType != 4) setBgColor(4)
                // Overlay alpha grows over page 0 and shrinks over page 1: at position 0 with
                // offset 0.5 it is 0.5, at position 1 with offset 0.25 it is 0.75, and on page 2
                // it is 0.
                val offset = when (position) {
                    2 -> 0f
                    1 -> 1 - positionOffset
                    else -> positionOffset
                }
                findViewById<View>(R.id.view_bg).alpha = offset
                var item = 0
                mFragment.forEach {
                    // The current page gets 1 - offset and pages within one step get offset. For
                    // example, at position 0 with offset 0.3, page 0 gets 0.7, page 1 gets 0.3 and
                    // page 2 (distance 2) gets 0.
                    val alpha = when {
                        item == position -> 1f - positionOffset
                        abs(position - item) < 2 -> positionOffset
                        else -> 0f
                    }
                    (it.getObject() as LevelFragment).scrollChange(alpha)
                    item++
                }
            }

            override fun onPageSelected(position: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })

        val mViewPaperIndicator = findViewById<MagicIndicator>(R.id.magicIndicator)
        val circleNavigator = ScaleCircleNavigator(mContext)
        circleNavigator.setCircleCount(mFragment.size)
        circleNavigator.setNormalCircleColor(Color.WHITE)
        circleNavigator.setSelectedCircleColor(Color.WHITE)
        // Sizes are scaled from a 360-unit-wide design; at 1080 px width the spacing is
        // 25*1080/360 = 75 px, and the radii are 21 px and 15 px.
        circleNavigator.setCircleSpacing((25 * ScreenUtils.getScreenWidth() / 360f).toInt())
        circleNavigator.setMaxRadius((7 * ScreenUtils.getScreenWidth() / 360f).toInt())
        circleNavigator.setMinRadius((5 * ScreenUtils.getScreenWidth() / 360f).toInt())
        circleNavigator.setCircleClickListener { index -> mViewPaper.setCurrentItem(index) }
        mViewPaperIndicator.setNavigator(circleNavigator)
        // Binds the indicator to pager scroll and selection so the dots follow the pages.
        ViewPagerHelper.bind(mViewPaperIndicator, mViewPaper)
        mViewPaper.setCurrentItem(0)
        mViewPaper.pageMargin = (15 * ScreenUtils.getScreenWidth() / 360f).toInt()
        val layoutParams = mViewPaper.layoutParams
        // The pager is 214/360 of the screen width, for example 642 px on a 1080 px screen, so
        // neighbouring pages show at the sides; onTouchEvent forwards touches there to the pager.
        layoutParams.width = (214 * ScreenUtils.getScreenWidth() / 360f).toInt()
        mViewPaper.layoutParams = layoutParams

        val indicatorLayoutParams = mViewPaperIndicator.layoutParams as RelativeLayout.LayoutParams
        val dp = if (ScreenUtils.isPad()) 30f else 18f
        // The margin is scaled from a 640-unit-high design; a phone at 1920 px height gets
        // 18*1920/640 = 54 px, and a pad gets 90 px.
        indicatorLayoutParams.bottomMargin = (dp * ScreenUtils.getScreenHeight() / 640f).toInt()
        mViewPaperIndicator.layoutParams = indicatorLayoutParams

    }

    private fun setScroller(scroller: Scroller) {
        // If the reflective write throws, the stack trace is printed and the pager keeps its own
        // scroller, so only the 100 ms speed is lost.
        try {
            //替换 ViewPager 的私有 mScroller 以控制滑动速度
            val scrollerField: Field = ViewPager::class.java.getDeclaredField("mScroller")
            scrollerField.isAccessible = true
            scrollerField[mViewPaper] = scroller
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Any touch dismisses the floating toast and feeds the touch manager before the views see the
     * event.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        //消掉Toast
        mToastView.dismiss()
        mButtonTouchManager.onTouch(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        //消掉Toast
        mToastView.dismiss()
        return super.onKeyDown(keyCode, event)
    }

    override fun onUnDoubleClickView(view: View?) {
        super.onUnDoubleClickView(view)
        when (view?.id) {
            R.id.iv_store -> {
                MusicUtil.playClick()
                StoreActivity.open(mContext)
            }
            R.id.iv_set -> {
                MusicUtil.playClick()
                SetActivity.open(mContext)
            }
            R.id.iv_home -> {
                MusicUtil.playClick()
                // Home slides the list out and the pager back in; the empty block means nothing
                // changes before the animation.
                changeHomeVisible(false){}
            }
        }
    }

    /**
     * Touches that no child consumed, such as those in the margins beside the narrowed pager, are
     * passed to the pager so swiping there still turns pages. An exception from the pager falls
     * back to default handling.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (mViewPaper.visibility == View.VISIBLE) {
            try {
                return mViewPaper.onTouchEvent(event) || super.onTouchEvent(event)
            } catch (e: Exception) {
                return super.onTouchEvent(event)
            }
        }
        return super.onTouchEvent(event)
    }

    override fun onClickGoLevel(levelType: Int, topPosition: IntArray) {
        // Unless admin mode is on, types 2 and 4 need their unlock flags; a locked type shows a
        // toast at the tapped card's position and stops here. Type 1 is always open.
        if (!Config.APP_ADMIN) {
            when (levelType) {
                2 -> {
                    if (!SPConfig.IS_UNLOCK_MIDDLE_LEVEL.getValue<Boolean>()) {
                        mToastView.show(
                            topPosition[0],
                            topPosition[1],
                            getString(R.string.draw_un_lock_general_tip)
                        )
                        return
                    }
                }
                4 -> {
                    if (!SPConfig.IS_UNLOCK_HIGH_LEVEL.getValue<Boolean>()) {
                        mToastView.show(
                            topPosition[0],
                            topPosition[1],
                            getString(R.string.draw_un_lock_dif_tip)
                        )
                        return
                    }
                }
            }
        }
        //音乐切换
        MusicUtil.changeTypeMusic(levelType, false)
        // The list is switched to the new type before the slide starts; if a slide is still
        // running, changeHomeVisible returns without calling this, so the tap has no effect beyond
        // the music change above.
        changeHomeVisible(true) {
            mHomeListControl.changeList(levelType)
        }

    }

    override fun onNotifyListAll(type: Int, hasMore: Boolean) {
        mHomeListControl.onNotifyListAll(type, hasMore)
    }

    override fun onNotifyList() {
        mHomeListControl.onNotifyList()
    }

    override fun onNotifyListChange(type: Int, index: Int) {
        mHomeListControl.onNotifyListChange(index)
    }

    override fun onNotifyListWordScore(type: Int, index: Int) {
        mHomeListControl.onNotifyListWordScoreChange(type, index)
    }

    override fun onNotifyNextItem(type: Int, index: Int) {
        mHomeListControl.onNotifyNextItem(index)
    }

    override fun onNotifyFragment(type: Int) {
        // The index mapping below assumes exactly the three pages from LevelFragmentListFactory.
        // Type 1 has no branch.
        if (mFragment.size != 3) return
        when (type) {
            2 -> {
                (mFragment[1].getObject() as LevelFragment).playListChange()
            }
            4 -> {
                (mFragment[2].getObject() as LevelFragment).playListChange()
            }
        }
    }

    override fun getHomeList(type: Int): MutableList<GameListBean> {
        return mMainPresenter.getHomeList(type)
    }

    override fun onClickUnLockCardTip(lockTopPosition: IntArray) {
        mToastView.show(
            lockTopPosition[0],
            lockTopPosition[1],
            getString(R.string.draw_click_un_lock_tip)
        )
    }

    override fun onClickImageBean(levelType: Int, bean: ImageBean, position: Int) {
        // A diffType of 3 switches music with true instead of false, and it picks the trouble
        // variant of the line-up animations.
        val isTrouble = bean.diffType == 3
        val realOpen = {
            if (isTrouble) {
                //音乐切换
                MusicUtil.changeTypeMusic(levelType, true)
            }
            DrawPuzzlePathActivity.open(
                mContext,
                when (mViewPaper.currentItem) {
                    // The current page becomes a level type: page 0 is 1, page 1 is 2, page 2 is
                    // 4, and any other index falls back to 1. This is passed along with the
                    // separate levelType argument.
                    0 -> 1
                    1 -> 2
                    2 -> 4
                    else -> 1
                },
                bean.diffType,
                levelType,
                bean.key, bean.level, bean.col,
                bean.svgPath,
                bean.previewPath,
                bean.svgName, bean.isPlay, bean.score, bean.wordScore
            )
        }
        // Played images get the replay line-up animation and new ones get the new-game animation;
        // the path activity opens only from the animation's completion callback.
        if (bean.isPlay) {
            mAnimationLineUpControl.changeReplayAnimation(
                true,
                mHomeListControl,
                bean,
                mViewPaper.currentItem,
                isTrouble
            ) {
                realOpen()//重玩
            }
        } else {
            mAnimationLineUpControl.showNewGameAnimation(
                mViewPaper.currentItem,
                isTrouble
            ) {
                realOpen()//新游戏
            }
        }
    }

    override fun getHomeMoreList(type: Int): MutableList<GameListBean> {
        return mMainPresenter.getHomeMoreList(type)
    }


    override fun onMainPresenterInitResult() {
        // This is the only place the pager, indicator and scroll listener are set up.
        initFragment()
    }

    override fun onClickNativeAd(bean: NativeAd): NativeAd {
        // Tracks a fixed Adjust event before the presenter handles the click.
        sdkX.trackEvent(EventEndPoint.ADJUST, "f498xj", null)
        return mMainPresenter.clickNativeAd(mContext, bean)
    }


    override fun onShowCloseView(imageBean: ImageBean) {
        // Keeps the next onResume from dismissing the completion view when returning from the
        // game.
        mDontDismissAnimation = true
        mAnimationLineUpControl.showCompleteView(
            imageBean,
            mViewPaper.currentItem,
            imageBean.diffType == 3
        )
    }

    override fun onShowCloseAnimation(
        imageBean: ImageBean,
        type: Int,
        index: Int,
        showNextItem: Boolean
    ) {
        // Runs the replay animation with false and the same trouble flag, then dismisses it,
        // optionally advances the list to the next item, and finally tries an interstitial.
        mAnimationLineUpControl.changeReplayAnimation(
            false,
            mHomeListControl,
            imageBean,
            mViewPaper.currentItem,
            imageBean.diffType == 3
        ) {
            mAnimationLineUpControl.dismiss()
            //下一关
            if (showNextItem) onNotifyNextItem(type, index)
            onShowAd()
        }
    }

    override fun onShowAd() { // 插屏广告
        // Both AdUtils conditions must hold; AdCompleteTrackAction sends its tracking event only
        // if the ad completes.
        if (!AdUtils.isShowInterstitialAd() || !AdUtils.isShowBlockInterstitial()) return
        ads.showAd(AdType.INTERSTITIAL, AdCompleteTrackAction)
    }

    override fun onResume() {
        super.onResume()
        refreshActiveDay()
        // The flag is read and then always reset, so it spares the animation on one resume only.
        if (!mDontDismissAnimation)
            mAnimationLineUpControl.dismiss()
        mDontDismissAnimation = false
    }

    private fun refreshActiveDay() {
        // Runs on every resume. When CalendarUtil reports state 2, the active-day count goes up by
        // one and the stored time is moved to now, so further resumes that do not report state 2
        // leave the count alone.
        val lastActiveTime = SPConfig.LAST_ACTIVE_DAY_TIME.getValue<Long>()
        val timeState = CalendarUtil.getTimeState(lastActiveTime)
        if (timeState == 2) {//新的天
            SPConfig.ACTIVE_DAY_SUM.setValue(SPConfig.ACTIVE_DAY_SUM.value<Int>() + 1)
            SPConfig.LAST_ACTIVE_DAY_TIME.setValue(System.currentTimeMillis())
        }
    }

    private fun changeHomeVisible(
        isVisible: Boolean,
        canChange: () -> Unit
    ) {
        val paperRootView = findViewById<View>(R.id.rl_center)
        val listRootView = findViewById<View>(R.id.rl_list)
        // Returns without running canChange while either panel is still animating, which drops
        // repeated taps during a slide.
        if (!isAnimationEnd(paperRootView) || !isAnimationEnd(listRootView)) return
        canChange()
        val interpolator = DecelerateInterpolator()
        // When showing the list, the pager panel exits to the top and the list enters from the
        // bottom; when hiding it, the reverse anims are used.
        val animationDetail = AnimationUtils.loadAnimation(
            mContext,
            if (isVisible) R.anim.exit_to_top else R.anim.enter_from_top
        )
        // Both animations last 500 ms with the same interpolator, so the list animation's end
        // marks when both are done.
        animationDetail.duration = 500
        animationDetail.interpolator = interpolator
        val animationList = AnimationUtils.loadAnimation(
            mContext,
            if (isVisible) R.anim.enter_from_bottom else R.anim.exit_from_bottom
        )
        animationList.duration = 500
        animationList.interpolator = interpolator
        // Final visibility is set only when the list animation ends. Showing the list hides the
        // pager panel and the settings button and shows the home button; hiding it does the
        // reverse.
        animationList.setAnimationListener(object : AnimationListenerImp {
            override fun onAnimationEnd(animation: Animation?) {
                super.onAnimationEnd(animation)
                paperRootView.visibility = if (isVisible) View.GONE else View.VISIBLE
                listRootView.visibility = if (isVisible) View.VISIBLE else View.GONE
                findViewById<View>(R.id.iv_set).visibility =
                    if (isVisible) View.GONE else View.VISIBLE
                findViewById<View>(R.id.iv_home).visibility =
                    if (isVisible) View.VISIBLE else View.GONE
            }
        })
        // Both panels must be visible while their animations play, whichever one ends hidden.
        paperRootView.visibility = View.VISIBLE
        listRootView.visibility = View.VISIBLE
        paperRootView.startAnimation(animationDetail)
        listRootView.startAnimation(animationList)
    }

    private fun isAnimationEnd(view: View): Boolean {
        // A view with no animation, or a finished one, counts as idle.
        return view.animation == null || view.animation.hasEnded()
    }

    /**
     * A video ad is preferred, then an interstitial, then a fallback. On video, REWARD tracks,
     * grants the reward and closes, while COMPLETE without a reward only closes. On interstitial,
     * only COMPLETE tracks, grants and closes.
     */
    private fun clickWatchVideo(rewarded: () -> Unit, closeAD: () -> Unit) {

        if (ads.hasAd(AdType.VIDEO)) {
            mNoAdLockClick = 0
            ads.showAd(AdType.VIDEO) { result ->
                if (result === AdResult.REWARD) {
                    AdjustConstant.adjustRewardeImg()
                    rewarded()
                    closeAD()
                } else if (result === AdResult.COMPLETE) closeAD()
            }

        } else if (ads.hasAd(AdType.INTERSTITIAL)) {
            mNoAdLockClick = 0
            ads.showAd(AdType.INTERSTITIAL) { result ->
                if (result === AdResult.COMPLETE) {
                    sdkX.trackEvent(EventEndPoint.ADJUST, "creute", null)
                    rewarded()
                    closeAD()
                }
            }
        } else {
            // Without any ad, the first three taps (counter 0, 1, 2) and every offline tap only
            // show a loading toast. The fourth online tap grants the reward and resets the
            // counter, for example counter 3 with network gives the reward and sets it back to 0.
            if (mNoAdLockClick <= 2 || !AppUtil.hasNet(mContext)) {
                mNoAdLockClick++
                Toast.makeText(mContext, R.string.draw_loading_ad, Toast.LENGTH_SHORT).show()
                return
            }
            mNoAdLockClick = 0
            rewarded()
            closeAD()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the presenter release what it set up with this context.
        mMainPresenter.destroy(mContext)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // A positive decor height means the window has been laid out, so the measured position is
        // meaningful.
        if (hasFocus && window.decorView.height > 0) {
            val view = findViewById<View>(R.id.view)
            val location = IntArray(2)
            view.getLocationInWindow(location)
            // A y position within the top tenth of the window is taken as the system bar height.
            // For example, with a 2000 px decor, y = 60 is under 200, so it is stored and the top
            // bar is refitted.
            if (location[1].toFloat() < window.decorView.height / 10f) {
                WindowUtil.setSystemMenuHeight(location[1])
                WindowUtil.fixPageMenuHeight(findViewById(R.id.rl_top))
            }
        }
    }

    override fun onBackPressed() {
        // Back is swallowed while the line-up animation control is showing, and it closes the list
        // panel first if that is open.
        if (mAnimationLineUpControl.isShow()) {
            return
        }
        if (findViewById<View>(R.id.rl_list).visibility == View.VISIBLE) {
            changeHomeVisible(false){}
            return
        }
        // Exits only when ClickEventUtils reports a repeat press for id -1 within 3000; otherwise
        // a toast prompts the user to press again.
        if (ClickEventUtils.doubleClickView(-1, 3000)) {
            AppUtil.killApp(this)
            super.onBackPressed()
        } else {
            Toast.makeText(mContext, R.string.draw_click_exit_tip, Toast.LENGTH_SHORT).show()
        }
    }
}

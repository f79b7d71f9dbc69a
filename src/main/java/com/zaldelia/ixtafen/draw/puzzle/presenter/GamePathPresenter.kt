package com.zaldelia.ixtafen.draw.puzzle.presenter

import android.content.Context
import com.zaldelia.ixtafen.draw.puzzle.config.SPConfig
import com.zaldelia.ixtafen.draw.puzzle.constant.AnyConstant
import com.zaldelia.ixtafen.draw.puzzle.data.ScoreData
import com.zaldelia.ixtafen.draw.puzzle.database.LevelConfigSQLHelper
import com.zaldelia.ixtafen.draw.puzzle.model.ConfigBean
import com.zaldelia.ixtafen.draw.puzzle.model.ImageBean
import com.zaldelia.ixtafen.draw.puzzle.model.Score
import com.zaldelia.ixtafen.draw.puzzle.ui.dialog.CustomConfigDialog
import com.zaldelia.ixtafen.draw.puzzle.ui.dialog.OnCustomChangeListener
import com.zaldelia.ixtafen.draw.puzzle.util.MainUtil
import com.zaldelia.utils.rxjava.RxJavaCreate
import io.reactivex.ObservableEmitter

/**
 * 路径填色的游戏逻辑
 *
 * The board reports through [controlPresenter]. Streaks, the prop state and the rewarded gold come
 * from [GamePresenter]; a level's steps, combo time and board parameters come from its ConfigBean.
 */
class GamePathPresenter(private val mListener: OnGamePathPresenterListener) :
    ControlPresenter.OnControlListener, OnGamePresenterListener, OnCustomChangeListener {

    companion object {
        /**
         * Score of one filled cell. The default word score, row * col * 100, is a whole picture
         * filled without a combo.
         */
        const val CELL_SCORE = 100

        /**
         * The n-th fill of a streak adds (n - 1) * COMBO_SCORE.
         */
        const val COMBO_SCORE = 100
    }

    val controlPresenter = ControlPresenter(this)

    private val mGamePresenter = GamePresenter(this)

    private val mGameResPresenter: GameResPresenter by lazy(GameResPresenterCreator)

    var colorType = 1
        private set
    internal var mDiffType = 0
    internal var mLevelType = 1
    internal lateinit var mGameKey: String
    internal var mGameLevel = 0
    var mRol = 0
    internal lateinit var mImagePath: String
    internal lateinit var mPreviewImagePath: String
    internal lateinit var mCardName: String

    /**
     * Best score stored for the level.
     */
    internal var mMaxScore = 0

    /**
     * World best of the level.
     */
    internal var mWordScore = 0

    /**
     * Until onInitGameParams reads the level's config, the easy defaults apply, and mComboTime
     * starts from them too.
     */
    private var mConfigBean = ConfigBean.getDefaultArg(ImageBean.LEVEL_TYPE_EASY)

    /**
     * How long a combo stays on screen, in ms (comboTime of the level's ConfigBean is in s).
     */
    var mComboTime: Long = mConfigBean.comboTime * 1000L
        private set

    var mRemainingStep = 0
        private set

    private var mCountPath = 0
    private var mLineArea = 0
    private var mPathLength = 0
    private var mBaseScoreCount = 0
    private var mComboScoreCount = 0
    private var mCurScoreCount = 0

    /**
     * This game cleared the level for the first time.
     */
    private var mIsFirstClear = false

    val diffType: Int get() = mDiffType
    val levelType: Int get() = mLevelType
    val cardName: String get() = mCardName
    val previewImagePath: String get() = mPreviewImagePath
    val propState: Int get() = mGamePresenter.getPropState()
    val tutorialStep: Int get() = mGamePresenter.getTutorialStep()
    val isShowRate: Boolean get() = SPConfig.IS_SHOW_RATE.value

    fun bindData(
        colorType: Int, levelType: Int, gameKey: String, diffType: Int, level: Int, rol: Int,
        svgPath: String, previewPath: String, cardName: String, score: Int, wordScore: Int
    ) {
        this.colorType = colorType
        mLevelType = levelType
        mGameKey = gameKey
        mDiffType = diffType
        mGameLevel = level
        mRol = rol
        mImagePath = svgPath
        mPreviewImagePath = previewPath
        mCardName = cardName
        mMaxScore = score
        mWordScore = wordScore
        mGamePresenter.bindData(levelType, gameKey, level, rol, svgPath, previewPath, cardName)
    }

    override fun getBgColor(): IntArray {
        return MainUtil.getMainColors(colorType, mDiffType == 3)
    }

    /**
     * Runs on the thread that builds the "init" map: the level's ConfigBean is read here, falling
     * back to the stored defaults of its level type, then to the built-in ones.
     */
    override fun onInitGameParams(param: MutableMap<String, Any>) {
        val helper = LevelConfigSQLHelper.getInstance()
        val config = helper.getSvgInfo(mGameKey)
            ?: helper.getSvgInfo(ConfigBean.getLevelDefaultArgKey(mLevelType))
            ?: ConfigBean.getDefaultArg(mLevelType)
        mConfigBean = config
        mComboTime = config.comboTime * 1000L
        param[ControlPresenter.ARGS_PREFER_FACTOR] = config.diffFactory
        param[ControlPresenter.ARGS_MAX_SEQUENCE] = config.maxLength
        param[ControlPresenter.ARGS_PREFER_LENGTH_RANG] = intArrayOf(config.diffMin, config.diffMax)
        param[ControlPresenter.ARGS_NEW_IN_CREASE] = config.inCrease
        param[ControlPresenter.ARGS_MAX_NUMBER] = config.maxNumber
        val safeArea = mListener.getGameSafeArea()
        // A safe area goes into the map only when both sides are positive; otherwise the key stays
        // absent.
        if (safeArea[0] > 0.0 && safeArea[1] > 0.0) {
            param[ControlPresenter.ARGS_SAFE_AREA] = safeArea
        }
    }

    /**
     * A new board: every path can be filled once, with addStep moves to spare.
     */
    override fun onInitResult(count: Int, lineArea: Int) {
        mCountPath = count
        mLineArea = lineArea
        // For example, 10 paths with addStep 3 give 13 steps.
        mRemainingStep = count + mConfigBean.addStep
        // Scores restart with every new board.
        mBaseScoreCount = 0
        mComboScoreCount = 0
        mCurScoreCount = 0
        mListener.onInitResult(count)
    }

    /**
     * Every move made without a prop costs a step, also one that fills nothing. With no step left
     * the board's moves are ignored; running out before the last path fails the level.
     */
    override fun onGameProgressChange(count: Int, lineArea: Int, disappear: Int, param: DoubleArray) {
        // A move made while a prop is active neither costs a step nor can fail the level here.
        val isMove = propState == GamePresenter.PROP_TYPE_NO
        if (isMove) {
            // With no step left, the move is dropped before GamePresenter sees it.
            if (mRemainingStep <= 0) {
                return
            }
            mRemainingStep--
            mListener.onStepChange()
        }
        // The scoring callbacks read mPathLength, so it is set before GamePresenter gets the
        // progress.
        mPathLength = disappear
        mGamePresenter.gameProgressChange(count, lineArea, disappear)
        // This fails only on the move that spent the last step, and only while lineArea is still
        // below count.
        if (isMove && mRemainingStep == 0 && lineArea < count) {
            mListener.onPlayComplete(false)
        }
    }

    override fun onLineGridChange(colorIndex: Int) {
        mListener.onLineGridChange(colorIndex)
    }

    override fun onScaleEnd(scale: Double) {
        mListener.onScaleEnd(scale)
    }

    /**
     * A fill scores its cells, plus the combo bonus from the second fill of a streak on. An erase
     * takes the erased cells' score back.
     */
    override fun onPlayProgressChange(
        count: Int, progress: Int, useProp: Boolean, isClear: Boolean, disconnect: Boolean,
        countTime: Long, progressTime: Long, oldContinuousCount: Int, curContinuousCount: Int
    ) {
        val baseScore = mPathLength * CELL_SCORE
        if (isClear) {
            // An erase takes back only the cell score. Combo points already earned stay in
            // mComboScoreCount and in mCurScoreCount.
            mBaseScoreCount -= baseScore
            mCurScoreCount -= baseScore
            mListener.onClearScore(-baseScore)
        } else {
            // A streak's first fill scores no combo. For example, a 6-cell path as the 3rd fill of
            // a streak scores 600 + 200 = 800.
            val comboScore = if (curContinuousCount >= 2) (curContinuousCount - 1) * COMBO_SCORE else 0
            mBaseScoreCount += baseScore
            mComboScoreCount += comboScore
            mCurScoreCount += baseScore + comboScore
            mListener.onPlayProgressChange(curContinuousCount, baseScore, comboScore)
        }
    }

    /**
     * The last path only scores its cells: GamePresenter reports no streak for it.
     */
    override fun onPlayComplete() {
        val baseScore = mPathLength * CELL_SCORE
        mBaseScoreCount += baseScore
        mCurScoreCount += baseScore
        mListener.onPlayComplete(true)
    }

    override fun onUseProp(type: Int) {
        mListener.onUseProp(type)
    }

    override fun onCustomChange(bean: ConfigBean) {
        // mComboTime keeps its value until onInitGameParams sets it again.
        mConfigBean = bean
        mListener.onConfigChange()
    }

    fun setUsePropState(type: Int) {
        mGamePresenter.setUsePropState(type)
    }

    fun canUseClear(): Boolean = mGamePresenter.canUseClear()

    fun isShowTutorial(): Boolean = mGamePresenter.isShowTutorial()

    /**
     * Pinching only matters on boards that are not fixed (ControlPresenter fixes those below 10
     * columns).
     */
    fun isShowScaleTutorial(): Boolean = mRol >= AnyConstant.SCALE_ROL && mGamePresenter.isShowScaleTutorial()

    fun isShowStepTutorial(): Boolean = SPConfig.IS_COURSE_SHOW_STEP.value > 0

    fun isShowWandProp(): Boolean = mGamePresenter.isShowWandProp()

    fun isShowGunProp(): Boolean = mGamePresenter.isShowGunProp()

    /**
     * Large boards move the view on to the next path to fill.
     */
    fun checkFocusNext() {
        if (mRol >= AnyConstant.FOCUS_ROL) {
            controlPresenter.focusNext()
        }
    }

    fun resetState() {
        mGamePresenter.resetState()
    }

    fun addCurStepCount(count: Int) {
        // There is no upper bound on the steps.
        mRemainingStep += count
    }

    fun fillAll(last: Int) {
        controlPresenter.fillAll(last)
    }

    fun getCurScoreCount(): Int = mCurScoreCount

    fun getMaxScore(): Int = mMaxScore

    /**
     * Score of the whole picture without a combo.
     */
    fun getBaseScore(): Int = mLineArea * CELL_SCORE

    /**
     * Best possible score: every cell, and every path in one streak.
     */
    fun getFullMark(): Int {
        // This equals 1 + 2 + ... + (n - 2), because the last path scores no combo. For example, 5
        // paths give 6, which is 600 on top of the cells.
        val comboLevels = if (mCountPath > 2) (mCountPath - 1) * (mCountPath - 2) / 2 else 0
        return getBaseScore() + comboLevels * COMBO_SCORE
    }

    /**
     * A score as a rate from 1 to 10: tenths of the full mark, 0 for no score.
     */
    private fun getRate(score: Int): Int {
        val fullMark = getFullMark()
        // For example, 4500 of a full mark of 6000 rates 7. Any positive score rates at least 1,
        // and a score above the full mark caps at 10.
        return if (score <= 0 || fullMark <= 0) 0 else (score * 10 / fullMark).coerceIn(1, 10)
    }

    /**
     * A first clear (no stored score) pays 10 per rate point, a replay 1 (or 1 to 2 above rol 10).
     */
    fun getPassGold(oldScore: Int): Int {
        return if (oldScore == 0) {
            mGamePresenter.getRewardedGold(mRol, 0, getRate(mCurScoreCount))
        } else {
            mGamePresenter.getRewardedGold(mRol, getRate(oldScore), 0)
        }
    }

    /**
     * Combo score / base score * integral * the gold of one rate point.
     */
    fun getComboGold(oldScore: Int): Int {
        // No cell score pays no combo gold, and this also keeps the division off zero.
        if (mBaseScoreCount <= 0) {
            return 0
        }
        val baseGold = mGamePresenter.getRewardedGold(mRol, 0, 1)
        // For example, combo 1200 over base 6000, with integral 2 and baseGold 10, gives 0.2 * 2 *
        // 10 = 4.
        return (mComboScoreCount.toFloat() / mBaseScoreCount * mConfigBean.integral * baseGold).toInt()
    }

    /**
     * Beating the world best pays like a better replay against it.
     */
    fun getWorldBestGold(oldScore: Int): Int {
        // A world best of 0 means none is stored yet, and that pays nothing. The best must be
        // strictly beaten.
        return if (mWordScore in 1 until mCurScoreCount) {
            mGamePresenter.getRewardedGold(mRol, getRate(mWordScore), getRate(mCurScoreCount))
        } else {
            0
        }
    }

    /**
     * Beating the stored score on a replay: (new rate - old rate + 1) * 5, or 1 to 2 within the
     * same rate.
     */
    fun getNewScoreGold(oldScore: Int): Int {
        // An oldScore of 0 is a first clear, which getPassGold pays instead.
        return if (oldScore in 1 until mCurScoreCount) {
            mGamePresenter.getRewardedGold(mRol, getRate(oldScore), getRate(mCurScoreCount))
        } else {
            0
        }
    }

    /**
     * 游戏完成
     */
    fun gameComplete(context: Context, score: Int) {
        val lastLevel = SPConfig.getGameLastLevel(mLevelType)
        // A first clear raises the highest level and stores the score; a replay keeps the best.
        if (lastLevel < mGameLevel) {
            mIsFirstClear = true
            SPConfig.setGameLastLevel(mLevelType, mGameLevel)
            UpDbImageDataSubscriber(mGameKey, score)
            MainPresenter.sendUpListBroadcast(context, mGameKey, mLevelType, score)
        } else {
            UpScoreSubscriber(mGameKey, score, context, mLevelType)
        }
        // This is kept in memory so that a replay in this screen compares against the new best.
        if (score > mMaxScore) {
            mMaxScore = score
        }
        if (score > mWordScore) {
            mWordScore = score
            ScoreData.upScore(Score(mGameKey, score), ScoreCallback)
            MainPresenter.sendUpListWordBroadcast(context, mGameKey, mLevelType, score)
            mListener.onWordScoreChange()
        }
    }

    fun getSvgBean(end: (ImageBean) -> Unit) {
        SvgBeanSubscriber(mGameKey, end)
    }

    /**
     * 创建图片
     */
    fun createImage(context: Context, colorType: Int, isTrouble: Boolean, outPath: String, onResult: () -> Unit) {
        mGamePresenter.createImage(context, colorType, outPath, onResult, isTrouble)
    }


    /**
     * Admin: the level's current settings become the defaults of its level type.
     */
    fun saveConfig(context: Context) {
        val bean = ConfigBean()
        // This works on a copy, so the level's own bean keeps its svgKey.
        mConfigBean.copy(bean)
        bean.svgKey = ConfigBean.getLevelDefaultArgKey(mLevelType)
        object : RxJavaCreate<Boolean>() {
            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                super.subscribe(emitter)
                LevelConfigSQLHelper.getInstance().insertOrUpSvgInfo(bean)
                emitter.onComplete()
            }
        }
    }

    /**
     * Admin: edits the level's settings; a change restarts the game.
     */
    fun showConfigDialog(context: Context) {
        val bean = ConfigBean()
        // The dialog edits a copy; mConfigBean only changes through onCustomChange.
        mConfigBean.copy(bean)
        bean.svgKey = mGameKey
        CustomConfigDialog(context, this).show(bean)
    }

    /**
     * The home list shows the level's card as closed.
     */
    fun sendShowCloseView(context: Context) {
        MainPresenter.sendShowCloseView(context, mGameKey, mLevelType)
    }

    /**
     * The home list plays its closing animation on this level's card and, when this game unlocked
     * a next level, moves on to it.
     */
    fun sendShowCloseAnimation(context: Context) {
        // These values are copied so the callback sends this game's values even if the fields
        // change before it runs.
        val gameKey = mGameKey
        val levelType = mLevelType
        val unlocked = mIsFirstClear
        PlayNextGameSubscriber(levelType, mGameLevel, this) { hasNext ->
            MainPresenter.sendShowCloseAnimationBroadcast(context, gameKey, levelType, unlocked && hasNext)
        }
    }

    /**
     * The board stops reporting to this screen.
     */
    fun destroy(context: Context) {
        controlPresenter.mChannel?.setMethodCallHandler(null)
    }
}

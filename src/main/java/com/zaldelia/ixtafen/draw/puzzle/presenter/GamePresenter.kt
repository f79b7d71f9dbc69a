/*
 * Runs one coloring puzzle round. bindData or playNextGame loads the level's key, type, number,
 * paths, name and granularity. gameProgressChange is fed each new filled-path count and turns it
 * into streak timing, the one-shot prop flag and listener callbacks. gameComplete saves the best
 * level through SPConfig and the score through SvgSQLHelper. Database and bitmap work sit in
 * anonymous RxJavaCreate subclasses: subscribe does the work and onNext hands the result back.
 * mLastProgressPath, mContinuousCount, mPlayChangeTime and mPropType are shared by
 * gameProgressChange and resetState, which restarts them for a replay.
 */
package com.zaldelia.ixtafen.draw.puzzle.presenter

import android.content.Context
import android.graphics.Bitmap
import com.zaldelia.ixtafen.draw.puzzle.config.SPConfig
import com.zaldelia.ixtafen.draw.puzzle.database.SvgSQLHelper
import com.zaldelia.ixtafen.draw.puzzle.model.ImageBean
import com.zaldelia.utils.BitmapUtils
import com.zaldelia.utils.LogUtils
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.ThumbnailUtil
import com.zaldelia.utils.rxjava.RxJavaCreate
import io.reactivex.ObservableEmitter
import kotlin.random.Random

class GamePresenter(private val mListener: OnGamePresenterListener) {

    /**
     * Prop type codes held in mPropType, plus CONTINUOUS_TIME: the longest gap in milliseconds
     * between two fills that still counts as one streak.
     */
    companion object {
        /**
         * 无道具
         */
        const val PROP_TYPE_NO = 1

        /**
         * 消除
         */
        const val PROP_TYPE_CLEAR = 2

        /**
         * 魔法棒
         */
        const val PROP_TYPE_WAND = 3

        /**
         * 喷枪
         */
        const val PROP_TYPE_GUN = 4

        /**
         * 连续填充
         */
        const val CONTINUOUS_TIME: Long = 3000
    }

    /**
     * 当前使用的道具
     */
    private var mPropType = PROP_TYPE_NO

    /**
     * 当前游戏内容的预览图地址
     */
    private lateinit var mPreviewImagePath: String

    /**
     * 当前游戏内容的svg路径
     */
    private lateinit var mImagePath: String

    /**
     * 游戏的唯一标识
     */
    private lateinit var mGameKey: String

    /**
     * 当前关卡类型
     */
    private var mLevelType = 1

    /**
     * 当前关卡
     */
    private var mGameLevel: Int = 0

    /**
     * 当前游戏内容名称
     */
    private lateinit var mCardName: String

    /**
     * 游戏颗粒度,
     */
    var mRol: Int = 0

    /**
     * 资源presenter
     */
    private val mGameResPresenter: GameResPresenter by lazy {
        // Built on first use, which in this class is only inside createImage.
        GameResPresenter()
    }

    /**
     * 最后填颜色的位置
     */
    private var mLastProgressPath = 0

    /**
     * 游戏颜色变化的时间
     */
    private var mPlayChangeTime: Long = 0

    /**
     * 当前填色的颜色变化连续次数
     */
    private var mContinuousCount: Int = 0

    /**
     * Set back to true by resetState; this class never reads it.
     */
    var isShowContinueDialog =true

    /**
     * Must run before any getter or gameComplete, because the lateinit paths, key and name throw
     * until assigned. It does not clear progress or streak state; resetState does that.
     */
    fun bindData(levelType: Int, gameKey: String, level: Int, rol: Int, svgPath: String, previewPath: String , cardName: String) {
        mPreviewImagePath = previewPath
        mImagePath = svgPath
        mGameKey = gameKey
        mLevelType = levelType
        mGameLevel = level
        mCardName = cardName
        mRol = rol
    }

    /**
     * 更新图库的数据信息
     */
    private fun upDbImageData(svgKey: String, rate: Int) {
        // Overwrites the stored score and marks the entry played, whether or not the new rate is
        // higher, unlike upRate.
        object: RxJavaCreate<Boolean>() {
            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                super.subscribe(emitter)
                val infoBean = SvgSQLHelper.getInstance().getSvgInfo(svgKey)
                infoBean.score = rate
                infoBean.isPlay = true
                SvgSQLHelper.getInstance().insertOrUpSvgInfo(infoBean)
                emitter.onComplete()
            }
        }
    }

    /**
     * 更新图库的评分
     */
    private fun upRate(context: Context, svgKey: String, gameType: Int, rate: Int) {
        object: RxJavaCreate<Boolean>() {
            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                super.subscribe(emitter)
                val infoBean = SvgSQLHelper.getInstance().getSvgInfo(svgKey)
                // Only a higher rate is saved, so a replay never lowers the best score.
                if (infoBean.score < rate) {
                    infoBean.score = rate
                    SvgSQLHelper.getInstance().insertOrUpSvgInfo(infoBean)
                    emitter.onNext(true)
                } else {
                    emitter.onNext(false)
                }
                emitter.onComplete()
            }

            override fun onNext(result: Boolean) {
                super.onNext(result)
                if (result) {
                    // Runs only when the score was raised, so the list refresh broadcast is
                    // skipped for replays that did not improve.
                    MainPresenter.sendUpListBroadcast(context, svgKey, gameType, rate)
                }
            }
        }
    }

    /**
     * 游戏进度发生变化
     * @param count int 游戏总共需要填色的路径数量
     * @param progress int 游戏当前填色的路径数量
     * @param pathLength 当前填色路径的长度
     */
    fun gameProgressChange(count: Int, progress: Int, pathLength: Int) {
        // 通知用道具成功
        mListener.onUseProp(mPropType)
        // 判断颜色是否改变
        if (progress == mLastProgressPath) {
            // The same count as last time means no new path was filled. The prop was already
            // reported through onUseProp above, so it is still cleared here.
            mPropType = PROP_TYPE_NO
            return
        }
        // Streak size before this fill, passed to the listener so it can compare old and new
        // counts.
        val lastContinuousCount = mContinuousCount
        // 判断填色是否为连续填色
        var startsNewStreak = false
        // The first fill after resetState always opens a streak of 1.
        if ( mContinuousCount == 0) {
            startsNewStreak = true
            mContinuousCount += 1
        } else {
            // For example, if the last change was at 10000 ms and now is 12000 ms, the gap of 2000
            // is under 3000, so the streak grows. At 14000 ms the gap of 4000 restarts it at 1.
            if (System.currentTimeMillis() - mPlayChangeTime < CONTINUOUS_TIME) {
                startsNewStreak = false
                mContinuousCount += 1
            } else {
                startsNewStreak = true
                mContinuousCount = 1
            }
        }
        // Taken before mPlayChangeTime moves, so it is the gap since the previous forward fill (or
        // since resetState).
        val currentContinuousTime = System.currentTimeMillis() - mPlayChangeTime
        // 判断填色是否结束
        if (count == progress) {
            // When every path is filled only onPlayComplete fires, and onPlayProgressChange is
            // skipped.
            mListener.onPlayComplete()
        } else {
            // 通知填充发生变化
            mListener.onPlayProgressChange(
                    count,// 填色次数
                    progress,// 填色进度
                    mPropType != PROP_TYPE_NO,// 是否使用道具
                    mPropType == PROP_TYPE_CLEAR,// 是否使用消除道具
                    startsNewStreak,//  是否为单次填色
                    CONTINUOUS_TIME,// 连续填色判断的时间
                    currentContinuousTime,// 当前填色累计时间
                    lastContinuousCount,// 更新前的连续计数
                    mContinuousCount// 当前连续填色数量
            )
        }
        // A prop applies to one progress change only.
        mPropType = PROP_TYPE_NO
        // 重置数据
        if (mLastProgressPath < progress) {
            // The timestamp moves only when progress grew. A clear that lowers progress does not
            // restart the streak window, but mLastProgressPath still drops to the new value below.
            mPlayChangeTime = System.currentTimeMillis()
        }
        mLastProgressPath = progress
    }

    /**
     * 使用道具
     * @param type Int 道具类型
     */
    fun setUsePropState(type: Int) {
        mPropType = type
    }

    /**
     * 获取当前的选中类型
     */
    fun getPropState(): Int {
        return mPropType
    }

    /**
     * 是否可以使用消除
     * @return Boolean
     */
    fun canUseClear(): Boolean {
        // Clearing needs at least one path filled since the last reset.
        return mLastProgressPath > 0
    }

    /**
     * 获取消除个数
     */
    private fun getClearCount(): Int {
        // Maps granularity to a clear count. For example, mRol 14 falls in the ≤15 band and gives
        // 3. Every value from 6 to 12 gives 2, and anything above 45 gives 10.
        return if (mRol <= 5) {
            1
        } else if (mRol <= 8) {
            2
        } else if (mRol <= 10) {
            2
        } else if (mRol <= 12) {
            2
        } else if (mRol <= 15) {
            3
        } else if (mRol <= 20) {
            4
        } else if (mRol <= 25) {
            5
        } else if (mRol <= 30) {
            6
        } else if (mRol <= 35) {
            7
        } else if (mRol <= 40) {
            8
        } else if (mRol <= 45) {
            9
        } else {
            10
        }
    }

    /**
     * 获取游戏的后台倒计时
     * @return Long 游戏总共计划使用的时间
     */
    fun getGameCountTime(): Long {
        // Countdown in milliseconds grows with granularity. For example, mRol 14 gives 150 * 1000
        // = 150000 and mRol 50 gives 540000. Products are computed as Int, which these sizes fit,
        // then widened.
        return if (mRol <= 5) {
            60 * 1000
        } else if (mRol <= 8) {
            90 * 1000
        } else if (mRol <= 10) {
            105 * 1000
        } else if (mRol <= 12) {
            120 * 1000
        } else if (mRol <= 15) {
            150 * 1000
        } else if (mRol <= 20) {
            210 * 1000
        } else if (mRol <= 25) {
            240 * 1000
        } else if (mRol <= 30) {
            300 * 1000
        } else if (mRol <= 35) {
            360 * 1000
        }  else if (mRol <= 40) {
            420 * 1000
        } else if (mRol <= 45) {
            480 * 1000
        } else {
            540 * 1000
        }.toLong()
    }

    /**
     * 获取预览图地址
     * @return String
     */
    fun getPreviewImagePath(): String {
        return mPreviewImagePath
    }

    /** 获取svg路径
     * @return String
     */
    fun getImagePath(): String {
        return mImagePath
    }

    /**
     * 游戏完成
     */
    fun gameComplete(context: Context, rate: Int) {
        // A level above the stored last level is a first clear. For example, last 4 and current 5
        // advances SPConfig, overwrites the score and broadcasts at once. Any lower or equal level
        // only goes through upRate.
        val lastLevel = SPConfig.getGameLastLevel(mLevelType)
        if (lastLevel < mGameLevel) {
            SPConfig.setGameLastLevel(mLevelType, mGameLevel)
            upDbImageData(mGameKey, rate)
            MainPresenter.sendUpListBroadcast(context, mGameKey, mLevelType, rate)
        } else {
            upRate(context, mGameKey, mLevelType, rate)
        }
    }

    /**
     * 下一个关卡,
     * @param end Boolean 获取成功的情况
     */
    fun playNextGame(end: (Boolean) -> Unit) {
        // Level and type are copied before the async query, so it looks up the level after the one
        // current at call time.
        val nextLevel = mGameLevel + 1
        val gameType = mLevelType
        object: RxJavaCreate<Any>() {
            override fun onError(e: Throwable?) {
                super.onError(e)
                LogUtils.err("onError", e?.message)
            }

            override fun onNext(o: Any) {
                super.onNext(o)
                // The map always carries "result" and has "svg" only on success. On failure the
                // current fields stay as they are. end is called either way from onNext, but not
                // from onError, which only logs.
                val objectHashMap = o as HashMap<String, Any>
                val success = objectHashMap["result"] as Boolean
                if (success) {
                    val temp = objectHashMap["svg"] as ImageBean
                    mPreviewImagePath = temp.previewPath
                    mImagePath = temp.svgPath
                    mGameKey = temp.key
                    mLevelType = temp.levelType
                    mGameLevel = temp.level
                    mCardName = temp.svgName
                    mRol = temp.col
                }
                end(success)
            }

            override fun subscribe(emitter: ObservableEmitter<Any>) {
                super.subscribe(emitter)
                val resultMap = HashMap<String, Any>()
                val imageBean = SvgSQLHelper.getInstance().getLevelSvgInfoBean(gameType, nextLevel)
                if (imageBean != null) {
                    resultMap["svg"] = imageBean
                }
                resultMap["result"] = imageBean != null
                emitter.onNext(resultMap)
                emitter.onComplete()
            }
        }
    }

    /**
     * 创建图片
     */
    fun createImage(context: Context, colorType: Int , outPath: String , onResult: () -> Unit, isTrouble: Boolean = false) {
        // Uses the shorter screen side so the image width suits either orientation.
        val maxWidth= minOf(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
        object : RxJavaCreate<Boolean>() {
            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                super.subscribe(emitter)
                val bitmap = mGameResPresenter.getCompleteBitmap(context, colorType, isTrouble, mPreviewImagePath, mCardName, maxWidth)
                // Writes a PNG at quality 100 to outPath and recycles the bitmap after that.
                // onResult runs only after this emit, so the file exists when it is called.
                ThumbnailUtil.conversionFile(bitmap, Bitmap.CompressFormat.PNG, 100, outPath)
                BitmapUtils.recycle(bitmap)
                emitter.onNext(true)
                emitter.onComplete()
            }

            override fun onNext(result: Boolean) {
                super.onNext(result)
                onResult()
            }
        }
    }

    fun getCardName(): String {
        return mCardName
    }

    /**
     * 获取用户的教学初始化步骤
     */
    fun getTutorialStep(): Int {
        // Picks a tutorial stage by matching the last cleared level against the level just before
        // each course threshold. If none matches, it falls back to step 1.
        val gameLevel = SPConfig.getGameLastLevel(mLevelType)
        if (gameLevel == SPConfig.COURSE_SHOW_BASE.value - 1) {
            return 1
        }

        if (gameLevel == SPConfig.COURSE_SHOW_PROP_WAND.value - 1) {
            return 2
        }

        if (gameLevel == SPConfig.COURSE_SHOW_PROP_SPRAY.value - 1) {
            return 3
        }
        return 1
    }

    /**
     * 是否显示教学
     */
    fun isShowTutorial(): Boolean {
        val gameLastLevel = SPConfig.getGameLastLevel(mLevelType)
        // Only type 1 levels show tutorials, and only when the level being played is the one right
        // after the last cleared level.
        if (mLevelType == 1 && mGameLevel == gameLastLevel + 1) {
            if (gameLastLevel == SPConfig.COURSE_SHOW_BASE.value - 1) {
                return true
            }

            if (gameLastLevel == SPConfig.COURSE_SHOW_PROP_WAND.value - 1) {
                return true
            }

            if (gameLastLevel == SPConfig.COURSE_SHOW_PROP_SPRAY.value - 1) {
                return true
            }
        }
        return false
    }

    /**
     * 是否展示伸缩教学
     */
    fun isShowScaleTutorial(): Boolean {
        val gameLastLevel = SPConfig.getGameLastLevel(2)
        // Always reads the progress of type 2, so it is true only for a type 2 game when no type 2
        // level has been cleared and the scale flag is positive.
        return SPConfig.IS_SHOW_SCALE.value > 0 && mLevelType == 2 && gameLastLevel == 0
    }

    /**
     * 是否展示魔法棒
     */
    fun isShowWandProp(): Boolean {
        val gameLastLevel = SPConfig.getGameLastLevel(mLevelType)
        if (mLevelType == 1) {
            // Hidden only while both the best cleared level and the current level are below the
            // wand threshold. Other level types always show it.
            if (gameLastLevel < SPConfig.COURSE_SHOW_PROP_WAND.value && mGameLevel < SPConfig.COURSE_SHOW_PROP_WAND.value) {
                return false
            }
        }
        return true
    }

    /**
     * 是否展示喷枪
     */
    fun isShowGunProp(): Boolean {
        val gameLastLevel = SPConfig.getGameLastLevel(mLevelType)
        if (mLevelType == 1) {
            if (gameLastLevel < SPConfig.COURSE_SHOW_PROP_SPRAY.value && mGameLevel < SPConfig.COURSE_SHOW_PROP_SPRAY.value) {
                return false
            }
        }
        return true
    }

    /**
     * 重新开始游戏
     */
    fun resetState() {
        // Restarting the clock here makes the first gap after a replay count from the restart.
        mPlayChangeTime = System.currentTimeMillis()
        mLastProgressPath = 0
        mContinuousCount = 0
        mPropType = PROP_TYPE_NO
        isShowContinueDialog = true
    }

    /**
     * 获取发送奖励的金币
     */
    fun getRewardedGold(rol: Int ,oldRate: Int , newRate: Int): Int {
        // For example, a first score (old 0, new 3) gives 30, and an improvement from 2 to 3 gives
        // (1 + 1) * 5 = 10. No improvement gives 1 when rol is 10 or less, else 1 or 2, since
        // Random.nextInt(2) returns 0 or 1.
        return if (oldRate == 0) {
            newRate * 10
        } else {
            if (oldRate >= newRate) {
                if (rol <= 10) {
                    1
                } else {
                    1 + Random.nextInt(2)
                }
            } else {
                (newRate - oldRate + 1) * 5
            }
        }
    }

    /**
     * 通过key值获取svg对象
     */
    fun getSvgBean(end: (ImageBean) -> Unit) {
        // The local copy fixes the key at call time, so a later playNextGame swapping mGameKey
        // does not change which entry this query reads.
        val mGameKey = this.mGameKey
        object: RxJavaCreate<ImageBean>() {
            override fun subscribe(emitter: ObservableEmitter<ImageBean>) {
                super.subscribe(emitter)
                val svgInfo = SvgSQLHelper.getInstance().getSvgInfo(mGameKey)
                emitter.onNext(svgInfo)
                emitter.onComplete()
            }

            override fun onNext(result: ImageBean) {
                super.onNext(result)
                end(result)
            }

        }
    }

}

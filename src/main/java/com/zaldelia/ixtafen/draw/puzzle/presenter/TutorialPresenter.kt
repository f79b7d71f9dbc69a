/*
 * Hosts a Flutter view for the finger-guide tutorial and talks to it over one method channel.
 * initTutorialControl must run first: it adds the view, opens the channel and installs the call
 * handler. On the first frame only, it resets the step counters and sends "tutorial" for the
 * chosen part. After that, calls from Flutter drive the listener, while the prop methods send
 * commands back and record whether a prop is active in isPropState and mPropType.
 */
package com.zaldelia.ixtafen.draw.puzzle.presenter

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import com.zaldelia.ixtafen.draw.puzzle.constant.AnyConstant
import com.zaldelia.utils.FileUtils
import com.zaldelia.utils.LogUtils
import com.zaldelia.utils.rxjava.RxJavaCreate
import io.flutter.facade.Flutter
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterView
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers

/**
 * 手指引导
 */
class TutorialPresenter(private val mListener: OnTutorialListener) {

    /**
     * Null until initTutorialControl runs; every method that dereferences it with !! throws if
     * called earlier.
     */
    private var mChannel: MethodChannel? = null
    private var mFlutterView: FlutterView? = null

    /**
     * Index into mPathCountList for the current tutorial part; starts at 0 and rises by one on
     * each "onComplete".
     */
    private var mStep = 0
    private var isFirstTime = true
    /**
     * Path count from each "didInit" call, kept in arrival order; "processChange" reads the entry
     * at mStep.
     */
    private val mPathCountList = ArrayList<Int>()
    /**
     * 1 is the resting value restored after a "lineProcessChange"; any other value comes only from
     * setUsePropState.
     */
    private var mPropType = 1

    private var isPropState = false

    /**
     * 初始化交互
     */
    private fun initChannelCallback() {
        mChannel?.setMethodCallHandler { methodCall, result ->
            val method = methodCall.method
            when (method) {
                "didInit" -> {
                    // Only the first element of the argument list is used as the path count. The
                    // listener then gets how many parts have reported so far, e.g. 1 after the
                    // first call.
                    val count = (methodCall.arguments as List<*>)[0] as Int
                    mPathCountList.add(count)
                    mListener.onInitResult(mPathCountList.size)
                    result.success(null)
                }
                "processChange" -> {
                    val progressList = methodCall.arguments as List<*>
                    // Needs at least mStep + 1 earlier "didInit" calls, otherwise the list index
                    // is out of range.
                    mListener.onGameProgressChange(mPathCountList[mStep], progressList[0] as Int)
                    result.success(null)
                }
                "eraserPosition" -> {
                    val position = methodCall.arguments as DoubleArray
                    mListener.onEraserPosition(position)
                    result.success(null)
                }
                "lineProcessChange" -> {
                    val position = methodCall.arguments as Int
                    mListener.onLineGridChange(position)
                    // A drawn line ends any active prop use: state returns to type 1 and not-prop,
                    // so propState reads 1 afterwards.
                    if (isPropState || mPropType != 1) {
                        mPropType = 1
                        isPropState = false
                    }
                }
                "onComplete" -> {
                    // Advanced before notifying, so the listener and later "processChange" calls
                    // already see the next part's path count.
                    mStep++
                    mListener.onComplete()
                    result.success(null)
                }
                else -> {
                    result.success(null)
                }
            }
        }
    }

    /**
     * 初始化游戏
     */
    private fun initGame(context: Context, step: Int) {
        // Reads the tutorial image bytes and builds the init map in subscribe, then sends it to
        // Flutter as "init" from onNext. RxJavaCreate is given a new-thread scheduler.
        object : RxJavaCreate<Any>(Schedulers.newThread()) {
            override fun onError(e: Throwable?) {
                super.onError(e)
                LogUtils.err("initGame onError", e?.message)
            }

            override fun onNext(params: Any) {
                super.onNext(params)
                mChannel!!.invokeMethod("init", params)
            }

            override fun subscribe(emitter: ObservableEmitter<Any>?) {
                super.subscribe(emitter)
                val data: ByteArray?
                when (step) {
                    // Part 2 uses tutorial_4.png; every other step value uses tutorial_5.png.
                    2 -> {
                        data = FileUtils.readAssetAllByte(context, "data/tut/tutorial_4.png")
                    }
                    else -> {
                        data = FileUtils.readAssetAllByte(context, "data/tut/tutorial_5.png")
                    }
                }
                // Throws NullPointerException if the asset read returned null.
                val imagePair = ControlPresenter.getImageBytePair(data!!)

                val value = mutableListOf<Int>(-1, -1)
                val bgColorsPair = ControlPresenter.getBgColorsPair(value as ArrayList)

                val initGame = mutableMapOf<String, Any>(
                    imagePair, bgColorsPair
                )

                ControlPresenter.setAlwaysDrawLine(initGame)
                setInitGameParams(step, initGame)
                emitter?.onNext(initGame)
                emitter?.onComplete()
            }
        }
    }

    private fun initTutGame(step: Int) {
        val params = HashMap<String, Any>()
        val gameSafeArea = mListener.getGameSafeArea()
        // safeArea and maxBlockSize are sent only when both safe-area dimensions are positive;
        // part is always sent.
        if (gameSafeArea[0] > 0.0 && gameSafeArea[1] > 0.0) {
            params["safeArea"] = gameSafeArea
            params["maxBlockSize"] = AnyConstant.MAX_BLOCK_SIZE
        }
        params["part"] = step
        mChannel!!.invokeMethod("tutorial", params)
    }

    /**
     * Fills fixed generation settings into the caller's map in place. Unlike initTutGame,
     * maxBlockSize is always set here, and only safeArea depends on the positive-size check.
     */
    fun setInitGameParams(step: Int, params: MutableMap<String, Any>) {
        params["preferFactor"] = 0.8f
        params["maxSequence"] = 12
        params["preferLengthRange"] = intArrayOf(2, 5)
        params["newIncrease"] = 2
        params["maxNumberPairs"] = 1000000
        params["initCount"] = 4
        params["newPairNearBy"] = false
        params["fixTransform"] = true
        params["maxBlockSize"] = AnyConstant.MAX_BLOCK_SIZE
        val gameSafeArea = mListener.getGameSafeArea()
        if (gameSafeArea[0] > 0.0 && gameSafeArea[1] > 0.0) {
            params["safeArea"] = gameSafeArea
        }
    }

    fun cancelItem() {
        // Clears the prop flag before telling Flutter to drop the current item; mPropType is left
        // unchanged.
        isPropState = false
        mChannel!!.invokeMethod("cancelItem", null)
    }

    fun fillSameColor() {
        isPropState = true
        mChannel!!.invokeMethod("fillSameColor", null)
    }

    fun fill3Paths() {
        isPropState = true
        mChannel!!.invokeMethod("fill3Paths", null)
    }

    fun clearErase() {
        isPropState = true
        mChannel!!.invokeMethod("erase", null)
    }

    fun setUsePropState(type: Int) {
        mPropType = type
    }

    /**
     * 获取当前使用的工具状态
     */
    val propState: Int
        get() = mPropType

    /**
     * Must be called before any other public method; the view fills viewGroup and is tied to the
     * given lifecycle.
     */
    fun initTutorialControl(activity: Activity, viewGroup: ViewGroup, lifecycle: Lifecycle, step: Int) {
        mFlutterView = Flutter.createView(activity, lifecycle, null)
        viewGroup.addView(
            mFlutterView,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        mChannel = MethodChannel(mFlutterView, "com.ixtafen/pixelPuzzle")
        // The handler is installed before the first-frame listener, so calls from Flutter after
        // "tutorial" already reach it.
        initChannelCallback()
        mFlutterView!!.addFirstFrameListener {
            // isFirstTime makes the reset and the "tutorial" call happen only once, even if more
            // first-frame events fire. The new part starts with mStep at 0 and an empty path list.
            if (isFirstTime) {
                mStep = 0
                mPathCountList.clear()
                initTutGame(step)
                isFirstTime = false
            }
        }
    }

}

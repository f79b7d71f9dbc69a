/*
 * Embeds a Flutter view that runs the puzzle and connects to it through one MethodChannel. Calls
 * from the Dart side go to OnControlListener, and the command methods send calls back over the
 * same channel. initControl must run first, because it creates the channel that initGame and the
 * commands use. initGame reads an image file off the main thread, builds a parameter map from it
 * and sends that map with "init". isPropState is set to true when a prop command goes out and is
 * set to false when Dart reports a use, a line change or a fresh init.
 */
package com.zaldelia.ixtafen.draw.puzzle.presenter

import android.app.Activity
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import com.facebook.device.yearclass.YearClass
import com.zaldelia.ixtafen.draw.puzzle.MainApplication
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
 * 封装游戏的控制层级逻辑
 */
class ControlPresenter(private val mListener: OnControlListener) {

    /**
     * The ARGS_* keys and the get*Pair helpers name the entries of the parameter map sent with
     * "init".
     */
    companion object {
        const val ARGS_FIX_TRANSFORM = "fixTransform"
        const val ARGS_MAX_SCALE_BASE = "maxScaleBase"
        const val ARGS_INIT_COUNT = "initCount"
        const val ARGS_MAX_SEQUENCE = "maxSequence"
        const val ARGS_MAX_NUMBER = "maxNumberPairs"
        const val ARGS_NEW_PAIR_NEAR_BY = "newPairNearBy"
        const val ARGS_PREFER_FACTOR = "preferFactor"
        const val ARGS_NEXT_PREFER_BIG = "nextPreferBig"
        const val ARGS_SAFE_AREA = "safeArea"
        const val ARGS_PREFER_LENGTH_RANG = "preferLengthRange"
        const val ARGS_NEW_IN_CREASE = "newIncrease"
        const val ARGS_MAX_BLOCK_SIZE = "maxBlockSize"
        const val ARGS_ALWAYS_DRAW_LINE = "alwaysDrawLine"
        const val ARGS_FOCUS_NEXT = "focusNext"
        const val POLY_CHANNEL = "com.ixtafen/pixelPuzzle"

        fun getImageBytePair(byteArray: ByteArray) = "image" to byteArray
        fun getBgColorsPair(colors: ArrayList<Int>) = "bgColors" to colors
        fun getMaxSequencePair(maxSequence: Int) = "maxSequence" to maxSequence
        fun getPreferLengthRangePair(preferLengthRange: IntArray) = "preferLengthRange" to preferLengthRange
        fun getAlwaysDrawLinePair(alwaysDrawLine: Boolean) = ARGS_ALWAYS_DRAW_LINE to alwaysDrawLine
        /**
         * The key is added only on devices ranked 2013 or newer; on older devices it is left out
         * of the map.
         */
        fun setAlwaysDrawLine(params: MutableMap<String, Any>) {
            // 只在 2013 年及以后档次的设备上始终画线
            if (YearClass.get(MainApplication.CONTEXT) >= YearClass.CLASS_2013) {
                params[ARGS_ALWAYS_DRAW_LINE] = true
            }
        }

        fun getBgColorRadiusScale(): Float = 0.52675587f
    }

    private var mFlutterView: FlutterView? = null
    internal var mChannel: MethodChannel? = null
    /**
     * This is the path count from the last "didInit" call, and it stays 0 until Dart sends one;
     * "processChange" reuses it.
     */
    private var mCountPath: Int = 0
    var isPropState = false
        private set
    private var mTestLevel = 0
    /**
     * This makes sure firstFrame runs only once, even if the first-frame listener fires again.
     */
    private var isFirstTime = true

    private fun initChannelCallback() {
        // Every branch, including unknown method names, replies with success(null), so each call
        // from Dart gets an answer.
        mChannel?.setMethodCallHandler { methodCall, result ->
            when (methodCall.method) {
                "processChange" -> {
                    methodCall.arguments.let {
                        // The arguments arrive as a list of [Int, Int, DoubleArray]; the first two
                        // become lineArea and disappear for the listener.
                        it as List<*>
                        val param = it[2] as DoubleArray
                        mListener.onGameProgressChange(mCountPath, it[0] as Int, it[1] as Int, param)
                    }
                    result.success(null)
                }
                "lineProcessChange" -> {
                    val colorIndex = methodCall.arguments as Int
                    mListener.onLineGridChange(colorIndex)
                    // A line change ends any pending prop state.
                    if (isPropState) {
                        isPropState = false
                    }
                    result.success(null)
                }
                "didInit" -> {
                    methodCall.arguments.let {
                        it as List<*>
                        // The first element is the total path count and the second is passed on as
                        // lineArea.
                        mCountPath = it[0] as Int
                        val lineArray = it[1] as Int
                        isPropState = false
                        mListener.onInitResult(mCountPath, lineArray)
                    }
                    result.success(null)
                }
                "onScaleEnd" -> {
                    val scale = methodCall.arguments as Double
                    mListener.onScaleEnd(scale)
                    result.success(null)
                }
                "consume" -> {
                    val event = methodCall.arguments
                    // Only the three prop names clear the prop state; any other event is
                    // acknowledged and ignored.
                    when (event) {
                        "fill3Paths" -> {
                            isPropState = false
                        }
                        "erase" -> {
                            isPropState = false
                        }
                        "fillSameColor" -> {
                            isPropState = false
                        }
                    }
                    result.success(null)
                }
                else -> {
                    result.success(null)
                }
            }
        }
    }

    internal fun setGameParams(param: MutableMap<String, Any>, col: Int) {
        // A column count below 10 turns on fixTransform: col 8 sets it, col 10 does not.
        if (col < 10) {
            param[ARGS_FIX_TRANSFORM] = true
        }
        param[ARGS_MAX_SCALE_BASE] = 5.0
        param[ARGS_MAX_BLOCK_SIZE] = AnyConstant.MAX_BLOCK_SIZE
        param["scaleFactor"] = 0.5
        // The listener gets the same map that initGame later emits, so any changes it makes are
        // sent with "init".
        mListener.onInitGameParams(param)

    }

    fun setTestLevel(level: Int) {
        mTestLevel = level
    }


    fun initControl(activity: Activity, viewGroup: ViewGroup, lifecycle: Lifecycle,
                    firstFrame: () -> Unit) {
        mFlutterView = Flutter.createView(activity, lifecycle, null)
        // The two -1 values are MATCH_PARENT, so the Flutter view fills viewGroup.
        viewGroup.addView(mFlutterView, ViewGroup.LayoutParams(-1, -1))
        // The channel is created on the new view and its handler is attached right away, so no
        // Dart call arrives before it exists.
        mChannel = MethodChannel(mFlutterView, POLY_CHANNEL)
        initChannelCallback()
        mFlutterView!!.addFirstFrameListener {
            if (isFirstTime) {
                firstFrame()
                isFirstTime = false
            }
        }
    }


    fun initGame(filePath: String, col: Int) {
        val scheduler = Schedulers.newThread()
        object :
                RxJavaCreate<Any>(scheduler) {
            override fun onError(e: Throwable?) {
                super.onError(e)
                LogUtils.err("initGame onError", e?.message)
            }

            override fun onNext(t: Any) {
                super.onNext(t)
                // mChannel!! throws if initControl has not run yet.
                mChannel!!.invokeMethod("init", t)
            }

            override fun subscribe(emitter: ObservableEmitter<Any>?) {
                super.subscribe(emitter)
                // The map holds the raw file bytes and the listener's background colours, and is
                // then filled in by setAlwaysDrawLine and setGameParams.
                val t = FileUtils.readAllByte(filePath)
                val param = mutableMapOf<String, Any>(
                        getImageBytePair(t!!),
                        getBgColorsPair(mListener.getBgColor().toMutableList() as ArrayList<Int>)
                )
                setAlwaysDrawLine(param)
                setGameParams(param, col)
                // Exactly one map is emitted, and then the stream completes.
                emitter?.onNext(param)
                emitter?.onComplete()
            }

        }
    }


    fun resetGameState() {
        mChannel?.invokeMethod("reset", null)
    }

    fun clearErase() {
        // Each prop command sets isPropState before sending, and a "consume" or
        // "lineProcessChange" call from Dart clears it again.
        isPropState = true
        mChannel?.invokeMethod("erase", null)
    }

    fun fillSameColor() {
        isPropState = true
        mChannel?.invokeMethod("fillSameColor", null)
    }

    fun fill3Paths() {
        isPropState = true
        mChannel?.invokeMethod("fill3Paths", null)
    }

    fun cancelItem() {
        // Cancelling clears the prop state here at once, without waiting for Dart to reply.
        isPropState = false
        mChannel?.invokeMethod("cancelItem", null)
    }

    fun showScaleAnimation() {
        // The map holds the animation's peak scale, delay and duration.
        mChannel?.invokeMethod("showScaleAnimation", HashMap<String, Any>().apply {
            this["maxScale"] = 1.2
            this["delay"] = 0.6
            this["duration"] = 0.4
        })
    }

    fun fillAll(last: Int) {
        // The value of last is passed to Dart unchanged as the call's argument.
        mChannel?.invokeMethod("fillAll", last)
    }

    fun cancelScaleAnimation() {
        mChannel?.invokeMethod("cancelScaleAnimation", null)
    }

    fun focusNext() {
        mChannel?.invokeMethod("focusNext", null)
    }

    /**
     * These callbacks run from the channel handler, one for each Dart method; getBgColor is the
     * exception, since initGame reads it while building the init map.
     */
    interface OnControlListener {
        /**
         * 获取背景颜色列表
         */
        fun getBgColor(): IntArray

        /**
         * count is the path total from "didInit", and the other three values come from the
         * "processChange" argument list.
         */
        fun onGameProgressChange(count: Int, lineArea: Int, disappear: Int, param: DoubleArray)

        fun onLineGridChange(colorIndex: Int)

        fun onInitGameParams(param: MutableMap<String, Any>)

        fun onInitResult(count: Int, lineArea: Int)

        fun onScaleEnd(scale: Double)
    }
}

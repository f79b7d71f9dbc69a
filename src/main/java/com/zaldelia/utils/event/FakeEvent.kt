/*
 * Tracks a two-finger pinch and drag in one accumulated Matrix and reports its scale and
 * translation to the listener after each move. doublePointDown must run first to set the reference
 * finger distance and midpoint. Each doublePointMove then translates by the midpoint shift and
 * scales about the new midpoint by the change in finger distance. It then replaces the reference
 * values.
 */
package com.zaldelia.utils.event

import android.graphics.Matrix

import com.zaldelia.utils.CalculationUtils
import com.zaldelia.utils.MatrixUtils

import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

class FakeEvent(val mListener: FullDispatchEvent.OnFullEventListener) {

    // 两个二指按下时开始的两点间的长度,用在手指移动中的参考值。
    private var mDownPointDistance = 0.0

    // 缩放中心点. X.
    private var mScaleCenterX = 0f
    // 缩放中心点. Y.
    private var mScaleCenterY = 0f

    // 最大缩放值
    private var mMaxScale = Float.MAX_VALUE
    // 最小缩放值
    private var mMinScale = 1.0f

    // 边界的宽
    private var mBoundWidth = Float.MAX_VALUE
    // 边界的高
    private var mBoundHeight = Float.MAX_VALUE

    /**
     * Holds the combined scale and translation of every move so far; it starts as the identity.
     */
    private val mAllMatrix = Matrix()

    private fun calculationPointDistance(x1: Float, y1: Float, x2: Float, y2: Float): Double {
        return sqrt((x1 - x2).toDouble().pow(2.0) + (y1 - y2).toDouble().pow(2.0))
    }

    private fun dampOffset(offsetX: Float, offsetY: Float) {
        val calOffset = getShrinkTranslate()
        if (calOffset[0] != 0f) {
            // 越拉到边界的距离越大
            getDampInterpolation(if (abs(calOffset[0]) > mBoundWidth / 2) 1f else abs(calOffset[0]) * 2 / mBoundWidth)
        }
        if (calOffset[1] != 0f) {
            getDampInterpolation(if (abs(calOffset[1]) > mBoundHeight / 2) 1f else abs(calOffset[1]) * 2 / mBoundHeight)
        }
        mAllMatrix.postTranslate(offsetX, offsetY)
    }

    /**
     * Maps 0 to 1 and 1 to 0 along a square curve; for example, input 0.5 gives 0.25.
     */
    private fun getDampInterpolation(input: Float): Float {
        return ((1.0f - input).toDouble().pow(2.0)).toFloat()
    }

    /**
     * 缩小到边界以内 矫正
     *
     */
    private fun getShrinkTranslate(): FloatArray {
        // Returns the x and y shift that would bring the content back inside the bounds. For
        // example, bound width 1000, min scale 1 and scale 1.5 give curWidth 500. A left of -600
        // then yields 100, a left of 20 yields -20, and any left from -500 to 0 yields 0.
        val matrixValue = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MSCALE_X)

        val left = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MTRANS_X)
        val top = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MTRANS_Y)

        //当前宽高
        val curWidth = mBoundWidth * (if (matrixValue < mMinScale) 0f else matrixValue - mMinScale)
        // At or below the minimum scale the allowed travel is zero, so any non-zero translation is
        // pulled back.
        val curHeight = mBoundHeight * (if (matrixValue < mMinScale) 0f else matrixValue - mMinScale)

        val offsetX: Float = if (left > 0) {
            -left
        } else if (left < -curWidth) {
            -curWidth - left
        } else {
            0f
        }

        // 上边缘滑出边界了。
        val offsetY: Float = if (top > 0) {
            -top
        } else if (top < -curHeight) {
            -curHeight - top
        } else {
            0f
        }
        return floatArrayOf(offsetX, offsetY)
    }

    // 双指按下放缩时.触右屏幕的两个点的距离。
    fun doublePointDown(x1: Float, y1: Float, x2: Float, y2: Float) {
        // This distance and midpoint are the baseline the next doublePointMove compares against.
        mDownPointDistance = calculationPointDistance(x1, y1, x2, y2)
        // 放缩中心点
        mScaleCenterX = (x1 + x2) / 2
        mScaleCenterY = (y1 + y2) / 2
    }

    fun doublePointMove(x1: Float, y1: Float, x2: Float, y2: Float) {
        // Ratio of new to previous finger distance; for example, 100 px growing to 150 px gives
        // 1.5. The reference is then updated, so each move applies only its incremental change.
        val scale = (calculationPointDistance(x1, y1, x2, y2) / mDownPointDistance).toFloat()
        mDownPointDistance = calculationPointDistance(x1, y1, x2, y2)

        val newX = (x1 + x2) / 2
        val newY = (y1 + y2) / 2
        // 计算偏移量
        dampOffset(newX - mScaleCenterX, newY - mScaleCenterY)

        // 对当前的点赋值
        mScaleCenterX = newX
        mScaleCenterY = newY

        val lastScale = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MSCALE_X)
        // The lower limit passed is Float.MIN_VALUE, the smallest positive float.
        val realScale = CalculationUtils.postScale(lastScale, lastScale * scale, Float.MIN_VALUE, mMaxScale)

        // 缩放
        mAllMatrix.postScale(realScale, realScale, mScaleCenterX, mScaleCenterY)

        // 偏移量回调
        mListener.onScaleAndMove(
            MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MSCALE_X),
            MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MTRANS_X),
            MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MTRANS_Y)
        )
    }
}

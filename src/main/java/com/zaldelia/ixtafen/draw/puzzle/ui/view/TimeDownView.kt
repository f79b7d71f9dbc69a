/*
 * Draws a progress outline along any path, plus a centered label, on a surface-backed view.
 * setPath scales and centers the path to fit inside mRectF (the view bounds inset by the stroke
 * width) and loads the result into mPathMeasure. onLayout rebuilds mRectF and reapplies the stored
 * path, so a path set before layout still takes effect. Each draw first strokes the whole path
 * faintly, then the first currentProgress fraction of its length in the path color, then the text
 * unless it is hidden.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RectF
import android.util.AttributeSet
import com.zaldelia.ixtafen.draw.puzzle.ui.view.surface.BaseSurfaceView
import com.zaldelia.utils.CanvasUtil
import kotlin.math.abs
import kotlin.math.min

class TimeDownView : BaseSurfaceView {

    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * 进度条的宽度
     */
    private var mStrokeWidth = 0f

    /**
     * 进度条的颜色
     */
    private var mPathColor = 0

    /**
     * 文字颜色
     */
    private var mTextColor = Color.WHITE
    private var mTextSize = 0f

    /**
     * 外边界矩形
     */
    private val mRectF = RectF()

    /**
     * 进度条的路径
     */
    private val mPath = Path()

    /**
     * 截取出来用于绘制的路径段
     */
    private val mDesPath = Path()

    /**
     * 测量路径和路径上线内容
     */
    private val mPathMeasure: PathMeasure = PathMeasure()

    /**
     * 当前进度
     */
    private var currentProgress = 0f
    private var mText = ""
    private var isHideText = false

    /**
     * 内容文字宽高
     */
    private var txtWidth = 0f
    private var txtHeight = 0f

    override fun onSurfaceDraw(canvas: Canvas) {
        drawContent(canvas)
    }

    /**
     * Only the XML-inflation constructor exists, and paint setup runs here once.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initVariable()
    }

    private fun drawContent(canvas: Canvas) {
        // Length stays 0 until setPath runs with a non-empty mRectF, so nothing is drawn before
        // layout.
        if (mPathMeasure.length > 0) {
            ringPaint.color = Color.WHITE
            // Setting the color also replaces alpha, so the half-transparent alpha must be set
            // after the white color.
            ringPaint.alpha = 127
            ringPaint.style = Paint.Style.STROKE
            // The background track is two thirds as wide as the progress stroke.
            ringPaint.strokeWidth = mStrokeWidth * 2 / 3f
            // getSegment appends to the destination, so mDesPath is reset before each segment.
            mDesPath.reset()
            mPathMeasure.getSegment(
                0f,
                mPathMeasure.length,
                mDesPath, true
            )
            canvas.drawPath(mDesPath, ringPaint)
            ringPaint.alpha = 255
            ringPaint.color = mPathColor
            ringPaint.style = Paint.Style.STROKE
            ringPaint.strokeWidth = mStrokeWidth
            mDesPath.reset()
            // The end distance is the progress fraction times the length: progress 0.25 on a 400
            // px path draws from 0 to 100.
            mPathMeasure.getSegment(
                0f,
                currentProgress * mPathMeasure.length,
                mDesPath, true
            )
            canvas.drawPath(mDesPath, ringPaint)
            if (!isHideText) {
                txtWidth = textPaint.measureText(mText, 0, mText.length)
                val fontMetrics: Paint.FontMetrics = textPaint.fontMetrics
                txtHeight = fontMetrics.descent + abs(fontMetrics.ascent)
                val baseY: Float = CanvasUtil.getTextBaselineY(textPaint, height / 2f)
                // The text is centered horizontally by shifting it left by half its measured
                // width; the baseline comes from CanvasUtil around the view's vertical middle.
                canvas.drawText(mText, width / 2f - txtWidth / 2, baseY, textPaint)
            }
        }
    }

    private fun initVariable() {
        //进度条画笔
        ringPaint.isAntiAlias = true
        ringPaint.isDither = true
        // Round caps and joins give the partial segment rounded ends.
        ringPaint.strokeCap = Paint.Cap.ROUND
        ringPaint.strokeJoin = Paint.Join.ROUND
        //文字画笔
        textPaint.isAntiAlias = true
        textPaint.style = Paint.Style.FILL
    }

    /**
     * 主动绘制View
     */
    private fun refreshView() {
        invalidateSurface()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        //外边界
        mRectF[mStrokeWidth, mStrokeWidth, width - mStrokeWidth] = height - mStrokeWidth
        if (!mPath.isEmpty) {
            setPath(mPath)
        }
    }

    /**
     * 设置是否隐藏文字
     */
    fun setHideText(isHide: Boolean) {
        isHideText = isHide
        postInvalidate()
    }

    /**
     * 获得路径，等比缩放，居中显示
     *
     * @param path 传入的path
     */
    fun setPath(path: Path) {
        // The unscaled copy is kept so that onLayout can rescale it when the size changes.
        mPath.set(path)
        if (!mRectF.isEmpty) {
            val rect = RectF()
            mPath.computeBounds(rect, false)
            val matrix = Matrix()
            // Example: a 200x100 view with stroke 10 gives an mRectF of 180x80. A 40x40 path
            // centered at (20,20) is moved by (80,30) so its center is (100,50). It is then scaled
            // by min(180/40, 80/40) = 2 around that center, ending 80x80.
            matrix.setTranslate(width / 2f - rect.centerX(), height / 2f - rect.centerY())
            // A path with zero width or zero height gives an infinite ratio on that axis, so min
            // picks the other axis.
            val s = min(
                mRectF.width() / rect.width(),
                mRectF.height() / rect.height()
            )
            matrix.postScale(s, s, width / 2f, height/ 2f)
            val desPath = Path()
            mPath.transform(matrix, desPath)
            // forceClosed false keeps open paths open, so the measured length covers only the
            // drawn line.
            mPathMeasure.setPath(desPath, false)
        }
    }

    /**
     * 设置路径颜色
     */
    fun setPathColor(color: Int) {
        mPathColor = color
        ringPaint.color = color
    }

    /**
     * 设置进度
     */
    fun setProgress(progress: Float) {
        // Expected range is 0 to 1, since drawContent multiplies this by the path length.
        currentProgress = progress
        refreshView()
    }

    /**
     * 设置进度条的宽度
     */
    fun setStrokeWidth(strokeWidth: Float) {
        // mRectF picks up the new width only at the next onLayout, while drawContent rereads
        // mStrokeWidth on every draw.
        mStrokeWidth = strokeWidth
        ringPaint.strokeWidth = strokeWidth
    }

    /**
     * 设置显示的描述性文字
     */
    fun setText(text: String) {
        // No redraw is requested here; the new text shows at the next draw.
        mText = text
    }

    /**
     * 设置文字颜色
     */
    fun setTextColor(color: Int) {
        mTextColor = color
        textPaint.color = color
    }

    /**
     * 设置文字大小
     */
    fun setTextSize(textSize: Float) {
        mTextSize = textSize
        textPaint.textSize = textSize
    }
}

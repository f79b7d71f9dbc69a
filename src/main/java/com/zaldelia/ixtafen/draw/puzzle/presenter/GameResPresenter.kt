/*
 * Renders a square share image onto a new size-by-size bitmap: a radial background, a centered
 * nine-patch card with a tape strip over its top edge, a title, a square preview picture, and a
 * row with two icons and the underlined app name. Every length is written against a base width of
 * 446 and multiplied by size/446, so the layout scales with size. getCompleteBitmap runs the
 * private draw steps in a fixed order, each returning the y where the next starts. Every load uses
 * !!, so a null load throws.
 */
package com.zaldelia.ixtafen.draw.puzzle.presenter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.NinePatch
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Rect
import android.graphics.RectF

import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.util.MainUtil
import com.zaldelia.utils.CanvasUtil
import com.zaldelia.utils.PackageUtils
import com.zaldelia.utils.bitmap.Pixel

class GameResPresenter {

    /**
     * Draws the card and tape and returns the y for the title. colorType 1 and 2 pick their own
     * images, while 0 and any other value share the last pair. The card is 280/446 of size wide,
     * keeps the 280:370 ratio and is centered, so size 446 gives a 280 by 370 card at left 83, top
     * 38.
     */
    private fun drawCard(context: Context, colorType: Int, canvas: Canvas, size: Int): Float {
        // 计算卡片位置
        val imgRes = when (colorType) {
            1 -> R.drawable.home_card_1
            2 -> R.drawable.home_card_2
            0 -> R.drawable.home_card_5
            else -> R.drawable.home_card_5
        }
        val bgBitmap = Pixel.with(context).url(imgRes).loadInCurrentThread()!!
        val patch = NinePatch(bgBitmap, bgBitmap.ninePatchChunk, "cardBitmap")
        val cardImgWidth = 280f
        val cardImgHeight = 370f
        val width = size * cardImgWidth / 446f
        val height = width * cardImgHeight / cardImgWidth
        val left = (size - width) / 2f
        val top = (size - height) / 2f
        val cardRect = RectF(left, top, left + width, top + height)
        patch.draw(canvas, cardRect)

        val tapeImg = when (colorType) {
            1 -> R.drawable.ic_tape_1_big
            2 -> R.drawable.ic_tape_2_big
            0 -> R.drawable.ic_tape_3_big
            else -> R.drawable.ic_tape_3_big
        }
        val tapeBitmap = Pixel.with(context).url(tapeImg).loadInCurrentThread()!!
        val matrix = Matrix()
        // The tape is first centered with three fifths of its height above the card top, then
        // scaled about its own center to 47 by 42 base units, so it straddles the card's top edge.
        matrix.setTranslate((size - tapeBitmap.width) / 2f, top - tapeBitmap.height * 3 / 5f)
        val tapeHeight = 42f
        matrix.postScale(
            47f * size / 446f / tapeBitmap.width,
            tapeHeight * size / 446f / tapeBitmap.height,
            size / 2f,
            top - tapeBitmap.height * 3 / 5f + tapeBitmap.height / 2f
        )
        canvas.drawBitmap(tapeBitmap, matrix, null)

        // The height/height factor is 1, so for size 446 this is 38 + 42 * 2/5 = 54.8.
        return top + tapeHeight * size / 446f * tapeBitmap.height / tapeBitmap.height * 2 / 5f
    }

    /**
     * Stretches the preview to a square 241 base units wide, centered and 8 units below marginTop,
     * without keeping its aspect ratio, and returns its bottom.
     */
    private fun drawPreviewImage(
        context: Context,
        canvas: Canvas,
        size: Int,
        marginTop: Float,
        previewPath: String
    ): Float {
        // PaintFlagsDrawFilter takes the clear bits first, so this removes anti-aliasing and
        // bitmap filtering for the preview draw.
        val paintFlagsDrawFilter = PaintFlagsDrawFilter(
            Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG,
            0
        )
        canvas.drawFilter = paintFlagsDrawFilter

        val targetBitmap = Pixel.with(context).url(previewPath).loadInCurrentThread()!!
        var left: Float

        val matrix = Matrix()
        val imageWidth = 241f
        val imageMarginTopToCard = 8f
        val width = imageWidth * size / 446f
        val height = width
        matrix.setScale(width / targetBitmap.width, height / targetBitmap.height)
        left = (size - width) / 2f
        val top = marginTop + imageMarginTopToCard * size / 446f
        matrix.postTranslate(left, top)
        canvas.drawBitmap(targetBitmap, matrix, null)

        // This filter sets those flags instead and stays on the canvas for the later drawFlag
        // step.
        val paintFlagsDrawFilter2 = PaintFlagsDrawFilter(
            0,
            Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
        )
        canvas.drawFilter = paintFlagsDrawFilter2
        return top + height
    }

    /**
     * Centers the title at size/2 in 24-unit gray text, 4 units below marginTop, and returns that
     * top plus the measured text height; getTextBaselineY receives the middle of that band.
     */
    private fun drawTitle(canvas: Canvas, size: Int, marginTop: Float, title: String): Float {
        val paint = Paint(1).apply {
            color = Color.parseColor("#5A5A5A")
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
            textSize = 24f * size / 446f
        }
        val rect = Rect()
        paint.getTextBounds(title, 0, title.length, rect)
        val drawY = marginTop + 4f * size / 446f

        canvas.drawText(title, size / 2f, CanvasUtil.getTextBaselineY(paint, rect.height() / 2 + drawY), paint)
        return drawY + rect.height()
    }

    /**
     * Draws a row 25 units below marginTop, aligned with the preview's left edge: share_img_google
     * at 102 by 25 units, then ic_search at 26 by 26 units, 51 units after it.
     */
    private fun drawFlag(context: Context, canvas: Canvas, size: Int, marginTop: Float) {
        val searchImgBitmap =
            Pixel.with(context).url(R.drawable.share_img_google).loadInCurrentThread()!!
        val googleSize = 26f
        val googleWidth = 102f
        val matrix = Matrix()
        val searchWidth = 241f
        val searchHeight = 25f
        val mLeft = (size - size * searchWidth / 446f) / 2f
        val mTop = marginTop + searchHeight * size / 446f
        matrix.setScale(
            googleWidth * size / 446f / (searchImgBitmap.width),
            searchHeight * size / 446f / searchImgBitmap.height
        )
        matrix.postTranslate(mLeft, mTop)
        canvas.drawBitmap(searchImgBitmap, matrix, null)

        val googleImgBitmap = Pixel.with(context).url(R.drawable.ic_search).loadInCurrentThread()!!
        // setScale resets the matrix, so the earlier translation does not carry over.
        matrix.setScale(
            googleSize * size / 446f / googleImgBitmap.width,
            googleSize * size / 446f / googleImgBitmap.height
        )
        matrix.postTranslate(mLeft + googleWidth * size / 446f + 51f * size / 446f, mTop)
        canvas.drawBitmap(googleImgBitmap, matrix, null)

        val name = PackageUtils.getAppName(context)
        val paint = Paint(1).apply {
            color = Color.BLACK
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
            textSize = 12f * size / 446f
        }
        val rect = Rect()
        paint.getTextBounds(name, 0, name.length, rect)
        val underlineMargeTop = 2f
        val textCenterTop = mTop + (rect.height() + underlineMargeTop * size / 446f +
                underlineMargeTop * size / 446f + googleSize * size / 446f) / 2f
        // The name starts 3 units after the icon; with center alignment, x is shifted by half the
        // text width.
        val textLeft = (mLeft + googleWidth * size / 446f + 51f * size / 446f) + googleSize * size / 446f + 3f * size / 446f

        canvas.drawText(
            name,
            textLeft + rect.width() / 2,
            CanvasUtil.getTextBaselineY(paint, textCenterTop - size * 4f / 446f - rect.height() / 2),
            paint
        )

        // Draws a 2-unit bar under the name, as wide as its text, with the same black fill paint.
        canvas.drawRect(
            RectF(
                textLeft,
                textCenterTop - underlineMargeTop * size / 446f,
                textLeft + rect.width(),
                textCenterTop
            ),
            paint
        )
    }


    /**
     * size must be positive for createBitmap. The steps must run in this order because each draw
     * takes the y returned by the one before, and isTrouble is used only for the background
     * colors.
     */
    fun getCompleteBitmap(
        context: Context,
        colorType: Int,
        isTrouble: Boolean,
        previewPath: String,
        title: String,
        size: Int
    ): Bitmap {
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        MainUtil.setRadialBg(bgPaint, size.toFloat(), size.toFloat(), MainUtil.getMainColors(colorType, isTrouble))
        canvas.drawPaint(bgPaint)

        var marginTop = drawCard(context, colorType, canvas, size)
        marginTop = drawTitle(canvas, size, marginTop, title)
        marginTop = drawPreviewImage(context, canvas, size, marginTop, previewPath)
        drawFlag(context, canvas, size, marginTop)
        return bitmap
    }

}

package com.example.hibaby.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.LinearLayout

import com.example.hibaby.R
import com.example.hibaby.utils.BitmapUtil
import com.example.hibaby.utils.DisplayUtils

/**
 * Frame of the review player: the grid and the time ruler behind the scrolling trace, and the
 * beat scale and the average-heart-rate line over it, so they stay in place while the trace
 * scrolls.
 * Suppressed because dispatchDraw allocates a RectF for each scale label.
 */
@SuppressLint("DrawAllocation")
class HrLayoutReview(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /** Length of the record in seconds. */
    var length: Long = 0
    /** Average heart rate of the record; its line is drawn when it is on the scale (80 to 200). */
    var fileHr: Int = 0
    /** Time compression of the trace: one screen width holds 240 * speedScale samples. */
    var speedScale = 1.0f

    private var whitePaint: Paint? = null
    private var smallPaint: Paint? = null
    private var boldPaint: Paint? = null
    private var rectPaint: Paint? = null
    private var boldPaintLine: Paint? = null
    private var avgPaint: Paint? = null

    /**
     * Bounds of the sample label "180", measured once in initPaint; they size the white ovals
     * behind the scale values, their place at the left edge and the gap below the grid for time
     * labels.
     */
    private var textH = 0
    private var textW = 0

    /** Set by onDraw, which runs before dispatchDraw. */
    private var ydpiCell = 0f

    init {
        // A LinearLayout skips onDraw unless told otherwise.
        setWillNotDraw(false)
        initPaint()
    }

    private fun initPaint() {
        whitePaint = Paint()
        boldPaint = Paint()
        smallPaint = Paint()
        rectPaint = Paint()
        boldPaintLine = Paint()
        avgPaint = Paint()
        whitePaint?.color = Color.WHITE
        boldPaint?.color = Color.rgb(220, 104, 140)
        smallPaint?.color = Color.argb(70, 232, 84, 133)
        rectPaint?.color = Color.argb(80, 254, 160, 201)
        boldPaintLine?.color = Color.rgb(254, 160, 201)

        boldPaint?.strokeWidth = 2f
        boldPaint?.textSize = 12 * DisplayUtils.getDensity(context)
        boldPaint?.isAntiAlias = true

        boldPaintLine?.strokeWidth = 2f

        avgPaint?.color = Color.rgb(230, 81, 0)
        avgPaint?.strokeWidth = 1.5f * DisplayUtils.getDensity(context)
        avgPaint?.textSize = 12 * DisplayUtils.getDensity(context)
        avgPaint?.isAntiAlias = true

        val rect = Rect()
        boldPaint?.getTextBounds("180", 0, "180".length, rect)
        textW = rect.width()
        textH = rect.height()

        rectPaint?.strokeWidth = 0f
    }

    override fun onDraw(c: Canvas) {
        c.drawRect(0f, 0f, width.toFloat(), height.toFloat(), whitePaint!!)
        drawLine(c, width, height)
    }

    /**
     * The trace covers the grid area with its own tiles, so what must stay in view is drawn after
     * it.
     */
    override fun dispatchDraw(c: Canvas) {
        super.dispatchDraw(c)
        val yOffsetTop = BitmapUtil.yOffsetTop
        // Beat scale at the left edge: labels every 20 cells count down from 200 to 80.
        val labelX = textW + 4 * DisplayUtils.getDensity(context)
        val fm = boldPaint!!.fontMetricsInt
        boldPaint?.textAlign = Paint.Align.CENTER
        for (step in 0..6) {
            val y = yOffsetTop + step * 20 * ydpiCell
            // The white oval clears the lines behind the label.
            c.drawOval(RectF(labelX - textW, y - textH, labelX + textW, y + textH), whitePaint!!)
            // Centres the text's font box on the line.
            c.drawText("${200 - step * 20}", labelX, y - (fm.top + fm.bottom) / 2f, boldPaint!!)
        }

        if (fileHr !in 80..200) return
        val y = yOffsetTop + (200 - fileHr) * ydpiCell
        c.drawLine(0f, y, width.toFloat(), y, avgPaint!!)
        avgPaint?.textAlign = Paint.Align.RIGHT
        c.drawText(context.getString(R.string.app_av_hr) + " " + fileHr + context.getString(R.string.app_count_min),
            width - 5 * DisplayUtils.getDensity(context), y - avgPaint!!.strokeWidth * 2, avgPaint!!)
    }

    private fun drawLine(c: Canvas, width: Int, height: Int) {
        // The same offsets as the reviewback.png tiles that HrDrawReviewView lays under the trace,
        // so with the same height the lines, the beat scale and the average line meet the trace's.
        val yOffsetTop = BitmapUtil.yOffsetTop
        val stopY = height.toFloat() - BitmapUtil.yOffsetBottom
        val drawHigh = stopY - yOffsetTop

        // 240 cells wide and 120 cells tall, whatever the view size.
        ydpiCell = drawHigh / 120
        val xdpiCell = width.toFloat() / 240

        //绘制纵向粉线: a thin line every 10 cells, drawn over in bold every 40 cells.
        var keyx = 0
        var sx = 0f
        while (sx <= width) {
            if (keyx % 10 == 0) {
                c.drawLine(sx, yOffsetTop, sx, stopY, smallPaint!!)
                if (keyx % 40 == 0) c.drawLine(sx, yOffsetTop, sx, stopY, boldPaintLine!!)
            }
            sx += xdpiCell
            ++keyx
        }

        //绘制横向粉线: a thin line every 5 cells, drawn over in bold every 20 cells.
        var keyy = 0
        var sy = 0f
        // The +1 lets the line at cell 120 still be reached if summing ydpiCell drifts past.
        while (sy <= drawHigh + 1) {
            if (keyy % 5 == 0) {
                c.drawLine(0f, yOffsetTop + sy, width.toFloat(), yOffsetTop + sy, smallPaint!!)
                if (keyy % 20 == 0) c.drawLine(0f, yOffsetTop + sy, width.toFloat(), yOffsetTop + sy, boldPaintLine!!)
            }
            sy += ydpiCell
            ++keyy
        }
        // Shades the band from cell 40 to cell 80, between the 160 and 120 labels.
        c.drawRect(0f, yOffsetTop + ydpiCell * 40, width.toFloat(), yOffsetTop + ydpiCell * 80, rectPaint!!)

        //在底部绘制时间刻度: one label centred every 40 cells, 20 sec times speedScale apart. Steps
        // 1 to 5 get a time; the right edge shows the record's length.
        boldPaint?.textAlign = Paint.Align.CENTER
        val textY = stopY + textH * 2f
        for (step in 1..5) {
            val seconds = (step * 20 * speedScale).toInt()
            val text = if (seconds % 60 == 0) "${seconds / 60}min" else "${seconds}sec"
            c.drawText(text, step * 40 * xdpiCell, textY, boldPaint!!)
        }
        boldPaint?.textAlign = Paint.Align.RIGHT
        c.drawText(String.format("%02d:%02d", length / 60, length % 60), width.toFloat(), textY, boldPaint!!)
    }
}

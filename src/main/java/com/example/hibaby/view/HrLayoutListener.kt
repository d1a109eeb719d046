/*
 * Draws a pink strip-chart grid as the background of a LinearLayout, with a value scale from 200
 * down to 80 across the middle and a time scale along the bottom. Each onDraw stores the view size
 * in the shared companion fields and then calls drawLine. drawLine splits the grid height into 120
 * cells and the width into 240 cells, draws lines on multiples of those cells, shades a band and
 * writes the labels. The paints and the label text size are set up in the constructor, and
 * drawLine relies on them.
 */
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

import com.example.hibaby.utils.DisplayUtils

@SuppressLint("DrawAllocation")
class HrLayoutListener(context: Context, attrs: AttributeSet): LinearLayout(context, attrs) {

    private var whitePaint: Paint? = null
    private var smallPaint: Paint? = null
    private var boldPaint: Paint? = null
    private var rectPaint: Paint? = null
    private var bluePaint: Paint? = null
    private var yellowPaint: Paint? = null
    private var nullRectPaint: Paint? = null

    private var boldPaintLine: Paint? = null

    /**
     * Bounds of the text "180" drawn with boldPaint, measured in initPaint; each label oval spans
     * twice these, so it is sized to a three-digit label.
     */
    private var textH = 0
    private var textW = 0

    private var drawHigh = 0


    companion object {
        /**
         * These fields are shared by every instance and rewritten on each draw, so with several
         * instances they hold the sizes of whichever drew last.
         */
        var showWidth = 0
        var showHeight = 0

        var xdpiCell = 0f
        var ydpiCell = 0f

        /**
         * Read from DisplayUtils once, when the companion is first initialised; the grid lies
         * between yOffsetTop and height minus yOffsetBottom.
         */
        var yOffsetBottom = DisplayUtils.yOffsetBottom
        var yOffsetTop = DisplayUtils.yOffsetTop
    }

    init {
        initPaint()
    }


    private fun initPaint() {
        whitePaint = Paint()
        boldPaint = Paint()
        smallPaint = Paint()
        rectPaint = Paint()
        nullRectPaint = Paint()
        boldPaintLine = Paint()
        whitePaint?.color = Color.WHITE
        boldPaint?.color = Color.rgb(220,104,140)
        smallPaint?.color = Color.argb(70,232,84, 133)

        rectPaint?.color = Color.argb(80,254,160,201)

        boldPaintLine?.color = Color.rgb(254,160,201)

        boldPaint?.strokeWidth = 2f
        boldPaint?.textSize = 12 * DisplayUtils.getDensity(context)
        boldPaint?.isAntiAlias = true

        boldPaintLine?.strokeWidth = 2f
        boldPaintLine?.textSize = 12 * DisplayUtils.getDensity(context)
        boldPaintLine?.isAntiAlias = true

        bluePaint = Paint()
        bluePaint?.color = Color.BLUE
        bluePaint?.strokeWidth = 2f * DisplayUtils.getDensity(context)

        yellowPaint = Paint()
        yellowPaint?.color = Color.YELLOW
        yellowPaint?.strokeWidth = 2f * DisplayUtils.getDensity(context)

        var rect = Rect()
        boldPaint?.getTextBounds("180", 0, "180".length, rect)
        textW = rect.width()
        textH = rect.height()

        rectPaint?.strokeWidth = 0f
        nullRectPaint?.color = Color.TRANSPARENT
    }

    /**
     * The size is taken from the laid-out width and height on every draw, so the grid rescales
     * after layout changes.
     */
    override fun onDraw(c: Canvas) {

        showWidth = this.width
        showHeight = this.height

        c.drawRect(0f, 0f, showWidth.toFloat(), showHeight.toFloat(), whitePaint)

        drawLine(c, showWidth, showHeight)
    }

    private fun drawLine(c:Canvas, width: Int, height: Int) {

        // The y of the grid's bottom edge. For example, height 1000 with
        // yOffsetTop 40 and yOffsetBottom 60 gives stopY 940, drawHigh 900 and ydpiCell 7.5.
        var stopY = (height.toFloat() - yOffsetBottom).toInt()
        drawHigh = (stopY.toFloat() - yOffsetTop).toInt()

        ydpiCell = drawHigh.toFloat() / 120
        // With width 960, xdpiCell is 4, so thin vertical lines fall every 40 px and bold ones
        // every 160 px.
        xdpiCell = width.toFloat() / 240

        c.drawRect(0f, 0f,
            width.toFloat(), height.toFloat(), whitePaint)

        //绘制纵向粉线
        var keyx = 0f
        var sx = 0.0f
        // keyx counts whole cells while sx accumulates their float width, so the modulo tests use
        // the count rather than the pixel position.
        while (sx <= width) {
            if (keyx % 10 == 0f) {
                c.drawLine(
                    sx,
                    yOffsetTop,
                    sx,
                    stopY.toFloat(),
                    smallPaint
                )
                if (keyx % 40 == 0f) {
                    c.drawLine(
                        sx,
                        yOffsetTop,
                        sx,
                        stopY.toFloat(),
                        boldPaintLine
                    )
                }
            }
            sx += xdpiCell
            ++keyx
        }
        //绘制横向粉线，并在中间标注刻度值
        val translate = width / 2
        var sy = 0.0f
        var keyy = 0.0f
        var changeText = 0
        // The extra pixel lets the last line at drawHigh still be drawn when the summed ydpiCell
        // drifts slightly past it.
        while (sy <= (drawHigh+1)) {
            if (keyy % 5 == 0f) {
                // Every 20th cell gets the translucent line with the opaque bold line over it;
                // other multiples of 5 get only the translucent one.
                if (keyy % 20 == 0f) {
                    c.drawLine(
                        0f,
                        yOffsetTop + sy,
                        width.toFloat(),
                        yOffsetTop + sy,
                        smallPaint
                    )
                    c.drawLine(
                        0f,
                        yOffsetTop + sy,
                        width.toFloat(),
                        yOffsetTop + sy,
                        boldPaintLine
                    )
                } else {
                    c.drawLine(
                        0f,
                        yOffsetTop + sy,
                        width.toFloat(),
                        yOffsetTop + sy,
                        smallPaint
                    )
                }

                // Labels start at 200 at the top and fall by 20 per bold line, so the 7 bold lines
                // from cell 0 to cell 120 read 200, 180, … 80, and one cell equals one unit.
                if(keyy % 20 == 0f) {
                    c.drawOval(RectF(
                        translate.toFloat() - textW,
                        sy + yOffsetTop - textH,
                        translate.toFloat() + textW,
                        sy + yOffsetTop + textH
                    ), whitePaint)

                    boldPaint?.flags = Paint.ANTI_ALIAS_FLAG
                    val fontMetricsInt: Paint.FontMetricsInt = boldPaint!!.fontMetricsInt
                    // Centres the text vertically in the oval box of height 2*textH. It takes the
                    // box top, adds half of the box height minus the font's top-to-bottom span,
                    // then subtracts fontMetrics.top to turn that top into a baseline.
                    val baseline = ((sy + yOffsetTop - textH + (sy + yOffsetTop + textH - (sy + yOffsetTop - textH) - fontMetricsInt.bottom + fontMetricsInt.top) / 2) - fontMetricsInt.top).toInt()
                    boldPaint?.textAlign = Paint.Align.CENTER
                    c.drawText("${200-changeText*20}", translate.toFloat(),
                        baseline.toFloat(), boldPaint!!)

                    ++changeText
                }

            }
            sy += ydpiCell
            ++keyy
        }
        // Shades cells 40 to 80, the band between the rows labelled 160 and 120.
        c.drawRect(0f, yOffsetTop + ydpiCell*40, width.toFloat(),
            yOffsetTop + ydpiCell*80, rectPaint
        )

        //在底部绘制时间刻度
        var timeStep = 0.0f
        sx = 0.0f
        var timeText = 0
        while (sx <= width) {
            // The test passes only on multiples of 40 cells; at 20 seconds per 40 cells, each cell
            // is half a second and ticks land at 0, 20, … 120 seconds.
            if (timeStep % 10 == 0f && timeStep % 40 == 0f) {
                // timeText 0, the left edge, and 6, the right edge, get no label.
                if(timeText in 1..5) {
                    // At timeText 3 (60 seconds) the label is "1min"; the others read timeText*20
                    // followed by "sec", so 2 gives 40sec.
                    if(timeText == 3) {
                        // These labels are centred on sx because boldPaint's textAlign was set to
                        // CENTER in the horizontal-line loop earlier in this pass.
                        c.drawText("1min",
                            sx,
                            stopY + textH * 2f,
                            this.boldPaint
                        )
                    } else {
                        c.drawText("${timeText * 20}sec",
                            sx,
                            stopY + textH * 2f,
                            this.boldPaint
                        )
                    }
                }

                ++timeText
            }
            sx += xdpiCell
            ++timeStep
        }


    }
}

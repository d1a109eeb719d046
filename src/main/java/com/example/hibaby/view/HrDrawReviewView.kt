/*
 * Renders a whole recorded heart-rate trace once into an off-screen bitmap, then shows that bitmap
 * shifted by offsetX. The length constructor sizes the bitmap, picks a horizontal scale from the
 * sample count and creates the canvas that writes into it. On the first onDraw, drawBitmap tiles a
 * background image from the share directory across the bitmap. It then draws the trace and
 * movement icons from list and move. Every later onDraw only copies the finished bitmap, so the
 * data must be set before the view is first drawn.
 */
package com.example.hibaby.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.example.hibaby.R
import com.example.hibaby.utils.BitmapUtil
import com.example.hibaby.utils.DisplayUtils
import com.example.hibaby.utils.FileUtils

class HrDrawReviewView : View {

    private var bigHeight: Int = 0

    private var bitmap: Bitmap? = null

    var list = arrayListOf<Int>()
    var move = arrayListOf<Int>()
    private var lengthPix: Int = 0
    /**
     * Trace width in pixels at the scaled spacing, set by drawBitmap as length times xDpiCell.
     */
    var newLengthPix: Int = 0
    /**
     * Pixels per sample in the rendered trace, derived in drawBitmap from the background tile
     * width.
     */
    var xDpiCell: Float = 0f

    private var bluePaint: Paint? = null

    /**
     * Horizontal position at which onDraw places the pre-rendered bitmap.
     */
    var offsetX: Float = 0f

    private var can: Canvas? = null

    /**
     * Horizontal compression factor: 1, 2, 4 or 8, chosen from length in initView.
     */
    var curScaleX = 1.0f

    private var length: Int = 0

    private var curHeight = 280f

    private var yellowPaint: Paint? = null

    private var newYellowPaint: Paint? = null

    private var moveBitmap: Bitmap? = null

    private var moveBitmap2H = 0

    private var moveBitmap2W = 0

    private var firstFlag = true

    private var bitmapPix: Int = 0

    private var hrBitmap: Bitmap? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context, length: Int) : super(context) {

        this.length = length
        initView()
    }

    private fun initView() {

        bluePaint = Paint()
        bluePaint!!.color = Color.rgb(44, 166, 224)
        bluePaint!!.strokeWidth = 2 * DisplayUtils.getDensity(context)
        bluePaint!!.isAntiAlias = true

        yellowPaint = Paint()
        yellowPaint!!.color = Color.YELLOW
        yellowPaint!!.strokeWidth = 2 * DisplayUtils.getDensity(context)

        newYellowPaint = Paint()
        newYellowPaint!!.color = Color.YELLOW
        newYellowPaint!!.strokeWidth = 2 * DisplayUtils.getDensity(context)

        moveBitmap = BitmapFactory.decodeResource(resources, R.drawable.listener_movement)
        moveBitmap2H = moveBitmap!!.height / 2
        moveBitmap2W = moveBitmap!!.width / 2
        bitmap = BitmapFactory.decodeResource(resources, R.drawable.review_playposition)

        curHeight = DisplayUtils.getGraphHeightPx()

        lengthPix = (length * BitmapUtil.xDpiCell).toInt()
        // Each doubling of length beyond 240 samples doubles the compression, capped at 8 for
        // anything over 960. For example, 600 samples fall in 481..960 and give 4.
        if (length <= 240) {
            curScaleX = 1.0f
        } else if (241 <= length && 480 >= length) {
            curScaleX = 2.0f
        } else if (481 <= length && 960 >= length) {
            curScaleX = 4.0f
        } else if (961 <= length && 1920 >= length) {
            curScaleX = 8.0f
        } else if (length > 1920) {
            curScaleX = 8.0f
        }

        bitmapPix = DisplayUtils.getScreenWidthPixels(context)
        // A trace no wider than the screen gets a bitmap twice the screen width, and a wider one
        // gets 2.5 times, whatever its actual length.
        if (lengthPix <= bitmapPix) {
            layoutParams = LinearLayout.LayoutParams(bitmapPix * 2, curHeight.toInt())
            hrBitmap = Bitmap.createBitmap(bitmapPix * 2, curHeight.toInt(), Bitmap.Config.ARGB_8888)
        } else {
            layoutParams = LinearLayout.LayoutParams((bitmapPix * 2.5).toInt(), curHeight.toInt())
            hrBitmap = Bitmap.createBitmap(((bitmapPix * 2.5).toInt()), curHeight.toInt(), Bitmap.Config.ARGB_8888) //设置最终界面的大小
        }
        can = Canvas()
        can!!.setBitmap(hrBitmap)
    }

    private fun drawBitmap() {
        lengthPix = (length * BitmapUtil.xDpiCell).toInt()
        val tempBitmap = BitmapFactory.decodeFile(
            FileUtils.getShareDir() + "reviewback.png"
        )
        // One tile more than the whole-tile count, so the last partial stretch of the bitmap is
        // covered too.
        val len = hrBitmap!!.width / tempBitmap.width + 1
        for (i in 0 until len) {
            can!!.drawBitmap(tempBitmap, (tempBitmap.width * i).toFloat(), 0f, bluePaint)
        }

        bigHeight = hrBitmap!!.height
        // One tile spans 240 samples at scale 1. For example, a 720 px tile at scale 4 gives 0.75
        // px per sample, so 600 samples take 450 px.
        xDpiCell = tempBitmap.width / 240f / curScaleX
        newLengthPix = (length * xDpiCell).toInt()
        // The tile is needed only for its width and the tiling above, so it is released here.
        tempBitmap.recycle()

        if (list.size != 0) {
            var gestureFlag = false
            var preY = 500f
            var curY: Float

            var curX = 0f
            val len = list.size
            for (index in 0 until len) {
                val sourceData = list[index].toFloat()
                curY = sourceData
                val move_flag = move[index].toFloat()

                // Same range rule as the live view: the first two samples and rates outside
                // 80..209 break the line.
                if (index >= 2 && curY >= 80 && curY < 210) {
                    //取得要显示的胎心高度
                    curY = sourceData - 80
                    //算出它的px值
                    curY *= BitmapUtil.yDpiCell
                    //y点坐标要从层板的最下方开始算
                    curY = bigHeight - curY - BitmapUtil.yOffsetBottom
                    // Starting a segment at its own y keeps a line from being drawn across the
                    // gap.
                    if (!gestureFlag) {
                        gestureFlag = true
                        preY = curY
                    }
                    if (can != null) {
                        can!!.drawLine(
                            curX - xDpiCell,
                            preY, curX, curY, bluePaint
                        )
                    }
                    preY = curY
                } else {
                    gestureFlag = false
                }

                if (move_flag == 1f) {
                    // A rate that is not plotted puts the icon at the nearer edge of the range.
                    curY = bigHeight - (sourceData.coerceIn(80f, 210f) - 80) * BitmapUtil.yDpiCell - BitmapUtil.yOffsetBottom
                    if (can != null) {
                        can!!.drawBitmap(
                            moveBitmap!!, curX - moveBitmap2W, curY - moveBitmap2H - 10, bluePaint
                        )
                    }
                }
                curX += xDpiCell

            }
        }

    }

    override fun onDraw(c: Canvas) {
        if (firstFlag) {
            firstFlag = false
            drawBitmap()
        }

        // Only the cached bitmap is copied here, moved by offsetX; later changes to list or move
        // are not redrawn.
        c.drawBitmap(hrBitmap, offsetX, 0f, bluePaint)

    }

}

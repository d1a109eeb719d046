/*
 * Plots a heart-rate trace and movement icons straight onto the view's canvas on every draw.
 * Callers fill list with rates and move with flags at matching indexes. onDraw walks both from
 * left to right, one HrLayoutListener.xdpiCell step per sample, and takes its height, vertical
 * scale and bottom offset from HrLayoutListener. initView creates the paints and the icon once,
 * and every draw reuses them.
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
import com.example.hibaby.utils.DisplayUtils

class HrDrawListenerView : View {

    /**
     * Heart-rate samples, one per horizontal step; only values from 80 up to but not including 210
     * are plotted.
     */
    var list = arrayListOf<Int>()
    /**
     * Movement flags read at the same index as list, so this must hold at least as many entries; a
     * value of 1 draws the icon.
     */
    var move = arrayListOf<Int>()
    private var curHeight = 0


    private var bluePaint: Paint? = null

    private var yellowPaint: Paint? = null

    private var newYellowPaint: Paint? = null

    private var moveBitmap: Bitmap? = null

    private var moveBitmap2H = 0

    private var moveBitmap2W = 0

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    /**
     * Paints, the movement icon and layout size are set up only here, from either constructor.
     */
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
        if (moveBitmap != null) {
            moveBitmap2H = moveBitmap!!.height / 2
            moveBitmap2W = moveBitmap!!.width / 2
        }

        //设置最终界面的大小
        val height = DisplayUtils.getGraphHeightPx()
        // Full parent width; the height comes from DisplayUtils.getGraphHeightPx().
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height.toInt())
    }

    override fun onDraw(c: Canvas) {
        // The drawing height is read from HrLayoutListener.showHeight on each pass, not from this
        // view's measured height.
        curHeight = HrLayoutListener.showHeight
        if (list.size != 0) {
            var gestureFlag = false
            var preY = 500f
            var curY: Float
            var curX = 0f
            val len = list.size
            var index = 0
            while (index < len) {
                val sourceData = list[index].toFloat()
                curY = sourceData
                val move_flag = move[index].toFloat()

                // The first two samples and rates outside 80..209 are skipped and break the line.
                // Example: rate 140 with ydpiCell 3, yOffsetBottom 10 and height 500 gives y = 500
                // - 60*3 - 10 = 310.
                if (index >= 2 && curY >= 80 && curY < 210) {
                    //取得要显示的胎心高度
                    curY = sourceData - 80
                    //算出它的px值
                    curY *= HrLayoutListener.ydpiCell
                    //y点坐标要从层板的最下方开始算
                    curY = curHeight.toFloat() - curY - HrLayoutListener.yOffsetBottom

                    // After a gap, the first plotted point starts from its own y, so no line joins
                    // it to the point before the gap.
                    if (!gestureFlag) {
                        gestureFlag = true
                        preY = curY
                    }
                    c.drawLine(curX - HrLayoutListener.xdpiCell, preY, curX, curY, bluePaint)
                    preY = curY
                } else {
                    gestureFlag = false
                }
                if (move_flag == 1f) {
                    // A rate that is not plotted puts the icon at the nearer edge of the range.
                    curY = curHeight.toFloat() - (sourceData.coerceIn(80f, 210f) - 80) * HrLayoutListener.ydpiCell - HrLayoutListener.yOffsetBottom
                    // The icon is centred on the sample's x and lifted 10 px above its centred
                    // position.
                    c.drawBitmap(moveBitmap!!, curX - moveBitmap2W, curY - moveBitmap2H - 10, bluePaint)
                }
                curX += HrLayoutListener.xdpiCell

                index++
            }
        }

    }

}

/*
 * Draws two heart-rate graph images on a shared Canvas held in the instance fields.
 * createReviewBitmap builds an empty grid sized to the screen and saves it as a PNG in the share
 * directory. createShareWaveBitmap tiles a background resource, writes the average and time
 * labels, and plots a rate line plus movement icons from two parallel lists. Both call initPaint
 * first, because every Paint starts null and textW/textH are measured there. The companion object
 * holds the offsets and cell sizes as shared static state, plus JPEG helpers that shrink a bitmap
 * by quality and sampling.
 */
package com.example.hibaby.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import com.example.hibaby.R
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class BitmapUtil {

    // Canvas
    private var c: Canvas? = null

    // HRグラフのBitmap
    private var hrBitmap: Bitmap? = null

    // グラフ描画スペース
    private var drawHigh: Int = 0

    // グラフ背景
    private var whitePaint: Paint? = null

    // 数字描画
    private var boldPaint: Paint? = null

    // 濃いピンク色線
    private var boldPaintLine: Paint? = null

    // 薄いピンク色線
    private var smallPaint: Paint? = null

    // Ave.背景色
    private var rectPaint: Paint? = null

    // 透明
    private var nullRectPaint: Paint? = null

    // 呼吸履歴共有の時の呼吸履歴グラフの色
    private var bluePaint: Paint? = null

    // 黄色線
    private var yellowPaint: Paint? = null

    // HR数字の描画スペース
    private var textW: Int = 0

    // HR数字の描画スペース
    private var textH: Int = 0

    /**
     * Builds the background grid; the bitmap itself is not returned, and its only output is the
     * PNG file written by drawLine.
     */
    fun createReviewBitmap(context: Context) {

        initPaint(context)

        c = Canvas()

        // グラフ画像のサイズ
        val bitmapHigh = DisplayUtils.getGraphHeightPx()
        val bitmapWidth = DisplayUtils.getScreenWidthPixels(context).toFloat()
        yOffsetBottom = DisplayUtils.getYOffsetBottom()
        yOffsetTop = DisplayUtils.yOffsetTop
        hrBitmap = Bitmap.createBitmap(bitmapWidth.toInt(), bitmapHigh.toInt(), Bitmap.Config.ARGB_8888)
        // Points the canvas at hrBitmap, so drawLine draws into the same bitmap it later
        // compresses to disk.
        c?.let { hrBitmap?.also { bitmap -> it.setBitmap(bitmap) } }
        //线，背景
        c?.let { drawLine(it, bitmapWidth, bitmapHigh) } ?: throw NullPointerException()
    }

    /**
     * moveList is read at every index of list, so it must be at least as long as list or the loop
     * throws IndexOutOfBoundsException.
     */
    fun createShareWaveBitmap(
        context: Context, list: List<Int>,
        moveList: List<Int>, avHr: Int,
        dateString: String
    ): Bitmap {

        initPaint(context)

        c = Canvas()
        yOffsetBottom = DisplayUtils.getYOffsetBottom()
        yOffsetTop = DisplayUtils.yOffsetTop

        // Listener画面のグラフの背景
        val bitmapSrc = BitmapFactory.decodeResource(
            context.resources,
            R.drawable.share_wavegraph
        )
        val bitmapMove = BitmapFactory.decodeResource(
            context.resources,
            R.drawable.listener_movement
        )

        // Half the icon size, used to centre each movement icon on its data point.
        val bitmapMoveLocationX = (bitmapMove.width / 2).toFloat()
        val bitmapMoveLocationY = (bitmapMove.height / 2).toFloat()

        val bitmapSrcHigh = bitmapSrc.height.toFloat()
        val bitmapSrcWidth = bitmapSrc.width.toFloat()

        // Y軸の1目盛り当たりの高さ
        val bitmapYScale = (bitmapSrcHigh - 60f - 90f) / 120

        val bitmapScaleX: Float
        // 圖片縮放倍數
        val iscale: Float
        // Chooses a horizontal zoom-out from the list size. For example, 300 values fall in
        // 241..480, giving iscale 2, and 240 or fewer give 1.
        if (list.size in MOVE_HRV_DATA_CALIBRATION + 1..MOVE_HRV_DATA_CALIBRATION * 2) {
            iscale = 2f
        } else if (list.size in MOVE_HRV_DATA_CALIBRATION * 2 + 1..MOVE_HRV_DATA_CALIBRATION * 4) {
            iscale = 4f
        } else if (list.size in MOVE_HRV_DATA_CALIBRATION * 4 + 1..MOVE_HRV_DATA_CALIBRATION * 8) {
            iscale = 8f
        } else if (list.size > MOVE_HRV_DATA_CALIBRATION * 8) {
            iscale = 12f
        } else {
            iscale = 1f
        }
        // Pixel step per value. With iscale 2 the width is split into 480 steps, so 300 values
        // fill five eighths of it.
        bitmapScaleX = bitmapSrcWidth / RATE_CELL / iscale
        val hrHistoryScreenBitmap: Bitmap
        if (list.size * bitmapScaleX < bitmapSrcWidth - 100) {
            hrHistoryScreenBitmap = Bitmap.createBitmap(bitmapSrcWidth.toInt(), bitmapSrcHigh.toInt(), Bitmap.Config.ARGB_8888)
        } else {
            hrHistoryScreenBitmap = Bitmap.createBitmap(bitmapSrcWidth.toInt(), bitmapSrcHigh.toInt(), Bitmap.Config.ARGB_8888)
        }

        c?.setBitmap(hrHistoryScreenBitmap)
        c?.drawRect(0f, 0f, hrHistoryScreenBitmap.width.toFloat(), hrHistoryScreenBitmap.height.toFloat(), whitePaint)

        var i = 0
        var wDis = 0

        // 畫圖片 横向铺满
        while (i < hrHistoryScreenBitmap.width / bitmapSrcWidth + 1) {
            c?.drawBitmap(bitmapSrc, wDis.toFloat(), 0f, boldPaint)
            wDis += bitmapSrcWidth.toInt()
            i++
        }

        smallPaint?.color = Color.rgb(220, 104, 140)
        smallPaint?.isAntiAlias = true

        smallPaint?.color = Color.argb(70, 232, 84, 133)

        // Average HR
        boldPaint?.textSize = 30f
        // textH comes from initPaint, so this label sits just below the measured height of "180".
        val textStr = "${context.resources.getString(R.string.app_av_hr)}:$avHr${context.resources.getString(R.string.app_count_min)}"

        c?.drawText(
            textStr,
            5 * DisplayUtils.getDensity(context), (textH + 20).toFloat(), boldPaint
        )

        // 時間と秒数
        boldPaint?.textSize = 21f
        c?.drawText(context.resources.getString(R.string.app_time) + " :" + dateString, 10f, bitmapSrcHigh - 25, boldPaint)
        // The step label scales with iscale. For example, iscale 2 shows "10.0" followed by the
        // seconds string.
        c?.drawText((5 * iscale).toString() + context.resources.getString(R.string.app_second_count), 10f, bitmapSrcHigh - 50, boldPaint)

        // HRをプロットする
        if (!list.isEmpty()) {
            // wave holds the y of the previous plotted point. Each segment runs from the previous
            // x to the current x.
            var wave = 500f
            // 折れ線の始点が設定済みかどうか
            var beginWave = false
            var x = 0f

            for (i in list.indices) {
                var waveValue = list[i].toFloat()
                val moveFlag = moveList[i].toFloat()

                // 先頭2件は線を描かない
                if (i >= 2) {
                    // HR曲線描画範囲　上：210　下：80
                    // 避免呼吸小於邊界的線地撒到視圖
                    if (waveValue >= 80 && waveValue < 210) {
                        // Maps a rate onto the space between a 60-pixel top margin and a 90-pixel
                        // bottom margin, split into 120 units. A rate of 80 lands at height minus
                        // 90, and 200 lands at y 60.
                        waveValue = bitmapSrcHigh - (waveValue - 80) * bitmapYScale - 90f
                        if (!beginWave) {
                            beginWave = true
                            // On the first in-range point after a gap, the start is set to the
                            // point itself, so a zero-length segment is drawn instead of a line
                            // from the last gap edge.
                            wave = waveValue
                        }
                        c?.drawLine(x - bitmapScaleX, wave, x, waveValue, bluePaint)
                        wave = waveValue
                    } else {
                        // An out-of-range value breaks the line, so the next in-range value starts
                        // a new run.
                        beginWave = false
                    }
                }
                // 体動履歴をプロットする. A rate that is not plotted puts the icon at the nearer edge of the range.
                if (moveFlag == 1f) {
                    val moveY = bitmapSrcHigh - (list[i].toFloat().coerceIn(80f, 210f) - 80) * bitmapYScale - 90f
                    c?.drawBitmap(
                        bitmapMove, x - bitmapMoveLocationX,
                        moveY - bitmapMoveLocationY - 10f, bluePaint
                    )
                }
                // x advances for every value, including the first two and any skipped ones, so
                // positions stay tied to indices.
                x += bitmapScaleX
            }
        }
        return hrHistoryScreenBitmap
    }

    /**
     * Creates fresh Paints on every call, so values set during an earlier drawing do not carry
     * over.
     */
    private fun initPaint(context: Context) {
        whitePaint = Paint()
        boldPaint = Paint()
        smallPaint = Paint()
        rectPaint = Paint()
        nullRectPaint = Paint()
        boldPaintLine = Paint()

        whitePaint?.apply {
            color = Color.WHITE
        }

        boldPaint?.apply {
            color = Color.rgb(220, 104, 140)
        }

        smallPaint?.apply {
            color = Color.argb(70, 232, 84, 133)
        }

        rectPaint?.apply {
            color = Color.argb(80, 254, 160, 201)
        }

        boldPaintLine?.apply {
            color = Color.rgb(254, 160, 201)
        }

        // グラフの線の太さ
        boldPaint?.strokeWidth = 2f
        // Text size scales with screen density.
        boldPaint?.textSize = 12 * DisplayUtils.getDensity(context)
        boldPaint?.isAntiAlias = true

        boldPaintLine?.strokeWidth = 2f
        boldPaintLine?.textSize = 12 * DisplayUtils.getDensity(context)
        boldPaintLine?.isAntiAlias = true

        bluePaint = Paint()
        bluePaint?.color = Color.BLUE
        bluePaint?.strokeWidth = 2 * DisplayUtils.getDensity(context)

        yellowPaint = Paint()
        yellowPaint?.color = Color.YELLOW
        yellowPaint?.strokeWidth = 2 * DisplayUtils.getDensity(context)

        val rect = Rect()
        // textW and textH are the bounds of a three-digit label at this size. drawLine sizes its
        // label ovals from them.
        val shareStr = "180"
        boldPaint?.getTextBounds(shareStr, 0, shareStr.length, rect)
        textW = rect.width()
        textH = rect.height()

        // 線の太さ
        rectPaint?.strokeWidth = 0f
        nullRectPaint?.color = Color.TRANSPARENT
    }

    /**
     * Requires initPaint to have run, since every Paint it uses is null before that.
     */
    private fun drawLine(canvas: Canvas, screenWidth: Float, screenHeight: Float) {

        // グラフの全体なスペースを指定する
        val graphDrawHigh = (screenHeight - yOffsetBottom).toInt().toFloat()
        // drawHigh is the plot height between the top and bottom offsets. It is also stored in the
        // field.
        drawHigh = (graphDrawHigh - yOffsetTop).toInt()

        // 1目盛り当たりの画面上に占めるdpiを求める
        yDpiCell = drawHigh / MAX_VALUE_SCROLL
        xDpiCell = screenWidth / GRAPHIC_PLOT_TIME

        // ① グラフの背景色描画
        canvas.drawRect(0f, yOffsetTop, screenWidth, screenHeight - yOffsetBottom, whitePaint)

        // ② 縦軸描画
        var sum = 0f
        var lastTenMinutesSum = 0f

        var x: Float = sum
        while (x <= screenWidth) {

            // Vertical lines: a light line every 10 cells, with a dark line drawn over it every 40
            // cells.
            if (lastTenMinutesSum % 10 == 0f) {

                // ↖️ 10目盛り毎に薄いピンク色線で描画
                canvas.drawLine(
                    x, yOffsetTop, x, graphDrawHigh,
                    smallPaint
                )

                // ↖️ 40目盛り毎に濃いピンク色線で描画
                if (lastTenMinutesSum % 40 == 0f) {
                    canvas.drawLine(
                        x, yOffsetTop, x, graphDrawHigh,
                        boldPaintLine
                    )
                }
            }
            x += xDpiCell
            lastTenMinutesSum += 1f
        }

        // ③ 横軸描画・数字描画
        var y = sum
        var lineCount = 0f
        var count = 0
        // The +1 lets the last line at cell 120 still be drawn when the summed float steps land
        // just past drawHigh.
        while (y <= drawHigh + 1) {

            if (lineCount % 5 == 0f) {

                // ↖️ 20目盛り毎に薄いピンク色線と濃いピンク色線を描画
                if (lineCount % 20 == 0f) {
                    canvas.drawLine(
                        0f, y + yOffsetTop, screenWidth, y + yOffsetTop,
                        smallPaint
                    )
                    canvas.drawLine(
                        0f, y + yOffsetTop, screenWidth, y + yOffsetTop,
                        boldPaintLine
                    )
                } else {
                    // ↖️ 5目盛り毎に薄いピンク色線で描画
                    canvas.drawLine(
                        0f, y + yOffsetTop, screenWidth, y + yOffsetTop,
                        smallPaint
                    )
                }

                // Every 20 cells a white oval is drawn, sized two text widths by two text heights
                // and centred horizontally, and a label goes on top of it.
                if (lineCount % 20 == 0f) {

                    canvas.drawOval(
                        RectF(
                            screenWidth / 2 - textW,
                            y + yOffsetTop - textH,
                            textW + screenWidth / 2, y + yOffsetTop + textH
                        ), whitePaint
                    )

                    boldPaint?.flags = Paint.ANTI_ALIAS_FLAG
                    val fontMetrics = boldPaint?.fontMetricsInt
                    val textTop = y + yOffsetTop - textH
                    val textHeight = y + yOffsetTop + textH - textTop
                    // Centres the text vertically in the oval's box. The baseline sits half of the
                    // box height minus the font height below the box top, then moves down by the
                    // font's negative top.
                    val baseline = (textTop + (textHeight -
                            fontMetrics!!.bottom + fontMetrics.top) / 2 -
                            fontMetrics.top).toInt()

                    boldPaint?.textAlign = Paint.Align.CENTER

                    // Labels run 200, 180, … down to 80 at cells 0, 20, … 120.
                    canvas.drawText(

                        "${200 - (count++ * 20)}", screenWidth / 2,
                        baseline.toFloat(), boldPaint
                    )
                }
            }
            y += yDpiCell
            lineCount += 1f
        }

        // ④ Ave.背景色描画
        canvas.drawRect(
            0f, yOffsetTop + yDpiCell * 40, screenWidth,
            yOffsetTop + yDpiCell * 80, rectPaint
        )

        // ⑤ 端末内にグラフをPNG形式として保存
        try {
            // Overwrites reviewback.png in the share directory on each call. File errors are
            // printed and not passed to the caller.
            FileOutputStream(FileUtils.getShareDir() + "/reviewback.png").use { fos ->
                hrBitmap?.compress(Bitmap.CompressFormat.PNG, 100, fos)
                fos.flush()
            }

        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * These vars are public and shared by every instance. The create methods reset the offsets,
     * and drawLine resets the cell sizes.
     */
    companion object {

        /**
         * RATE画面上部オフセット
         */
        var yOffsetTop: Float = 0f

        /**
         * RATE画面下部オフセット
         */
        var yOffsetBottom: Float = 0f

        /**
         * RATE画面Y軸拡張係数
         */
        var yDpiCell: Float = 0f

        /**
         * Rate画面X軸拡張係数
         */
        var xDpiCell: Float = 0f

        /**
         * A first JPEG pass at full quality measures the size. Output over 1024 KB is re-encoded
         * at quality 50.
         */
        fun comp(image: Bitmap): Bitmap {
            val baos = ByteArrayOutputStream()
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos)

            var options = 100

            if (baos.toByteArray().size / 1024 > 1024) {
                // 如果質はいいのに、１Mを超える時に、質を50％に
                baos.reset()
                options = 50
                image.compress(Bitmap.CompressFormat.JPEG, options, baos)
            }

            val isBm = ByteArrayInputStream(baos.toByteArray())
            val newOpts = BitmapFactory.Options()
            // Bitmapを生成する
            newOpts.inJustDecodeBounds = false

            // 1/8にサンプリングして読み込む
            newOpts.inSampleSize = 8

            val bitmap = BitmapFactory.decodeStream(isBm, null, newOpts)
            return compressImage(bitmap)
        }

        /**
         * 縮放（質量壓縮)
         *
         * @param image
         */
        private fun compressImage(image: Bitmap): Bitmap {

            val baos = ByteArrayOutputStream()
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos)

            // 保存進度
            var options = 100
            // 如果質數大吧，質を減小する
            while (baos.toByteArray().size / 1024 > 100) {
                baos.reset()
                image.compress(Bitmap.CompressFormat.JPEG, options, baos)
                // 壓縮 10%
                options -= 10
            }

            val isBm = ByteArrayInputStream(baos.toByteArray())
            return BitmapFactory.decodeStream(isBm, null, null)
        }

        /**
         * RATE画面のX軸の拡張係数をインランで固定
         */
        private const val GRAPHIC_PLOT_TIME = 240


        /**
         * RATE画面のY軸の拡張係数をインランで固定
         */
        private const val MAX_VALUE_SCROLL = 120.0f

        /**
         * Upper bound of list sizes that keep the share graph at scale 1; the 2×, 4× and 8× steps
         * are multiples of it.
         */
        private const val MOVE_HRV_DATA_CALIBRATION = 2 * 120

        /**
         * Number of horizontal steps the share graph width is split into at scale 1.
         */
        private const val RATE_CELL = 2 * 120
    }

}

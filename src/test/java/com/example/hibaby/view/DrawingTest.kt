/*
 * Checks pixels of the heart-rate pictures, drawn with native graphics under Robolectric. The
 * review background grid in the share directory must not be transparent on its top-offset row. A
 * movement mark at a sample whose rate is zero must be drawn in a 40 px band just above the lower
 * edge of the plotted range, both in the share picture and in the listen graph view. iconRows
 * finds the rows that contain the movement icon's orange.
 */
package com.example.hibaby.view

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import com.example.hibaby.utils.BitmapUtil
import com.example.hibaby.utils.DisplayUtils
import com.example.hibaby.utils.FileUtils
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** The heart-rate pictures: the review grid, and movement marks where the rate is not plotted. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DrawingTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val rates = List(20) { 0 }   // no rate heard: nothing plotted
    /**
     * There is one movement mark, at sample 5 of 20.
     */
    private val moves = List(20) { if (it == 5) 1 else 0 }

    /** Rows holding the movement icon's orange. */
    private fun iconRows(b: Bitmap) = (0 until b.height).filter { y ->
        (0 until b.width).any { x -> b.getPixel(x, y).let { Color.red(it) > 200 && Color.green(it) in 100..180 && Color.blue(it) < 60 } }
    }

    @Test
    fun reviewGridStartsBelowTheTopOffset() {
        DisplayUtils.initParams(app)
        // After init, reviewback.png must be in the share directory, because it is decoded from
        // there.
        FileUtils.init(app)
        val grid = BitmapFactory.decodeFile(FileUtils.getShareDir() + "/reviewback.png")
        // The pixel at x 5 on the row at yOffsetTop must not be fully transparent, since the grid
        // begins at that offset.
        assertTrue(Color.alpha(grid.getPixel(5, DisplayUtils.yOffsetTop.toInt())) > 0)
    }

    @Test
    fun movementOutsideTheRangeIsMarkedAtItsEdge() {
        DisplayUtils.initParams(app)
        // The assertion after the comment accepts rows 260 to 300, that is 390 − 90 − 40 to 390 −
        // 90; share.toString() lists the rows found if the check fails.
        val share = iconRows(BitmapUtil().createShareWaveBitmap(app, rates, moves, 0, "2026-01-02 10:00:00"))
        // 80 bpm lies 90 px above the picture's bottom
        assertTrue(share.toString(), share.isNotEmpty() && share.all { it in 390 - 90 - 40..390 - 90 })

        // the listen graph's view as a layout inflates it
        HrLayoutListener.showHeight = 300
        // showHeight, set just above, equals the height of the 300 px bitmap drawn into below.
        HrLayoutListener.xdpiCell = 3f
        HrLayoutListener.ydpiCell = 2f
        val view = HrDrawListenerView(app, Robolectric.buildAttributeSet().build())
        view.list = ArrayList(rates)
        view.move = ArrayList(moves)
        val drawn = Bitmap.createBitmap(100, 300, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(drawn))
        // With the 300 px bitmap, the accepted rows run from 300 − yOffsetBottom − 40 up to 300 −
        // yOffsetBottom.
        val bottom = 300 - HrLayoutListener.yOffsetBottom.toInt()
        val listen = iconRows(drawn)
        assertTrue(listen.toString(), listen.isNotEmpty() && listen.all { it in bottom - 40..bottom })
    }
}

package com.example.hibaby.function.my

import android.Manifest
import android.graphics.BitmapFactory
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.example.hibaby.MainActivity
import com.example.hibaby.R
import com.example.hibaby.TestSupport
import com.example.hibaby.common.sql.LocalDbHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MinProgramActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The three cards of the My tab's grid and the help list's service card; without WeChat each saves its card. */
    @Test
    fun eachCardShowsItsQrAndSavesItWithoutWechat() {
        LocalDbHelper.instance = null
        TestSupport.signIn("cards1", "13500000011")
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.myButtonLayout).performClick()
        TestSupport.waitFor { main.findViewById<GridView>(R.id.gridView) != null }
        val grid = main.findViewById<GridView>(R.id.gridView)
        grid.performItemClick(null, 5, 0)
        val help = Robolectric.buildActivity(HelpActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        for ((tap, title, qr) in listOf(
                Triple({ grid.performItemClick(null, 2, 0) }, "孕妈饮食速查", R.mipmap.user_foodqr),
                Triple({ grid.performItemClick(null, 3, 0) }, "计胎动小程序", R.mipmap.user_taidongqr),
                Triple({ grid.performItemClick(null, 4, 0) }, "母婴知识", R.mipmap.user_muyingqr),
                Triple({ help.findViewById<ListView>(R.id.listView).performItemClick(null, 1, 0) }, "联系客服", R.mipmap.customer_serviceqr))) {
            tap()
            val card = Robolectric.buildActivity(MinProgramActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            assertEquals(title, card.findViewById<TextView>(R.id.card_title).text.toString())
            assertEquals(title, qr, shadowOf(card.findViewById<ImageView>(R.id.qr).background).createdFromResId)
            assertEquals(title, title == "联系客服", card.findViewById<View>(R.id.contact).visibility == View.VISIBLE)
            val button = card.findViewById<Button>(R.id.btn)
            assertEquals("保存二维码图片", button.text.toString())
            button.performClick()
            TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == "保存成功" }
            ShadowToast.reset()
            val saved = BitmapFactory.decodeFile(File(Environment.getExternalStorageDirectory(), "$title.png").path)
            val cardView = card.findViewById<View>(R.id.cardView)
            assertEquals(title, listOf(cardView.width, cardView.height), listOf(saved.width, saved.height))
        }
    }
}

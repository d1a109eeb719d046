/*
 * Sends the push service's message broadcast to the app and checks the dialog it raises and what
 * that dialog's button opens. push() broadcasts a message with a title, content and optional
 * custom JSON, then runs the main looper. It checks that the dialog shows the content with a
 * "查看详情" button, then taps the button, which must close the dialog. One test expects custom
 * content that names a url to open WebActivity on that URL, titled with the message title. The
 * other expects no activity for null custom content or for JSON without a url.
 */
package com.example.hibaby.notification

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.example.hibaby.AndroidInetAddresses
import com.example.hibaby.MainActivity
import com.example.hibaby.R
import com.example.hibaby.TestSupport
import com.example.hibaby.common.fragment.BaseDialog
import com.example.hibaby.function.my.WebActivity
import com.example.hibaby.utils.HiBabyConst
import com.tencent.android.tpush.XGPushBaseReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Push: a pushed text message shows a dialog that opens its page. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AndroidInetAddresses::class])
class MessageReceiverTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Delivers a text message as the push service does and opens it from the dialog it shows. */
    private fun push(content: String, custom: String?) {
        // setPackage limits the broadcast to this app's receivers.
        app.sendBroadcast(Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.packageName)
            .putExtra("title", "产检提醒").putExtra("content", content).putExtra("custom_content", custom))
        // Runs the queued main-thread work, so the receiver has handled the broadcast and shown
        // its dialog before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        // The cast fails the test if the latest dialog is not the app's BaseDialog.
        val dialog = ShadowDialog.getLatestDialog() as BaseDialog
        assertTrue(dialog.isShowing)
        assertEquals(content, dialog.findViewById<TextView>(R.id.content).text.toString())
        val open = dialog.findViewById<Button>(R.id.positiveBtn)
        assertEquals("查看详情", open.text.toString())
        open.performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun pushedMessageOpensItsPage() {
        TestSupport.signIn("push1", "13900000031")
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()

        // The custom JSON's url is the FAQ address, so the page opened must carry that address in
        // its URL extra.
        push("第24周，请预约糖耐检查", """{"url":"${HiBabyConst.FAQUrl}"}""")
        val page = shadowOf(app).nextStartedActivity
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        assertEquals(HiBabyConst.FAQUrl, page.getStringExtra("URL"))
        val web = Robolectric.buildActivity(WebActivity::class.java, page).setup()
        // The title bar shows the pushed message's title.
        assertEquals("产检提醒", web.get().findViewById<TextView>(R.id.nav_title).text.toString())
        // Both activities go through pause, stop and destroy, the web page first, with queued
        // main-thread work run in between.
        web.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        main.pause().stop().destroy()
    }

    /** Only custom content with a "url" opens a page. */
    @Test
    fun messageWithoutUrlOpensNothing() {
        // This test has no sign-in and no MainActivity, yet push() still requires the dialog to
        // appear for each message.
        push("今天记得听胎心", null)
        push("今天记得数胎动", """{"week":24}""")
        // nextStartedActivity is null only if nothing was started in the whole test, so this one
        // check covers both messages.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}

/*
 * Robolectric tests of the help screen and what it opens. They click each of its four list entries
 * and check the intent each one starts. For the three web entries they check the URL, the title
 * and the WebView's loaded URL and mixed-content setting. The customer-service entry opens the
 * card screen. That card must save its QR image, announce it to the media scanner, ask for the
 * call permission and then dial.
 */
package com.example.hibaby.function.my

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.example.hibaby.R
import com.example.hibaby.utils.HiBabyConst
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Help and its pages: the four entries, the web pages and the customer-service card. */
@RunWith(RobolectricTestRunner::class)
class HelpActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun opensItsFourEntries() {
        val help = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        val list = help.findViewById<ListView>(R.id.listView)
        assertEquals(4, list.adapter.count)
        // Clicks entry i and takes the activity it started, so each call consumes one intent.
        fun entry(i: Int): Intent {
            list.performItemClick(list.getChildAt(i), i, i.toLong())
            return shadowOf(help).nextStartedActivity
        }
        // Entries 0, 2 and 3 are web pages, each paired with its URL and title; entry 1 is the
        // service card and is checked after the loop.
        for ((i, page) in listOf(0 to (HiBabyConst.researchUrl() to "顾客满意度调查表"), 2 to (HiBabyConst.FAQUrl to "FAQ"), 3 to (HiBabyConst.privacyUrl to "隐私政策"))) {
            val intent = entry(i)
            assertEquals(page.first, intent.getStringExtra("URL"))
            val web = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
            assertEquals(page.second, web.findViewById<TextView>(R.id.nav_title).text.toString())
            val view = web.findViewById<WebView>(R.id.webView)
            assertEquals(page.first, shadowOf(view).lastLoadedUrl)
            // The WebView never loads mixed content.
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.settings.mixedContentMode)
        }
        val service = entry(1)
        assertEquals(MinProgramActivity::class.java.name, service.component!!.className)
        val card = Robolectric.buildActivity(MinProgramActivity::class.java, service).setup().get()
        assertEquals("联系客服", card.findViewById<TextView>(R.id.card_title).text.toString())
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.contact).visibility)
    }

    /** The customer-service card: without WeChat the button saves the card; the call icon asks for the permission, then dials. */
    @Test
    fun serviceCardSavesQrAndCalls() {
        val card = Robolectric.buildActivity(MinProgramActivity::class.java,
            Intent(app, MinProgramActivity::class.java).putExtra("title", "联系客服").putExtra("type", "service")).setup().get()
        val save = card.findViewById<Button>(R.id.btn)
        assertEquals("保存二维码图片", save.text.toString())
        save.performClick()
        // Runs the work the save posts to the main looper, so its toast exists before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // The image is named after the card's title and saved in the root of external storage.
        val png = File(Environment.getExternalStorageDirectory(), "联系客服.png")
        assertTrue(png.length() > 0)
        // A media-scanner broadcast names the saved file.
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE && it.data!!.path == png.path })

        card.findViewById<View>(R.id.contact).performClick()
        val request = shadowOf(card).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CALL_PHONE), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        // Delivers a granted result for the recorded request, as the system would after the user
        // allows it.
        card.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Pulls started activities until the call intent is found, skipping any others.
        val dial = generateSequence { shadowOf(card).nextStartedActivity }.first { it.action == Intent.ACTION_CALL }
        assertEquals("tel:0000-00000000", dial.dataString)
    }
}

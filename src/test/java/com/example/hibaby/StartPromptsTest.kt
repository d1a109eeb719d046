/*
 * Starts MainActivity against the test server with a chosen announced version and notification
 * setting. It waits until the shared HTTP client has no pending call, then checks which start-up
 * dialogs are showing and where their positive buttons lead. Started intents are read from the
 * shadow activity, and a WebActivity intent is built for real so its title can be read. Every
 * controller created is kept and torn down after each test.
 */
package com.example.hibaby

import android.Manifest
import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.example.hibaby.common.fragment.ResearchDialog
import com.example.hibaby.common.fragment.UpdateVersionDialog
import com.example.hibaby.common.fragment.notificationDialog
import com.example.hibaby.function.my.WebActivity
import com.example.hibaby.utils.HiBabyConst
import com.lzy.okgo.OkGo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The prompts MainActivity shows when it starts: update, research and notifications. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AndroidInetAddresses::class])
class StartPromptsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Holds the main activity and any WebActivity built from it, so close destroys all of them.
     */
    private val controllers = ArrayList<ActivityController<*>>()

    @After
    fun close() {
        // Runs whatever is still posted before the activities are torn down.
        shadowOf(Looper.getMainLooper()).idle()
        controllers.forEach { it.pause().stop().destroy() }
    }

    /** Starts MainActivity with the server announcing [version] and waits for its answer. */
    private fun start(version: String, notificationsOn: Boolean = true): MainActivity {
        TestSupport.signIn("prompts", "13900000021")
        // The content text comes back in the update dialog, where the update test compares it.
        TestSupport.server.setVersion(version, "新版本：胎心更清晰")
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Set before the activity is built, so the notification check at start-up sees it.
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(notificationsOn)
        val c = Robolectric.buildActivity(MainActivity::class.java).setup().also { controllers.add(it) }
        val dispatcher = OkGo.getInstance().okHttpClient.dispatcher()
        // The prompts depend on server answers, so the wait lasts until the OkGo client has no
        // running or queued call. The idle below then runs the answer callbacks posted to the main
        // thread.
        TestSupport.waitFor { dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0 }
        shadowOf(Looper.getMainLooper()).idle()
        return c.get()
    }

    /**
     * Only dialogs still showing count, because dismissed ones stay in the shadow's list.
     */
    private inline fun <reified T : Dialog> shown() = ShadowDialog.getShownDialogs().filterIsInstance<T>().filter { it.isShowing }
    private fun Dialog.clickPositive() {
        findViewById<Button>(R.id.positiveBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Each prompt must close itself after its positive button is pressed.
        assertFalse(isShowing)
    }

    /** Opens a started WebActivity intent as the system would and returns its title. */
    private fun openWeb(intent: Intent): String {
        assertEquals(WebActivity::class.java.name, intent.component!!.className)
        val c = Robolectric.buildActivity(WebActivity::class.java, intent).setup().also { controllers.add(it) }
        return c.get().findViewById<TextView>(R.id.nav_title).text.toString()
    }

    @Test
    fun newerServerVersionShowsUpdatePromptThatOpensDownload() {
        // 1.1 is newer than the app's version, so the update prompt shows. The other tests use
        // 1.0, which counts as the same version.
        val a = start("1.1")
        val dialog = shown<UpdateVersionDialog>().single()
        assertEquals("新版本：胎心更清晰", dialog.findViewById<TextView>(R.id.update_content).text.toString())
        dialog.clickPositive()
        val download = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertEquals(HiBabyConst.downloadUrl(), download.dataString)
    }

    /** Version comparison and the notification check: the same version and notifications on leave only the research prompt. */
    @Test
    fun sameVersionAndNotificationsOnShowNoOtherPrompt() {
        start("1.0")
        assertTrue(shown<UpdateVersionDialog>().isEmpty())
        assertTrue(shown<notificationDialog>().isEmpty())
        // Exactly one research prompt, so it is not shown twice.
        assertEquals(1, shown<ResearchDialog>().size)
    }

    @Test
    fun researchPromptOpensSurveyPage() {
        val a = start("1.0")
        shown<ResearchDialog>().single().clickPositive()
        val survey = shadowOf(a).nextStartedActivity
        // The survey address travels in the URL extra, which WebActivity is then built with.
        assertEquals(HiBabyConst.researchUrl(), survey.getStringExtra("URL"))
        assertEquals("顾客满意度调查表", openWeb(survey))
    }

    @Test
    fun notificationsOffPromptOpensTheirSettings() {
        val a = start("1.0", notificationsOn = false)
        shown<notificationDialog>().single().clickPositive()
        val settings = shadowOf(a).nextStartedActivity
        // The action is written as a plain string, which is the value of the platform's app
        // notification settings action.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.action)
        assertEquals(app.packageName, settings.getStringExtra("android.provider.extra.APP_PACKAGE"))
    }
}

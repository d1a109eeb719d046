/*
 * Robolectric tests drive the settings screen against the fake server held by TestSupport, signing
 * a user in before each activity is built. The first test reads the version label. It then clicks
 * the update row twice: once while the server reports the same version, and once while it reports
 * a newer one. The second test seeds one recording, made of a table, an index row and a PCM file
 * that share one name. It confirms the clear-cache dialog and checks that all three are gone and
 * that the done dialog closes itself.
 */
package com.example.hibaby.function.my

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.example.hibaby.R
import com.example.hibaby.TestSupport
import com.example.hibaby.common.sql.LocalDbFunctionHelper
import com.example.hibaby.utils.FileUtils
import com.example.hibaby.utils.HiBabyConst
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Settings: check for updates, the version, clear the cache. */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    @Test
    fun checksForUpdateBothWaysAndShowsVersion() {
        TestSupport.signIn("settings1", "13900000051")
        // setup() runs the activity through create, start and resume, so its views are filled in
        // before the label is read.
        val a = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals("当前版本号 V1.0", a.findViewById<TextView>(R.id.versionText).text.toString())

        // With the same version and an empty note, the click is expected to show only the
        // newversion_tip toast and to start no activity.
        TestSupport.server.setVersion("1.0", "")
        a.findViewById<View>(R.id.updateVersion).performClick()
        TestSupport.waitFor { ShadowToast.getLatestToast() != null }
        assertEquals(a.getString(R.string.newversion_tip), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(a).nextStartedActivity)

        // A higher version makes the same click open the download address through an ACTION_VIEW
        // intent instead. The result does not arrive within the click, so the test polls with
        // waitFor before taking the intent.
        TestSupport.server.setVersion("1.1", "新版本")
        a.findViewById<View>(R.id.updateVersion).performClick()
        TestSupport.waitFor { shadowOf(a).peekNextStartedActivity() != null }
        val download = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertEquals(HiBabyConst.downloadUrl(), download.dataString)
    }

    @Test
    fun clearCacheDeletesRecordsAndTheirFiles() {
        TestSupport.signIn("settings2", "13900000052")
        // The database helper is initialised with the application before any helper instance is
        // made for seeding.
        LocalDbFunctionHelper.init(RuntimeEnvironment.getApplication())
        val sql = LocalDbFunctionHelper()
        // One name is used for the table, the index row and the PCM file, so the test can check
        // that clearing removes all three together.
        val name = "_f_2026_08_01_n_09_p_30_p_00"
        sql.createTable(name)
        sql.addUserHrAndFm(name, 142, 0, 1)
        sql.addFullIndex(name, 142, 1785576600L, 60)
        // The PCM file only has to exist, and the test never reads its content.
        val pcm = File(FileUtils.getPCMDirAndMk() + name + ".pcm").apply { writeBytes(ByteArray(16000)) }
        // A count of one before clearing is what makes the later zero show that rows were removed.
        assertEquals(1, sql.checkAllCount())

        val a = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        a.findViewById<Button>(R.id.clearCache).performClick()
        // Clearing first opens a NiftyDialogBuilder confirmation, and the test reads its message
        // and presses button1.
        val confirm = ShadowDialog.getLatestDialog() as NiftyDialogBuilder
        assertEquals(a.getString(R.string.clear_cache_tip), confirm.findViewById<TextView>(R.id.message).text.toString())
        confirm.findViewById<View>(R.id.button1).performClick()

        // New helper instances read the database directly rather than through the activity.
        assertEquals(0, LocalDbFunctionHelper().checkAllCount())
        assertFalse(LocalDbFunctionHelper().tableIsExist(name))
        assertFalse(pcm.exists())
        val done = ShadowDialog.getLatestDialog() as ClearCacheOKDialog
        assertEquals("缓存已经清理完毕", done.findViewById<TextView>(R.id.tip).text.toString())
        assertTrue(done.isShowing)
        // The done dialog stays up until the main looper advances, and two seconds of idle time is
        // enough for it to dismiss itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(done.isShowing)
    }
}

/*
 * Drives MainActivity under Robolectric. Each test signs a fresh user in on the test server, sets
 * both permissions to granted or denied, and builds the activity through its full start. It then
 * taps tabs, the record button or dialog buttons, and each tap is followed by idling the main
 * looper so that posted work runs before the asserts. Saving is checked by counting index rows in
 * the local database before and after. The controller kept by start is torn down after every test.
 */
package com.example.hibaby

import android.Manifest
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.example.hibaby.common.sql.LocalDbFunctionHelper
import com.example.hibaby.function.listener.ListenerFragment
import com.example.hibaby.function.my.MyFragment
import com.example.hibaby.function.review.ReviewFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AndroidInetAddresses::class])
class MainActivityTest {
    /**
     * The order matters: the requested permissions are compared against this list, and the result
     * arrays built in the tests have two entries in this same order.
     */
    private val perms = arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Stays null when a test fails before start, and close then skips the teardown.
     */
    private var controller: ActivityController<MainActivity>? = null

    /** Runs what the drawer thread posted before the screen closes, as a running looper would have. */
    @After
    fun close() {
        shadowOf(Looper.getMainLooper()).idle()
        // The teardown follows the lifecycle order: pause, stop, destroy.
        controller?.pause()?.stop()?.destroy()
        controller = null
    }

    /**
     * signIn runs first so that a stored user and token exist when the activity is built, and
     * setup() takes the activity through create, start and resume.
     */
    private fun start(user: String, phone: String, granted: Boolean): MainActivity {
        TestSupport.signIn(user, phone)
        if (granted) shadowOf(app).grantPermissions(*perms) else shadowOf(app).denyPermissions(*perms)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        return controller!!.get()
    }

    /**
     * A tab counts as selected when its marker image is visible.
     */
    private fun MainActivity.selected(id: Int) = findViewById<ImageView>(id).visibility == View.VISIBLE
    /**
     * True only when exactly one fragment of type T exists and it is visible. No such fragment, or
     * several of them, gives false.
     */
    private inline fun <reified T> MainActivity.shown() =
        supportFragmentManager.fragments.filterIsInstance<T>().singleOrNull()?.let { (it as android.support.v4.app.Fragment).isVisible } == true
    private fun MainActivity.tab(id: Int) = click(findViewById<RelativeLayout>(id))
    private fun click(v: View) { v.performClick(); shadowOf(Looper.getMainLooper()).idle() }
    /**
     * single() throws if the listen fragment is missing or doubled, so the test fails at once.
     */
    private fun MainActivity.listener() = supportFragmentManager.fragments.filterIsInstance<ListenerFragment>().single()

    /** Index rows (a saved record may be uploaded and shared meanwhile, so shared ones count too). */
    private fun saved() = LocalDbFunctionHelper().returnIndexDataByPage(0, 1000).size

    /** Taps record: a recording is running (the adult mode records without waiting for a heart rate). */
    private fun MainActivity.startRecording() {
        click(listener().requireView().findViewById<ImageView>(R.id.listenerRecord))
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), listener().listenerPresenter!!.getRecordState())
    }

    @Test
    fun grantedShowsListenTabAndSwitchesTabs() {
        val a = start("tabs1", "13600000001", granted = true)
        assertTrue(a.selected(R.id.listenerButtonSelected) && a.shown<ListenerFragment>())
        a.tab(R.id.reViewButtonLayout)
        assertTrue(a.selected(R.id.reViewButtonSelected) && a.shown<ReviewFragment>() && !a.shown<ListenerFragment>())
        a.tab(R.id.myButtonLayout)
        assertTrue(a.selected(R.id.myButtonSelected) && a.shown<MyFragment>() && !a.shown<ReviewFragment>())
        a.tab(R.id.listenerButtonLayout)
        assertTrue(a.selected(R.id.listenerButtonSelected) && a.shown<ListenerFragment>() && !a.shown<MyFragment>())
        // recreated (e.g. rotated): the restored fragments are reused, with their presenters
        val b = controller!!.recreate().get()
        // Three fragments, one for each tab, show that none was added a second time on restore.
        assertEquals(3, b.supportFragmentManager.fragments.size)
        assertTrue(b.shown<ListenerFragment>() && b.listener().listenerPresenter != null)
        assertTrue(b.supportFragmentManager.fragments.filterIsInstance<ReviewFragment>().single().reviewPresenter != null)
    }

    /** Tab guards and resetState: a tab change or back press while recording saves it and stays on the listen tab. */
    @Test
    fun tabChangeOrBackWhileRecordingSavesAndStays() {
        val a = start("tabs2", "13600000002", granted = true)
        val before = saved()
        // The mode is switched before recording, because startRecording asserts that a recording
        // is running and a mode waiting for a heart rate would never start one.
        a.listener().listenerPresenter!!.changeMode()   // the silent test mic gives no heart rate; the adult mode needs none
        a.startRecording()
        a.tab(R.id.myButtonLayout)
        assertFalse(a.listener().listenerPresenter!!.getRecordState())
        // Exactly one more row, so the interrupted recording was saved once.
        assertEquals(before + 1, saved())
        // The tab tap was refused: the listen tab keeps its marker, and the my tab is neither
        // marked nor shown.
        assertTrue(a.selected(R.id.listenerButtonSelected) && !a.selected(R.id.myButtonSelected) && !a.shown<MyFragment>())
        // With nothing recording, the same tap now switches tabs.
        a.tab(R.id.myButtonLayout)
        assertTrue(a.shown<MyFragment>())
        a.tab(R.id.listenerButtonLayout)

        a.startRecording()
        // The first back press only stops and saves the recording. The second, with nothing
        // recording, finishes the activity.
        a.onBackPressed()
        assertFalse(a.isFinishing)
        assertFalse(a.listener().listenerPresenter!!.getRecordState())
        assertEquals(before + 2, saved())
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    /** Permission branches: denied asks again (with the rationale), granted later opens the tabs. */
    @Test
    fun deniedAsksAgainUntilGranted() {
        val a = start("perm1", "13600000003", granted = false)
        // Because granted was false, setup made the activity request both permissions.
        val first = shadowOf(a).lastRequestedPermission
        assertEquals(perms.toList(), first.requestedPermissions.toList())
        // No tab fragment is added until the permissions are granted.
        assertTrue(a.supportFragmentManager.fragments.isEmpty())

        // With the rationale flag set, a denial shows the explanation dialog. The refused-for-good
        // test, without this flag, gets the failure dialog instead.
        perms.forEach { shadowOf(a.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        a.onRequestPermissionsResult(first.requestCode, perms, IntArray(2) { PackageManager.PERMISSION_DENIED })
        val rationale = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(a.getString(R.string.permission_message), shadowOf(rationale).message.toString())
        click(rationale.getButton(AlertDialog.BUTTON_NEGATIVE))   // cancel counts as denied: asked again
        // Cancel leads to a new dialog, and its positive button sends the second request.
        assertNotSame(rationale, ShadowAlertDialog.getLatestAlertDialog())
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE))
        val second = shadowOf(a).lastRequestedPermission
        assertNotSame(first, second)

        // The app's permission state is granted as well as the result array, so both agree
        // whichever one the activity checks.
        shadowOf(app).grantPermissions(*perms)
        a.onRequestPermissionsResult(second.requestCode, perms, IntArray(2) { PackageManager.PERMISSION_GRANTED })
        // waitFor runs the looper until the listen tab shows, and fails after 15 s.
        TestSupport.waitFor { a.shown<ListenerFragment>() }
    }

    @Test
    fun refusedForGoodShowsFailureDialog() {
        val a = start("perm2", "13600000004", granted = false)
        val request = shadowOf(a).lastRequestedPermission
        // One permission granted and one denied, with no rationale flag set, counts as refused for
        // good.
        a.onRequestPermissionsResult(request.requestCode, perms, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(a.getString(R.string.permission_fail_message), shadowOf(dialog).message.toString())
        assertTrue(a.supportFragmentManager.fragments.isEmpty())
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE))
        // Other activities may have been started earlier, so started intents are drained until the
        // one for the app-details settings.
        val settings = generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS }
        assertEquals("package:" + app.packageName, settings.dataString)
        // Leaving for the settings also finishes the activity.
        assertTrue(a.isFinishing)
    }
}

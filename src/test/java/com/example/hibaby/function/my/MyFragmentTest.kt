/*
 * Robolectric tests of the "my" tab on the main page, for a user signed in through TestSupport.
 * One test binds a phone for the first grid cell and then finds the mall opening in a web page.
 * Another test logs out, checking that the stored user values are cleared and that the login page
 * stays. A third test clicks each grid cell and opens the screen it asks for. The main page's
 * controller is kept in a field, so teardown can drain the main looper and destroy it.
 */
package com.example.hibaby.function.my

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import com.example.hibaby.AndroidInetAddresses
import com.example.hibaby.MainActivity
import com.example.hibaby.R
import com.example.hibaby.TestSupport
import com.example.hibaby.common.fragment.BaseDialog
import com.example.hibaby.function.login.LoginActivity
import com.example.hibaby.utils.HiBabyConst
import com.example.hibaby.utils.SharedPreferencesUtils
import com.lzy.okgo.OkGo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AndroidInetAddresses::class])
class MyFragmentTest {
    private val prefs get() = SharedPreferencesUtils.getSharedPreferencesUtils()!!
    /**
     * Nullable, so teardown also works when a test never built the main page.
     */
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun stop() {
        // Runs pending main-looper work before the activity is destroyed.
        shadowOf(Looper.getMainLooper()).idle()
        controller?.pause()?.stop()?.destroy()
    }

    /** Starts the screen an intent names, as the system would, and closes it again. */
    private fun open(intent: Intent, check: (Activity) -> Unit) {
        @Suppress("UNCHECKED_CAST")
        val c = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        check(c.get())
        c.pause().stop().destroy()
    }

    /** The main page on its "my" tab, as a signed-in user sees it. */
    private fun myTab(): MainActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller!!.get()
        // Switches to the "my" tab.
        main.findViewById<android.view.View>(R.id.myButtonLayout).performClick()
        // Clicks need laid-out grid children; ?: 0 covers the time before the grid exists.
        TestSupport.waitFor { main.findViewById<GridView>(R.id.gridView)?.childCount ?: 0 > 0 }
        return main
    }

    private fun clickCell(main: MainActivity, position: Int) {
        val grid = main.findViewById<GridView>(R.id.gridView)
        // performItemClick is given the child view at that position, so the cell must already be
        // laid out.
        grid.performItemClick(grid.getChildAt(position), position, position.toLong())
    }

    private fun confirmLatestDialog() {
        // The latest dialog must be a showing BaseDialog, and its positive button confirms it.
        val dialog = ShadowDialog.getLatestDialog() as BaseDialog
        assertTrue(dialog.isShowing)
        dialog.findViewById<Button>(R.id.positiveBtn).performClick()
    }

    @Test
    fun bindPhoneThenMallOpens() {
        TestSupport.signIn("accBind1", "13700000031")
        val main = myTab()
        assertEquals("accBind1", main.findViewById<TextView>(R.id.accountId).text.toString())
        // Without a bound phone, the first cell asks for confirmation and then starts the bind
        // screen.
        clickCell(main, 0)
        confirmLatestDialog()
        val toBind = shadowOf(main).nextStartedActivity
        assertEquals(BindMobileActivity::class.java.name, toBind.component!!.className)

        val bind = Robolectric.buildActivity(BindMobileActivity::class.java, toBind).setup().get()
        assertEquals("accBind1", bind.findViewById<TextView>(R.id.user_name).text.toString())
        bind.findViewById<EditText>(R.id.phone_input).setText("13700000039")
        ShadowToast.reset()
        TestSupport.emptyAnswers {   // an empty answer to the code request is shown as a server fault
            bind.findViewById<TextView>(R.id.sendCode).performClick()
            TestSupport.waitFor { ShadowToast.getLatestToast() != null }
        }
        assertEquals("服务器异常", ShadowToast.getTextOfLatestToast())
        // Outside emptyAnswers the server answers normally and issues a code for this phone.
        bind.findViewById<TextView>(R.id.sendCode).performClick()
        TestSupport.waitFor { TestSupport.server.lastCode("13700000039") != null }
        bind.findViewById<EditText>(R.id.smsInput).setText(TestSupport.server.lastCode("13700000039"))
        bind.findViewById<Button>(R.id.bindSubmit).performClick()
        // Binding is complete once a mall token is stored; a success dialog and the stored phone
        // follow.
        TestSupport.waitFor { !prefs.getString("renren_token", "").isNullOrEmpty() }
        assertTrue(ShadowDialog.getLatestDialog() is ClearCacheOKDialog)
        assertEquals("13700000039", prefs.getString("renren_phone", ""))

        // With a phone now bound, the same cell opens the mall in WebActivity instead of the bind
        // screen.
        clickCell(main, 0)
        val web = shadowOf(main).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        val url = web.getStringExtra("URL")!!
        // The URL starts with the auth address and a backurl parameter, and ends with the stored
        // token and the bound phone.
        assertTrue(url, url.startsWith(HiBabyConst.RenRenAuthUrl() + "&backurl="))
        assertTrue(url, url.endsWith("&token=" + prefs.getString("renren_token", "") + "&mobile=13700000039"))
    }

    @Test
    fun logoutClearsTheUserAndReturnsToLogin() {
        TestSupport.signIn("accLogout1", "13700000032")
        val main = myTab()
        main.findViewById<Button>(R.id.logoutBtn).performClick()
        confirmLatestDialog()
        val toLogin = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, toLogin.component!!.className)
        // The login page is started with CLEAR_TASK set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, toLogin.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // Logout empties each of these six stored values; the key is the assertion message.
        for (key in listOf("user_token", "user_name", "user_id", "user_password", "renren_token", "renren_phone")) {
            assertEquals(key, "", prefs.getString(key, ""))
        }
        // with no stored token the login page stays
        val login = Robolectric.buildActivity(LoginActivity::class.java, toLogin).setup().get()
        assertNull(shadowOf(login).nextStartedActivity)
    }

    /** The account name, and each grid cell opens its screen. */
    @Test
    fun eachCellOpensItsScreen() {
        TestSupport.signIn("mymother", "13900000041")
        val a = myTab()
        val dispatcher = OkGo.getInstance().okHttpClient.dispatcher()   // the mall token query of an unbound user
        // Waits until no request is running or queued, so the tab's mall-token query for this
        // unbound user is over before the clicks.
        TestSupport.waitFor { dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0 }
        assertEquals("mymother", a.findViewById<TextView>(R.id.accountId).text.toString())
        val grid = a.findViewById<GridView>(R.id.gridView)
        // The grid has seven cells; cell 0 is the mall, which the bind test covers.
        assertEquals(7, grid.adapter.count)
        // Clicks a cell, runs the main looper so any started activity is recorded, and returns
        // that intent or null.
        fun cell(i: Int): Intent? {
            clickCell(a, i)
            shadowOf(Looper.getMainLooper()).idle()
            return shadowOf(a).nextStartedActivity
        }

        open(cell(1)!!) { assertTrue(it is CompareActivity) }
        // Cells 2 to 4 open card screens, each with its own title.
        for ((i, title) in listOf(2 to "孕妈饮食速查", 3 to "计胎动小程序", 4 to "母婴知识")) {
            open(cell(i)!!) { assertEquals(title, it.findViewById<TextView>(R.id.card_title).text.toString()) }
        }
        open(cell(5)!!) { assertTrue(it is HelpActivity) }
        open(cell(6)!!) { assertTrue(it is SettingsActivity) }
    }
}

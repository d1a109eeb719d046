package com.example.hibaby.function.my

import android.Manifest
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import com.example.hibaby.MainActivity
import com.example.hibaby.R
import com.example.hibaby.TestSupport
import com.example.hibaby.common.fragment.BaseDialog
import com.example.hibaby.function.login.LoginActivity
import com.example.hibaby.utils.HiBabyConst
import com.example.hibaby.utils.SharedPreferencesUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MyFragmentTest {
    private val prefs get() = SharedPreferencesUtils.getSharedPreferencesUtils()!!

    /** The main page on its "my" tab, as a signed-in user sees it. */
    private fun myTab(): MainActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<android.view.View>(R.id.myButtonLayout).performClick()
        TestSupport.waitFor { main.findViewById<GridView>(R.id.gridView)?.childCount ?: 0 > 0 }
        return main
    }

    private fun clickCell(main: MainActivity, position: Int) {
        val grid = main.findViewById<GridView>(R.id.gridView)
        grid.performItemClick(grid.getChildAt(position), position, position.toLong())
    }

    private fun confirmLatestDialog() {
        val dialog = ShadowDialog.getLatestDialog() as BaseDialog
        assertTrue(dialog.isShowing)
        dialog.findViewById<Button>(R.id.positiveBtn).performClick()
    }

    @Test
    fun bindPhoneThenMallOpens() {
        TestSupport.signIn("accBind1", "13700000031")
        val main = myTab()
        assertEquals("accBind1", main.findViewById<TextView>(R.id.accountId).text.toString())
        clickCell(main, 0)
        confirmLatestDialog()
        val toBind = shadowOf(main).nextStartedActivity
        assertEquals(BindMobileActivity::class.java.name, toBind.component!!.className)

        val bind = Robolectric.buildActivity(BindMobileActivity::class.java, toBind).setup().get()
        assertEquals("accBind1", bind.findViewById<TextView>(R.id.user_name).text.toString())
        bind.findViewById<EditText>(R.id.phone_input).setText("13700000039")
        bind.findViewById<TextView>(R.id.sendCode).performClick()
        TestSupport.waitFor { TestSupport.server.lastCode("13700000039") != null }
        bind.findViewById<EditText>(R.id.smsInput).setText(TestSupport.server.lastCode("13700000039"))
        bind.findViewById<Button>(R.id.bindSubmit).performClick()
        TestSupport.waitFor { !prefs.getString("renren_token", "").isNullOrEmpty() }
        assertTrue(ShadowDialog.getLatestDialog() is ClearCacheOKDialog)
        assertEquals("13700000039", prefs.getString("renren_phone", ""))

        clickCell(main, 0)
        val web = shadowOf(main).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        val url = web.getStringExtra("URL")!!
        assertTrue(url, url.startsWith(HiBabyConst.RenRenAuthUrl() + "&backurl="))
        assertTrue(url, url.endsWith("&token=" + prefs.getString("renren_token", "") + "&mobile=13700000039"))
        Robolectric.buildActivity(WebActivity::class.java, web).setup()
        // the mall's sign-in page knows the token the app stored
        val page = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body()!!.string() }
        assertTrue(page, page.contains("已登录：13700000039"))
    }

    @Test
    fun logoutClearsTheUserAndReturnsToLogin() {
        TestSupport.signIn("accLogout1", "13700000032")
        val main = myTab()
        main.findViewById<Button>(R.id.logoutBtn).performClick()
        confirmLatestDialog()
        val toLogin = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, toLogin.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, toLogin.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        for (key in listOf("user_token", "user_name", "user_id", "user_password", "renren_token", "renren_phone")) {
            assertEquals(key, "", prefs.getString(key, ""))
        }
        // with no stored token the login page stays
        val login = Robolectric.buildActivity(LoginActivity::class.java, toLogin).setup().get()
        assertNull(shadowOf(login).nextStartedActivity)
    }
}

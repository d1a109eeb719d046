/*
 * Robolectric tests of the login page. They cover the date picker for the due date, wrong and
 * right passwords against the test server, and forwarding when a token is already stored. They
 * also cover the local checks on password length and due-date range, and how network, server and
 * HTTP failures are shown. Each login goes through the real fields and button, and the result is
 * read from the latest toast and the next started activity.
 */
package com.example.hibaby.function.login

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.view.MotionEvent
import android.net.ConnectivityManager
import android.widget.Button
import android.widget.EditText
import com.example.hibaby.MainActivity
import com.example.hibaby.R
import com.example.hibaby.TestSupport
import com.example.hibaby.function.login.register.LoginTextField
import com.example.hibaby.utils.SharedPreferencesUtils
import com.example.hibaby.utils.CommonUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * Formats the date a whole number of 24-hour days from now as yyyy-MM-dd; negative values give
     * past dates.
     */
    private fun due(daysAhead: Int) = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis() + daysAhead * 86400000L))

    private fun login(activity: LoginActivity, user: String, pwd: String, date: String?) {
        activity.findViewById<LoginTextField>(R.id.userNameTF).findViewById<EditText>(R.id.tf).setText(user)
        activity.findViewById<EditText>(R.id.pwd).setText(pwd)
        // A null date leaves the due-date field as it is, for example filled by the picker.
        if (date != null) activity.findViewById<LoginTextField>(R.id.dueDateTF).findViewById<EditText>(R.id.tf).setText(date)
        activity.findViewById<Button>(R.id.loginSubmit).performClick()
    }

    /** Logs in and returns the toast shown, waiting for the server's answer when [waits]. */
    private fun toastOf(activity: LoginActivity, user: String, pwd: String, date: String, waits: Boolean = false): String {
        ShadowToast.reset()
        login(activity, user, pwd, date)
        if (waits) TestSupport.waitFor { ShadowToast.getLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    private fun loginPage(): LoginActivity {
        TestSupport.server.root()
        // An empty token keeps the page from forwarding to the main page.
        SharedPreferencesUtils.getSharedPreferencesUtils()!!.put("user_token", "")
        return Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    @Test
    fun wrongThenRightPasswordOpensMainPage() {
        TestSupport.signIn("mother1", "13800000001")
        val activity = loginPage()
        // the due date comes from the picker that a touch on its field opens
        val dueField = activity.findViewById<LoginTextField>(R.id.dueDateTF).findViewById<EditText>(R.id.tf)
        // A touch-down on the due-date field opens the date picker.
        dueField.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        TestSupport.waitFor { ShadowDialog.getLatestDialog() is DatePickerDialog }
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        val c = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 100) }
        // The picker is set to 100 days ahead and confirmed; the field must then read due(100).
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.waitFor { dueField.text.isNotEmpty() }
        assertEquals(due(100), dueField.text.toString())
        login(activity, "mother1", "wrongpw", null)
        TestSupport.waitFor { ShadowToast.getLatestToast() != null }
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        login(activity, "mother1", "secret1", null)
        TestSupport.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // After a good login a token is stored, and the stored password is not the plain text that
        // was typed.
        assertEquals(false, CommonUtils.getUserToken().isNullOrEmpty())
        assertNotEquals("secret1", SharedPreferencesUtils.getSharedPreferencesUtils()!!.getString("user_password", ""))
    }

    @Test
    fun storedTokenGoesStraightToMainPage() {
        TestSupport.signIn("accLogin2", "13700000002")
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // With the token that signIn stored, the page forwards at once, with no typing.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun passwordUnderSixAndDueDateOutOfRangeAreRefused() {
        TestSupport.signIn("accLogin3", "13700000003")
        val activity = loginPage()
        val r = activity.resources
        // A five-character password is refused before anything else is checked.
        assertEquals(r.getString(R.string.login_error_pw_length), toastOf(activity, "accLogin3", "12345", due(100)))
        // An empty date, yesterday and 280 days ahead are each refused with their own message.
        assertEquals(r.getString(R.string.info_due_date_error), toastOf(activity, "accLogin3", "secret1", ""))
        assertEquals(r.getString(R.string.info_due_date_error_before), toastOf(activity, "accLogin3", "secret1", due(-1)))
        assertEquals(r.getString(R.string.info_due_date_error_after), toastOf(activity, "accLogin3", "secret1", due(280)))
        assertNull(shadowOf(activity).nextStartedActivity)
        // today and 279 days ahead are in range: both log in
        for (days in listOf(0, 279)) {
            // The server answers these logins, so the test waits. Each success starts the main
            // page, which is consumed before the next round.
            assertEquals(r.getString(R.string.login_success), toastOf(activity, "accLogin3", "secret1", due(days), true))
            assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun noNetworkServerErrAndHttpErrorsAreShown() {
        val activity = loginPage()
        val r = activity.resources
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = cm.activeNetworkInfo
        // With no active network the page refuses locally, before any request is sent.
        shadowOf(cm).setActiveNetworkInfo(null)
        assertEquals(r.getString(R.string.app_error_network), toastOf(activity, "nobody", "secret1", due(10)))
        shadowOf(cm).setActiveNetworkInfo(online)
        // err != 0: the server's msg
        assertEquals("账号不存在", toastOf(activity, "nobody", "secret1", due(10), true))
        val root = TestSupport.server.root()
        // Binds a free port and closes it again, so nothing listens there and connecting fails.
        val closedPort = ServerSocket(0).use { it.localPort }
        try {
            // The app's requests follow the hibaby.server property, as the next two results show:
            // a missing path gives the not-found message, and a closed port gives the no-network
            // message.
            System.setProperty("hibaby.server", "$root/missing")
            assertEquals(r.getString(R.string.http_error_not_found), toastOf(activity, "nobody", "secret1", due(10), true))
            System.setProperty("hibaby.server", "http://127.0.0.1:$closedPort")
            assertEquals(r.getString(R.string.http_error_no_network), toastOf(activity, "nobody", "secret1", due(10), true))
        } finally {
            // The property is restored even on failure, so later tests reach the test server
            // again.
            System.setProperty("hibaby.server", root)
        }
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}

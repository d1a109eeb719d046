/*
 * Robolectric tests walk through registration against the shared fake server. A private helper
 * fills the RegisterActivity form and asks for an SMS code. It waits for either a new code on the
 * server or a toast, then submits and returns the text of the toast that follows. One test
 * registers, goes through StateActivity to a task-clearing login screen, and logs in with the new
 * account to reach MainActivity. The other expects a distinct message for each of four cases: a
 * short password, a mismatched repeat, a wrong code and an empty user name. Toasts are reset
 * before each wait so that an older toast cannot end it early.
 */
package com.example.hibaby.function.register

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.example.hibaby.MainActivity
import com.example.hibaby.R
import com.example.hibaby.TestSupport
import com.example.hibaby.function.login.LoginActivity
import com.example.hibaby.function.login.register.LoginTextField
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    /**
     * LoginTextField wraps its EditText under the id tf, and this extension reaches that inner
     * field through the outer field's id.
     */
    private fun RegisterActivity.tf(id: Int) = findViewById<LoginTextField>(id).findViewById<EditText>(R.id.tf)

    /** Fills the form, asks for a code (waiting for it when the server sends one) and submits. */
    private fun register(a: RegisterActivity, user: String, phone: String, pwd: String, repeat: String = pwd, code: String? = null): String {
        a.tf(R.id.userName).setText(user)
        a.findViewById<EditText>(R.id.phone).setText(phone)
        // The last code is read first, so the wait below can tell a freshly sent code from one
        // left by an earlier call with the same phone.
        val before = TestSupport.server.lastCode(phone)
        ShadowToast.reset()
        a.findViewById<TextView>(R.id.sendCode).performClick()
        // Either condition ends the wait: a new code when sending goes through, or a toast when
        // the screen refuses to send, as it does with an empty user name.
        TestSupport.waitFor { TestSupport.server.lastCode(phone) != before || ShadowToast.getLatestToast() != null }
        // An explicit code wins; otherwise the code the server just issued is typed in.
        a.tf(R.id.smscode).setText(code ?: TestSupport.server.lastCode(phone))
        a.tf(R.id.pwd).setText(pwd)
        a.tf(R.id.repeatPwd).setText(repeat)
        ShadowToast.reset()
        a.findViewById<Button>(R.id.registerSubmit).performClick()
        // Every submission is expected to end in some toast, success or refusal, and that toast's
        // text is the helper's result.
        TestSupport.waitFor { ShadowToast.getLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun registerThenBackToLoginAndLogIn() {
        TestSupport.server.root()
        val a = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        assertEquals(a.getString(R.string.register_message_sys_success), register(a, "accReg1", "13700000011", "secret1"))
        val state = shadowOf(a).nextStartedActivity
        assertEquals(StateActivity::class.java.name, state.component!!.className)
        val s = Robolectric.buildActivity(StateActivity::class.java, state).setup().get()
        s.findViewById<Button>(R.id.login).performClick()
        val back = shadowOf(s).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, back.component!!.className)
        // Only the CLEAR_TASK bit is masked out, so other flags on the intent do not affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, back.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        val login = Robolectric.buildActivity(LoginActivity::class.java, back).setup().get()
        login.findViewById<LoginTextField>(R.id.userNameTF).findViewById<EditText>(R.id.tf).setText("accReg1")
        login.findViewById<EditText>(R.id.pwd).setText("secret1")
        // The due date is typed as 50 days from now, which is 50 × 86400000 ms, formatted as
        // yyyy-MM-dd.
        login.findViewById<LoginTextField>(R.id.dueDateTF).findViewById<EditText>(R.id.tf)
            .setText(SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis() + 50 * 86400000L)))
        login.findViewById<Button>(R.id.loginSubmit).performClick()
        // The login reply is asynchronous, so the test waits until an activity is queued before
        // taking it.
        TestSupport.waitFor { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun shortOrUnmatchedPasswordAndWrongCodeAreRefused() {
        TestSupport.server.root()
        val a = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        // Five characters are refused on length. The same phone is reused for each attempt, which
        // works because register compares against the previous code.
        assertEquals(a.getString(R.string.register_error_pw_length), register(a, "accReg3", "13700000013", "12345"))
        assertEquals(a.getString(R.string.register_error_pw_confirm_length), register(a, "accReg3", "13700000013", "secret1", "secret2"))
        // code = "0000" replaces the code that was sent, so the server's wrong-code message is
        // expected.
        assertEquals("验证码错误", register(a, "accReg3", "13700000013", "secret1", code = "0000"))
        // no user name: no code is asked for, nor is the form sent
        assertEquals(a.getString(R.string.register_error_username_length), register(a, "", "13700000014", "secret1", code = "0000"))
        // The half-second sleep gives any stray send request time to reach the server before the
        // test checks that no code was recorded for this phone.
        Thread.sleep(500)
        assertNull(TestSupport.server.lastCode("13700000014"))
        assertNull(shadowOf(a).nextStartedActivity)
    }
}

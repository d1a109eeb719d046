/*
 * Robolectric tests of the password-reset screen, opened from the login page's link as a user
 * would open it. One test resets a password with the SMS code the test server issued, then checks
 * the old and new passwords on the same login page. The other test checks the refusals: an unknown
 * phone, mismatched passwords, a short password and a wrong code. Every check reads the toast that
 * an action leaves, through waitToast.
 */
package com.example.hibaby.function.forgetPwd

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.example.hibaby.MainActivity
import com.example.hibaby.R
import com.example.hibaby.TestSupport
import com.example.hibaby.function.login.LoginActivity
import com.example.hibaby.function.login.register.LoginTextField
import com.example.hibaby.utils.SharedPreferencesUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ForgetActivityTest {
    /**
     * The form's LoginTextField views wrap an inner EditText with id tf; this helper reaches that
     * inner field.
     */
    private fun ForgetActivity.tf(id: Int) = findViewById<LoginTextField>(id).findViewById<EditText>(R.id.tf)

    /**
     * Resets the toast record first, so the wait can only end on a toast that the action produced.
     * It returns that toast's text.
     */
    private fun <T> waitToast(action: () -> T): String {
        ShadowToast.reset()
        action()
        TestSupport.waitFor { ShadowToast.getLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    /** Opens ForgetActivity through LoginActivity's link, as the user does. */
    private fun openForget(): Pair<LoginActivity, ForgetActivity> {
        // With an empty token the login page stays open instead of forwarding to the main page.
        SharedPreferencesUtils.getSharedPreferencesUtils()!!.put("user_token", "")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<TextView>(R.id.forgetPwd).performClick()
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(ForgetActivity::class.java.name, intent.component!!.className)
        // The started intent is reused to build ForgetActivity, so any extras the link adds reach
        // the screen.
        return login to Robolectric.buildActivity(ForgetActivity::class.java, intent).setup().get()
    }

    /**
     * repeat defaults to pwd, so the passwords match unless a test passes a second one.
     */
    private fun submit(f: ForgetActivity, phone: String, code: String?, pwd: String, repeat: String = pwd) = waitToast {
        f.findViewById<EditText>(R.id.phone).setText(phone)
        f.tf(R.id.smscode).setText(code)
        f.tf(R.id.pwd).setText(pwd)
        f.tf(R.id.repeatPwd).setText(repeat)
        f.findViewById<Button>(R.id.forgetSubmit).performClick()
    }

    private fun logIn(login: LoginActivity, pwd: String) = waitToast {
        login.findViewById<LoginTextField>(R.id.userNameTF).findViewById<EditText>(R.id.tf).setText("accForget1")
        login.findViewById<EditText>(R.id.pwd).setText(pwd)
        login.findViewById<LoginTextField>(R.id.dueDateTF).findViewById<EditText>(R.id.tf)
            .setText(SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis() + 30 * 86400000L)))
        login.findViewById<Button>(R.id.loginSubmit).performClick()
    }

    @Test
    fun resetPasswordThenLogInWithTheNewOne() {
        TestSupport.signIn("accForget1", "13700000021")
        val (login, f) = openForget()
        f.findViewById<EditText>(R.id.phone).setText("13700000021")
        f.findViewById<TextView>(R.id.sendCode).performClick()
        // The send button turning unclickable is the sign that a code was sent; only after that
        // can lastCode return it.
        TestSupport.waitFor { !f.findViewById<TextView>(R.id.sendCode).isClickable }
        assertEquals(f.getString(R.string.register_message_sys_success),
            submit(f, "13700000021", TestSupport.server.lastCode("13700000021"), "newpass1"))
        // A successful reset closes the screen.
        assertTrue(f.isFinishing)
        // The old password is now refused with the server's message.
        assertEquals("密码错误", logIn(login, "secret1"))
        assertEquals(login.getString(R.string.login_success), logIn(login, "newpass1"))
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun unknownPhoneWrongCodeAndUnmatchedPasswordsAreRefused() {
        TestSupport.signIn("accForget2", "13700000022")
        val (_, f) = openForget()
        f.findViewById<EditText>(R.id.phone).setText("13700000029")
        // An unregistered phone is refused at the send-code step.
        assertEquals("该手机号未注册", waitToast { f.findViewById<TextView>(R.id.sendCode).performClick() })
        // Both passwords here are long enough, so the refusal comes from the mismatch.
        assertEquals(f.getString(R.string.register_error_pw_confirm_length), submit(f, "13700000022", "1234", "newpass1", "newpass2"))
        // The passwords match but "new1" has four characters, so the length rule refuses it.
        assertEquals(f.getString(R.string.register_error_pw_length), submit(f, "13700000022", "1234", "new1"))
        // A well-formed form with a code the server never issued gets the server's code error, and
        // the screen stays open.
        assertEquals("验证码错误", submit(f, "13700000022", "1234", "newpass1"))
        assertFalse(f.isFinishing)
    }
}

package com.example.hibaby.function.login

import android.widget.Button
import android.widget.EditText
import com.example.hibaby.MainActivity
import com.example.hibaby.R
import com.example.hibaby.TestSupport
import com.example.hibaby.function.login.register.LoginTextField
import com.example.hibaby.utils.SharedPreferencesUtils
import com.example.hibaby.utils.CommonUtils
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
class LoginTest {
    private fun due(daysAhead: Int) = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis() + daysAhead * 86400000L))

    private fun login(activity: LoginActivity, user: String, pwd: String, date: String) {
        activity.findViewById<LoginTextField>(R.id.userNameTF).findViewById<EditText>(R.id.tf).setText(user)
        activity.findViewById<EditText>(R.id.pwd).setText(pwd)
        activity.findViewById<LoginTextField>(R.id.dueDateTF).findViewById<EditText>(R.id.tf).setText(date)
        activity.findViewById<Button>(R.id.loginSubmit).performClick()
    }

    @Test
    fun wrongThenRightPasswordOpensMainPage() {
        TestSupport.signIn("mother1", "13800000001")
        SharedPreferencesUtils.getSharedPreferencesUtils()!!.put("user_token", "")
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login(activity, "mother1", "wrongpw", due(100))
        TestSupport.waitFor { ShadowToast.getLatestToast() != null }
        assertNull(shadowOf(activity).nextStartedActivity)
        login(activity, "mother1", "secret1", due(100))
        TestSupport.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(false, CommonUtils.getUserToken().isNullOrEmpty())
    }
}

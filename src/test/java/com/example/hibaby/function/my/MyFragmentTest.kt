package com.example.hibaby.function.my

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.util.Base64
import android.widget.Button
import android.widget.GridView
import android.widget.RelativeLayout
import android.widget.TextView
import com.example.hibaby.AndroidInetAddresses
import com.example.hibaby.MainActivity
import com.example.hibaby.R
import com.example.hibaby.TestSupport
import com.example.hibaby.common.fragment.BaseDialog
import com.example.hibaby.function.login.LoginActivity
import com.example.hibaby.utils.CommonUtils
import com.example.hibaby.utils.HiBabyConst
import com.example.hibaby.utils.SharedPreferencesUtils
import com.lzy.okgo.OkGo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The My tab (job 14): account name, each grid cell opens its screen, logout. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AndroidInetAddresses::class])
class MyFragmentTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Starts the screen an intent names, as the system would, and closes it again. */
    private fun open(intent: Intent, check: (Activity) -> Unit) {
        @Suppress("UNCHECKED_CAST")
        val c = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        check(c.get())
        c.pause().stop().destroy()
    }

    @Test
    fun eachCellOpensItsScreen() {
        TestSupport.signIn("mymother", "13900000041")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val a = main.get()
        a.findViewById<RelativeLayout>(R.id.myButtonLayout).performClick()
        val dispatcher = OkGo.getInstance().okHttpClient.dispatcher()   // the mall token query of an unbound user
        TestSupport.waitFor { dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0 }
        idle()
        assertEquals("mymother", a.findViewById<TextView>(R.id.accountId).text.toString())
        val grid = a.findViewById<GridView>(R.id.gridView)
        assertEquals(7, grid.adapter.count)
        fun cell(i: Int): Intent? {
            grid.performItemClick(grid.getChildAt(i), i, i.toLong())
            idle()
            return shadowOf(a).nextStartedActivity
        }

        // The mall asks to bind a phone first.
        assertEquals(null, cell(0))
        val bind = ShadowDialog.getLatestDialog() as BaseDialog
        assertEquals("请先绑定手机号码", bind.findViewById<TextView>(R.id.content).text.toString())
        bind.findViewById<Button>(R.id.positiveBtn).performClick()
        open(shadowOf(a).nextStartedActivity) { assertTrue(it is BindMobileActivity) }

        open(cell(1)!!) { assertTrue(it is CompareActivity) }
        for ((i, title) in listOf(2 to "孕妈饮食速查", 3 to "计胎动小程序", 4 to "母婴知识")) {
            open(cell(i)!!) { assertEquals(title, it.findViewById<TextView>(R.id.card_title).text.toString()) }
        }
        open(cell(5)!!) { assertTrue(it is HelpActivity) }
        open(cell(6)!!) { assertTrue(it is SettingsActivity) }

        // With a bound phone the mall opens, signed in by its token.
        SharedPreferencesUtils.getSharedPreferencesUtils()!!.apply { put("renren_token", "rr-tok"); put("renren_phone", "13900000041") }
        val mall = cell(0)!!
        val back = Base64.encodeToString(HiBabyConst.shoppingMallUrl().toByteArray(), Base64.NO_WRAP)
        assertEquals(HiBabyConst.RenRenAuthUrl() + "&backurl=" + back + "&token=rr-tok&mobile=13900000041", mall.getStringExtra("URL"))
        open(mall) { assertEquals("商城", it.findViewById<TextView>(R.id.nav_title).text.toString()) }

        a.findViewById<Button>(R.id.logoutBtn).performClick()
        (ShadowDialog.getLatestDialog() as BaseDialog).findViewById<Button>(R.id.positiveBtn).performClick()
        val login = shadowOf(a).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, login.flags)
        assertTrue(CommonUtils.getUserToken().isNullOrEmpty())
        assertEquals("", SharedPreferencesUtils.getSharedPreferencesUtils()!!.getString("renren_token", "x"))
        idle()
        main.pause().stop().destroy()
    }
}

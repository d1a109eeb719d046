/*
 * Checks the due-date line on the listen tab. A date is picked in the picker, the line shows
 * weeks, days and days left through one string template, and the value survives rebuilding the
 * activity. Each test starts with a fresh database helper, a signed-in user, an empty stored date
 * and both permissions granted.
 */
package com.example.hibaby.common.fragment

import android.Manifest
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.widget.TextView
import com.example.hibaby.MainActivity
import com.example.hibaby.R
import com.example.hibaby.TestSupport
import com.example.hibaby.common.sql.LocalDbHelper
import com.example.hibaby.utils.CommonUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ListenerDateFragmentTest {
    private lateinit var controller: ActivityController<MainActivity>
    private val dateText get() = controller.get().findViewById<TextView>(R.id.listenerSetDate).text.toString()
    /**
     * Builds the expected text from the same template, so the tests compare numbers rather than
     * wording. Dashes stand for no valid date.
     */
    private fun shown(week: Any, day: Any, left: Any) =
        RuntimeEnvironment.getApplication().getString(R.string.app_date_result_tip_template, week, day, left)

    /** Taps the date line and picks the day [daysAhead] from today in the date picker. */
    private fun pick(daysAhead: Int) {
        controller.get().findViewById<TextView>(R.id.listenerSetDate).performClick()
        // The picker shows only after the tap's work runs, so the looper is idled until it
        // appears.
        TestSupport.waitFor { ShadowDialog.getLatestDialog() is DatePickerDialog && ShadowDialog.getLatestDialog().isShowing }
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, daysAhead) }
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.waitFor { !dialog.isShowing }
    }

    private fun startMain() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @Before
    fun start() {
        // Drops the cached database helper so it is made again for this test's sandbox.
        LocalDbHelper.instance = null
        TestSupport.signIn("dater1", "13800000052")
        // An empty stored date makes the line start out with dashes.
        CommonUtils.putUserDate("")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        startMain()
    }

    @After
    fun stop() {
        controller.pause().stop().destroy()
    }

    @Test
    fun pickedDueDateShowsWeeksAndDaysLeftAndStays() {
        assertEquals(shown("-", "-", "--"), dateText)
        pick(100)
        // 100 days left means 280 - 100 = 180 days gone, which is 25 weeks and 5 days.
        assertEquals(shown(25, 5, 100), dateText)
        controller.pause().stop().destroy()
        // A new activity reads the stored date back.
        startMain()
        assertEquals(shown(25, 5, 100), dateText)
    }

    /** Only a due date from today up to 279 days ahead (40 weeks) gives numbers. */
    @Test
    fun dueDateRange() {
        pick(279)
        // 279 days left means 1 day gone: week 0, day 1.
        assertEquals(shown(0, 1, 279), dateText)
        pick(280)
        // 280 days ahead is out of range and shows dashes.
        assertEquals(shown("-", "-", "--"), dateText)
        pick(0)
        // Today means 280 days gone: 40 weeks, 0 days.
        assertEquals(shown(40, 0, 0), dateText)
        controller.pause().stop().destroy()   // the listen tab shows today's due date again when it starts
        startMain()
        assertEquals(shown(40, 0, 0), dateText)
    }
}

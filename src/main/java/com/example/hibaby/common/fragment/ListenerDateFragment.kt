/*
 * Lets the user pick a date and saves it through CommonUtils.putUserDate as yyyy-MM-dd. It then
 * shows in dateText how many weeks and days remain of a 280-day span. onCreateDialog opens the
 * picker at the saved date when a usable one is stored, and at today otherwise. onDateSet saves
 * the pick and calls setDateText. setDateText reads the saved value back and fills
 * app_date_result_tip_template with weeks, days and the day gap, or with dash placeholders.
 * dateText and c are plain public fields that callers set, and a null dateText skips every text
 * update.
 */
package com.example.hibaby.common.fragment

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.widget.DatePicker
import android.widget.TextView
import com.example.hibaby.R
import com.example.hibaby.utils.CommonUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class ListenerDateFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

    private var _year = 1970
    private var _month: Int = 0
    private var _day: Int = 0
    var dateText: TextView? = null
    var c: Context? = null

    val value: String
        get() = "$_year$_month$_day"

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val cd = Calendar.getInstance()
        var year = cd.get(Calendar.YEAR)
        var month = cd.get(Calendar.MONTH)
        var day = cd.get(Calendar.DAY_OF_MONTH)
        val date = CommonUtils.getUserDate()
        // Overrides today only when the saved value has at least ten characters and three
        // dash-separated parts. The month part is reduced by 1 because the picker counts months
        // from zero.
        if (date != null && date.length >= 10) {
            val dates = date.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (dates.size >= 3) {
                year = Integer.parseInt(dates[0])
                month = Integer.parseInt(dates[1]) - 1
                day = Integer.parseInt(dates[2])
            }
        }

        // Create a new instance of DatePickerDialog and return it
        return DatePickerDialog(activity!!, this, year, month, day)
    }

    override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        _year = year
        _month = monthOfYear + 1
        _day = dayOfMonth
        // Pads month and day to two digits, so the saved string has ten characters and matches the
        // yyyy-MM-dd pattern that setDateText parses.
        val lastTime = year.toString() + "-" + (if (_month < 10) "0$_month" else _month) + "-" + if (_day < 10) "0$_day" else _day
        CommonUtils.putUserDate(lastTime)
        setDateText()
    }

    private fun setDateText() {
        // Reads the value back from storage rather than using the picked fields, so it shows
        // whatever putUserDate just stored.
        val lastDate = CommonUtils.getUserDate()

        val appDateResultTipTemplate = resources
                .getString(R.string.app_date_result_tip_template)

        // If no saved date of at least ten characters exists, dateText is left unchanged.
        if (lastDate != null && lastDate.length >= 10) {
            val curDate = Date(System.currentTimeMillis())
            val formatter = SimpleDateFormat("yyyy-MM-dd")
            var endDate = Date()
            try {
                // A date that does not parse shows placeholders.
                endDate = formatter.parse(lastDate)
            } catch (e: ParseException) {
                e.printStackTrace()
                if (dateText != null) dateText!!.text = String.format(appDateResultTipTemplate, "-", "-", "--")
                return
            }

            // Past dates, and gaps of 280 days or more, show placeholders instead of numbers; today counts.
            if (endDate.after(curDate) || CommonUtils.getGapCount(curDate, endDate) == 0) {
                val gapDay = CommonUtils.getGapCount(curDate, endDate)
                if (gapDay < 280) {

                    // Counts down from 280. For example, a gap of 100 days leaves 180, which is
                    // shown as 25 weeks and 5 days, with 100 as the third value.
                    val gap = 280 - gapDay
                    val week = gap / 7
                    val day = gap % 7
                    if (dateText != null) dateText!!.text = String.format(
                            appDateResultTipTemplate, week, day,
                            gapDay)

                } else {
                    if (dateText != null) dateText!!.text = String.format(
                            appDateResultTipTemplate, "-", "-",
                            "--")
                }
            } else {
                if (dateText != null) dateText!!
                        .text = String.format(appDateResultTipTemplate, "-",
                        "-", "--")
            }
        }
    }

}

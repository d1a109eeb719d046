/*
 * Shows a date picker opened at today's date. When the user picks a date, the picker stores year,
 * month and day and writes them as yyyy-MM-dd into date, if an EditText has been set.
 */
package com.example.hibaby.common.fragment

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.widget.DatePicker
import android.widget.EditText
import java.util.Calendar

class DatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

    private var _year = 1970
    private var _month: Int = 0
    private var _day: Int = 0
    var date: EditText? = null

    /**
     * Joins the three numbers without separators or padding, so before any pick it reads 197000.
     */
    val value: String
        get() = "$_year$_month$_day"

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        // Create a new instance of DatePickerDialog and return it
        return DatePickerDialog(activity, this, year, month, day)
    }

    override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        _year = year
        // DatePicker months count from zero, so 1 is added. The text below pads months and days
        // under 10 to two digits; for example, month 3 becomes 03.
        _month = monthOfYear + 1
        _day = dayOfMonth
        if (date != null) date!!.setText(year.toString() + "-" + (if (_month < 10) "0$_month" else _month) + "-" + if (_day < 10) "0$_day" else _day)
    }
}

/*
 * Builds the user-facing strings for the listening screen from Android string resources,
 * implementing ListenerContract.ITipMessage. Fixed messages are looked up by resource id through
 * the private getString helper, and two methods fill format templates with values passed in by the
 * caller.
 */
package com.example.hibaby.function.listener

import android.content.Context
import com.example.hibaby.R
import com.example.hibaby.utils.CommonUtils

class ListenerMessage(private val context: Context) : ListenerContract.ITipMessage{
    /**
     * Fills the CommonUtils template with three arguments in order: the label resource, the
     * caller's value and the unit resource. The presenter passes the heart rate as text, or "---"
     * when none is known, and renders the result as HTML.
     */
    override fun listenerHrTipString(data: String): String {
        val label = context.getString(R.string.app_av_hr)
        return String.format(
                        CommonUtils.getDateTipStringTemplate(),
                        label,
                        data,
                        context.getString(R.string.app_count_min)
        )
    }

    /**
     * The template receives week, day and after in that order; the presenter passes dashes when no
     * valid date is stored.
     */
    override fun listenerDateResultString(week: String, day: String, after: String): String {
        val template = getString(R.string.app_date_result_tip_template)
        return String.format(
                        template,
                        week,
                        day,
                        after
        )
    }

    override fun listenerErrorNoConnect(): String{
        return getString(R.string.listener_connect_tip)
    }

    override fun listenerErrorFindingHr(): String{
        return getString(R.string.listener_error_finding_hr)
    }

    override fun listenerModeAdult(): String{
        return getString(R.string.listener_mode_audit)
    }

    override fun listenerModeChild(): String{
        return getString(R.string.listener_mode_child)
    }

    override fun listenerSaveSuccess(): String {
        return getString(R.string.listener_save_success)
    }

    override fun listenerSaving(): String {
        return getString(R.string.listener_saving)
    }

    override fun showNetWorkError(): String {
        return getString(R.string.app_error_network)
    }

    private fun getString(id:Int):String{
        return context.resources.getString(id)
    }

    override fun listenerErrorCreateFile(): String {
        return getString(R.string.listener_error_createFile)
    }
}

package com.example.hibaby.function

import android.app.Activity
import android.content.Intent
import android.view.View

import com.example.hibaby.common.fragment.ResearchDialog
import com.example.hibaby.function.my.WebActivity
import com.example.hibaby.utils.HiBabyConst

/**
 * Invitation to the survey: ResearchDialog, whose positive button opens the survey page in
 * WebActivity with the title HelpActivity gives the same page.
 */
object ResearchUtils {

    fun alertResearchView(activity: Activity) {
        val dialog = ResearchDialog(activity)
        dialog.setPostiveBtnListener(View.OnClickListener {
            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra("URL", HiBabyConst.researchUrl())
            intent.putExtra("TITLE", "顾客满意度调查表")
            activity.startActivity(intent)
        })
        dialog.show()
    }
}

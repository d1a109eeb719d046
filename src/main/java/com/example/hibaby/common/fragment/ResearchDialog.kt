/*
 * Builds a centered dialog from the alert_research layout with two buttons, each of which
 * dismisses it before calling any listener set on it. The init block inflates the layout, centers
 * the window and gives the negative button a dismiss-only handler, so that button works without a
 * listener. Callers attach behaviour through the two setters, and show widens the window to the
 * full screen width.
 */
package com.example.hibaby.common.fragment

import android.app.Dialog
import android.content.Context
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.example.hibaby.R

class ResearchDialog(mContext: Context) : Dialog(mContext, R.style.DialogTheme) {

    init {
        val mView: View = View.inflate(mContext, R.layout.alert_research, null)
        this.addContentView(mView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val lp = this.window!!.attributes
        lp.gravity = Gravity.CENTER
        this.window!!.attributes = lp

        // Passing null here leaves the negative button able to close the dialog before any caller
        // sets a listener.
        setNegativeBtnListener(null)
    }

    /**
     * Each call replaces the earlier handler; dismiss runs before the listener is called.
     */
    fun setPostiveBtnListener(listener: View.OnClickListener) {
        val positiveBtn = findViewById<View>(R.id.positiveBtn) as Button
        positiveBtn.setOnClickListener { v ->
            dismiss()
            listener.onClick(v)
        }
    }

    fun setNegativeBtnListener(listener: View.OnClickListener?) {
        val negativeBtn: Button = findViewById<View>(R.id.negativeBtn) as Button
        negativeBtn.setOnClickListener(View.OnClickListener { v -> dismiss(); listener?.onClick(v) })
    }

    /**
     * The width is taken from the default display after the dialog is shown, while the height
     * stays as the window attributes hold it.
     */
    override fun show() {
        super.show()
        val metric = DisplayMetrics()
        //获取窗口和窗口管理
        val window = window
        window!!.windowManager.defaultDisplay.getMetrics(metric)
        //设置dialog的宽度为当前手机屏幕的宽度
        val width = metric.widthPixels
        //设置dialog的大小
        val lp = window.attributes
        window.setLayout(width, lp.height)
    }
}

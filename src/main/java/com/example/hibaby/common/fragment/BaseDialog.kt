/*
 * Builds a centered dialog from the alert layout with a positive and a negative button. Both
 * buttons dismiss the dialog before running any listener. The short constructor inflates and
 * centers the layout and makes the negative button dismiss-only. The longer one also sets the
 * message and the positive button's text. show stretches the window to the full screen width once
 * the dialog is displayed.
 */
package com.example.hibaby.common.fragment

import android.app.Dialog
import android.content.Context
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.example.hibaby.R

/**
 * 基础弹窗
 */
class BaseDialog : Dialog {

    constructor(context: Context) : super(context, R.style.DialogTheme) {

        val view = View.inflate(context, R.layout.alert, null)
        addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        window!!.attributes = lp

        // Passing null here gives the negative button a handler that only closes the dialog, so it
        // works before any listener is set.
        setNegativeBtnListener(null)
    }

    /**
     * Delegates to the one-argument constructor first, so the inflated views exist before content
     * and positiveBtn are looked up.
     */
    constructor(context: Context, contentStr: String, positiveTitle: String) : this(context) {

        val content = findViewById<View>(R.id.content) as TextView
        content.text = contentStr

        val positiveBtn = findViewById<View>(R.id.positiveBtn) as Button
        positiveBtn.text = positiveTitle
    }

    /**
     * Each call replaces the button's earlier handler; the dialog closes first, then the listener
     * runs.
     */
    fun setPostiveBtnListener(listener: View.OnClickListener) {
        val positiveBtn = findViewById<View>(R.id.positiveBtn) as Button
        positiveBtn.setOnClickListener(View.OnClickListener { v ->
            dismiss()
            listener.onClick(v)
        })
    }

    fun setNegativeBtnListener(listener: View.OnClickListener?) {
        val negativeBtn = findViewById<View>(R.id.negativeBtn) as Button
        negativeBtn.setOnClickListener { v -> dismiss(); listener?.onClick(v) }
    }

    /**
     * After super.show, the width is set to the default display's pixel width, and the height is
     * kept from the window attributes. For example, a 1080 px wide screen gives a 1080 px wide
     * dialog.
     */
    override fun show() {
        super.show()
        val metric = DisplayMetrics()
        val window = window
        window!!.windowManager.defaultDisplay.getMetrics(metric)
        val width = metric.widthPixels
        val lp = window.attributes
        window.setLayout(width, lp.height)
    }
}

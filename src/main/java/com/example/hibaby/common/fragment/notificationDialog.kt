/*
 * Shows a centred dialog built from the alert_notification layout, with a positive and a negative
 * button that each dismiss the dialog before running the caller's listener. The init block adds
 * the content and centres the window, and show() then widens the window to the full screen width.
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

class notificationDialog(context: Context) : Dialog(context, R.style.DialogTheme) {

    init {
        val contentView = View.inflate(context, R.layout.alert_notification, null)
        addContentView(contentView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val window = window!!
        val lp = window.attributes
        lp.gravity = Gravity.CENTER
        window.attributes = lp

        // Gives the negative button a dismiss-only handler, so it closes the dialog even if the
        // caller never sets a listener.
        setNegativeBtnListener(null)
    }

    fun setPostiveBtnListener(listener: View.OnClickListener) {
        val btn = findViewById(R.id.positiveBtn) as Button
        btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The dialog is dismissed before the caller's listener runs.
                dismiss()
                listener.onClick(view)
            }
        })
    }

    fun setNegativeBtnListener(listener: View.OnClickListener?) {
        val btn = findViewById(R.id.negativeBtn) as Button
        btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
                listener?.onClick(view)
            }
        })
    }

    override fun show() {
        super.show()
        val metrics = DisplayMetrics()
        val window = window!!
        window.windowManager.defaultDisplay.getMetrics(metrics)
        val width = metrics.widthPixels

        val h = window.attributes.height

        // The width becomes the display width in pixels, and the height already held in the window
        // attributes is kept.
        window.setLayout(width, h)
    }
}

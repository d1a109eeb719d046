/*
 * Builds a centered dialog from the alert_updateversion layout with positive and negative buttons,
 * both of which dismiss it before any listener runs. The one-argument constructor inflates and
 * centers the layout and gives the negative button a dismiss-only handler. The two-argument
 * constructor also writes the given text into the update_content view. show widens the window to
 * the screen width after it is displayed.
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

class UpdateVersionDialog : Dialog {

    constructor(context: Context) : super(context, R.style.DialogTheme) {
        val view = View.inflate(context, R.layout.alert_updateversion, null)
        addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        window!!.attributes = lp

        setNegativeBtnListener(null)
    }

    /**
     * Runs the one-argument constructor first, so the layout is inflated before update_content is
     * looked up.
     */
    constructor(context: Context, content: String) : this(context) {

        val content_view = findViewById<View>(R.id.update_content) as TextView
        content_view.text = content

    }

    /**
     * Each call replaces the positive button's earlier handler, closing the dialog before listener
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
        negativeBtn.setOnClickListener(View.OnClickListener { v -> dismiss(); listener?.onClick(v) })
    }

    /**
     * For example, a display 720 px across gives a 720 px wide dialog. The height is kept as it is
     * in the window attributes.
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

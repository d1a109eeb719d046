/*
 * Centered, wrap-content dialog that shows an icon and a tip line. autoShow displays it and closes
 * it by itself after two seconds.
 */
package com.example.hibaby.function.my

import android.app.Dialog
import android.content.Context
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.example.hibaby.R

class ClearCacheOKDialog (context : Context, src : Int, tips: String) : Dialog(context,R.style.DialogTheme){

    init {
        val view = View.inflate(context, R.layout.layout_clear_cache_finish, null);
        val tip = view.findViewById<TextView>(R.id.tip);
        tip.text = tips
        val imageView = view.findViewById<ImageView>(R.id.icon)
        imageView.setImageResource(src)
        // The content view is added at wrap-content size, so the dialog sizes itself to the icon
        // and the tip.
        addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        val dialogWindow = this.window;
        val lp = dialogWindow!!.attributes;
        lp.gravity = Gravity.CENTER;//可以是不同方向
        dialogWindow.attributes = lp;
    }

    override fun show() {
        super.show()

        val dm = DisplayMetrics()
        //获取screen的长宽高
        window!!.windowManager.defaultDisplay.getMetrics(dm)
        //按窗口当前属性重新设置dialog的宽高
        window!!.setLayout(window!!.attributes.width, window!!.attributes.height)
    }

    fun autoShow(){
        this.show()
        // The dismiss is posted on the tip view, so it runs on the UI thread 2000 ms later.
        findViewById<TextView>(R.id.tip).postDelayed({
            this.dismiss()
        },2000)
    }

}

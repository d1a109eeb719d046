/*
 * Gives fragment subclasses the activity base's loading dialog and toast helpers, all run through
 * the host activity's runOnUiThread. While activity is null, as when the fragment is not attached,
 * each helper does nothing. The loadingDialog field keeps the latest dialog, so a new show
 * dismisses the previous one first.
 */
package com.example.hibaby.common

import android.app.Dialog
import android.view.View
import android.support.v4.app.Fragment
import com.example.hibaby.utils.ToastUtils

/**
 * 基类Fragment
 */
open abstract class BaseFragment : Fragment() {

    private var loadingDialog: Dialog? = null

    /**
     * Throws a NullPointerException whenever the fragment currently has no view.
     */
    fun requireView(): View = view!!

    /**
     * 显示等待对话框
     *
     * @param title
     * @param message
     */
    protected fun showLoadingDialog(title: String, message: String) {
        if (activity != null) {
            activity!!.runOnUiThread(Runnable {
                dismissLoadingDialog()
                loadingDialog = ToastUtils.showDefaultProgressDialog(activity, title, message)
            })
        }
    }

    /**
     * 关闭等待对话框
     */
    protected fun dismissLoadingDialog() {
        // The isShowing check runs on the calling thread, and only the dismiss itself is posted to
        // the UI thread.
        if (activity != null && loadingDialog != null && loadingDialog!!.isShowing) {
            activity!!.runOnUiThread{loadingDialog!!.dismiss()}
        }
    }

    /**
     * 弹出吐司信息
     *
     * @param message
     */
    protected fun showToast(message: String?) {
        if (activity != null) {
            activity!!.runOnUiThread(Runnable { ToastUtils.showToast(activity, message) })
        }
    }
}

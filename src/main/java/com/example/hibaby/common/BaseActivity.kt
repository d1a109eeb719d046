/*
 * Gives every activity subclass a shared loading dialog and toast helpers. Each helper posts its
 * work through runOnUiThread, so background threads can call it too. Showing a new dialog first
 * dismisses the one held in loadingDialog and then replaces it.
 */
package com.example.hibaby.common

import android.app.ProgressDialog
import android.support.v7.app.AppCompatActivity
import com.example.hibaby.utils.ToastUtils

/**
 * 基类Activity
 */
open abstract class BaseActivity : AppCompatActivity() {

    /**
     * Holds only the most recent dialog. Dismissing it leaves the reference in place, and the next
     * show overwrites it.
     */
    private var loadingDialog: ProgressDialog? = null

    /**
     * 显示等待对话框
     *
     * @param title
     * @param message
     */
    fun showLoadingDialog(title: String, message: String) {
        runOnUiThread(Runnable {
            dismissLoadingDialog()
            loadingDialog = ToastUtils.showDefaultProgressDialog(this@BaseActivity, title, message)
        })

    }

    /**
     * 关闭等待对话框
     */
    fun dismissLoadingDialog() {
        runOnUiThread(Runnable {
            if (loadingDialog != null && loadingDialog!!.isShowing) {
                loadingDialog!!.dismiss()
            }
        })

    }

    /**
     * 弹出吐司
     *
     * @param message
     */
    fun showToast(message: String?) {
        runOnUiThread(Runnable {
            ToastUtils.showToast(this@BaseActivity, message)
        })

    }
}

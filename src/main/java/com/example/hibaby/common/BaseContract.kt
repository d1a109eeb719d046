/*
 * Declares what a screen must offer to shared logic: loading dialogs with or without text, a
 * toast, and a Context. A separate interface supplies the text shown for a network error.
 */
package com.example.hibaby.common

import android.content.Context

/**
 * 基础接口
 */
interface BaseContract {

    /**
     * 基础view
     */
    interface IView {

        /**
         * 显示等待对话
         *
         * @param title
         * @param message
         */
        fun showViewLoadingDialog(title: String, message: String)
        fun showViewLoadingDialog()

        /**
         * 关闭等待对话框
         */
        fun dismissViewLoadingDialog()

        /**
         * 显示吐司
         *
         * @param message
         */
        fun showViewToast(message: String?)

        fun getContext():Context
    }

    /**
     * 公用错误提示
     */
    interface ITipMessage{
        fun showNetWorkError():String
    }
}

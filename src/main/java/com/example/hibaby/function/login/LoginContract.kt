/*
 * Declares the login screen's three roles: the view the activity implements, the presenter that
 * runs the login, and the source of user-facing messages. The presenter talks only to these
 * interfaces, so the activity and the message lookups can be swapped independently.
 */
package com.example.hibaby.function.login

import android.content.Context

import com.example.hibaby.common.BaseContract

interface LoginContract {
    /**
     * Adds to the base view the two callbacks the presenter needs: filling saved credentials and
     * moving to the main page.
     */
    interface IView : BaseContract.IView {

        fun gotoMainPage()

        fun initView(userName: String?, password: String?)
    }

    interface IPresenter {

        /**
         * 检查登陆状态
         */
        fun checkLoginState()

        /**
         * 初始化
         */
        fun init()

        /**
         * 登陆
         */
        fun submitLogin(context: Context?, userName: String?, password: String?, duedate: String?)

        /**
         * 忘记密码
         */
        fun forgetPassword()
    }

    /**
     * Each method returns ready-to-show text for one validation or server outcome; the network
     * error text comes from the base interface.
     */
    interface ITipMessage : BaseContract.ITipMessage {
        fun loginErrorUsernameLength(): String
        fun loginErrorPwLength(): String
        fun loginSuccess(): String
        fun loginNetworkErrorUserNotExists(): String
        fun loginNetworkErrorUserOrPw(): String
        fun loginNetworkErrorSystem(): String

        fun infoDueDateError(): String
        fun infoDueDateErrorAfter(): String
        fun infoDueDateErrorBefore(): String
    }
}

/*
 * Defines the register view, presenter and tip-message roles that connect RegisterActivity, its
 * presenter and RegisterMessage. The view receives results, the presenter takes raw form input,
 * and the tip messages supply localized error and success texts.
 */
package com.example.hibaby.function.register

import android.content.Context

import com.example.hibaby.common.BaseContract

interface RegisterContract {

    interface IView: BaseContract.IView {

        /**
         * 注册成功
         */
        fun registerSuccess()

        /**
         * Called once a verification code is sent; RegisterActivity starts its resend countdown
         * here.
         */
        fun sendCodeSuccess()
    }

    interface IPresenter {
        /**
         * Only confirmPw is non-null, so a caller must always pass a string for it.
         */
        fun submitRegister(context: Context?, userName: String?, phone: String?, smscode: String?, password: String?, confirmPw: String)

        /**
         * type selects the code purpose, such as "reg" from the register screen.
         */
        fun sendCode(context: Context?, phone: String?, type: String?, accountid: String?)
    }

    interface ITipMessage: BaseContract.ITipMessage {

        fun registerErrorUsernameLength(): String

        fun registerErrorPhoneLength(): String

        fun registerErrorSmscodeLength(): String

        fun registerErrorPwLength(): String

        fun registerErrorPwConfirmLength(): String

        fun registerMessageSysSuccess(): String

        fun registerNetworkErrorUserPw(): String

        fun registerNetworkErrorUserExists(): String

        fun registerNetworkErrorSystem(): String
    }
}

/*
 * Groups the interfaces that connect the bind-phone screen to its presenter. The view receives
 * outcome callbacks, the presenter takes raw user input, and the tip-message interface supplies
 * the texts shown for validation failures and server results.
 */
package com.example.hibaby.function.my

import android.content.Context

import com.example.hibaby.common.BaseContract

class BindMobileContract {

    interface IView : BaseContract.IView{
        fun sendCodeSuccess()
        fun registerSuccess()
    }

    interface IPresenter {
        fun submitBind(context: Context?, userName:String?, phone:String?, smscode:String?)
        fun sendCode(context: Context?,phone: String?,type:String?,accountid: String?)
    }

    interface ITipMessage : BaseContract.ITipMessage{
        // User Name
        fun registerErrorUsernameLength(): String

        // Password
        fun registerErrorPwLength():String
        // Confirm Password
        fun registerErrorPwConfirmLength():String
        // Phone Number
        fun registerErrorPhoneLength() : String
        // Short Message Code
        fun registerErrorSmscodeLength():String

        /**
         * Success text that submitBind shows before calling registerSuccess.
         */
        fun registerMessageSysSuccess(): String
        fun registerNetworkErrorSystem() : String
        fun registerNetworkErrorUserExists() : String
        fun registerNetworkErrorUserPw(): String
    }
}

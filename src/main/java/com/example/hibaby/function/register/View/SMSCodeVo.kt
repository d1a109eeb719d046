/*
 * Fields of the SMS-code request that RegisterPresenter.sendCode serializes and encrypts.
 */
package com.example.hibaby.function.register.View

import java.io.Serializable

class SMSCodeVo: Serializable {

        var phone: String = ""
        var type: String = ""
        var accountid: String = ""
}

/*
 * Registration request fields that RegisterPresenter fills and serializes with fastjson before
 * encryption.
 */
package com.example.hibaby.function.register

import java.io.Serializable

class RegisterVo: Serializable {
    /**
     * 手机号码
     */
    var phone = " "
    /**
     * 账号
     */
    var accountid = ""

    /**
     * 密码
     */
    var password = ""

    var pwd = ""

    var code: String = ""

}

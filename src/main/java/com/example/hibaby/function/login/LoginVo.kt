/*
 * Request body fields, serialized to JSON before encryption and sending.
 */
package com.example.hibaby.function.login

import java.io.Serializable

/**
 * 登陆结构
 */
class LoginVo : Serializable {

    var accountid: String = ""

    var password: String = ""

    var duedate: String = ""

}

/*
 * Holds the token and user id decoded from a successful login response.
 */
package com.example.hibaby.function.login

import java.io.Serializable

/**
 * 登陆结果
 */
class LoginResultVo : Serializable {
    var token: String = ""
    var id: String = ""
}

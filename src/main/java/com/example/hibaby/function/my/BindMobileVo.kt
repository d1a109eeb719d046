/*
 * Holds the token, SMS code and phone sent by submitBind.
 */
package com.example.hibaby.function.my

import java.io.Serializable

class BindMobileVo : Serializable {
    var token : String = ""
    var code : String = ""
    var phone : String = ""
}

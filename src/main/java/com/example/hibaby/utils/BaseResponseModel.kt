/*
 * Holds a response's error code, message and data string, which default to 0 and empty text.
 */
package com.example.hibaby.utils

class BaseResponseModel {
    var err: Int = 0
    var msg: String = ""
    var data: String = ""
}

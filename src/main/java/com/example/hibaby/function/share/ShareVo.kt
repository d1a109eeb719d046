/*
 * Serializable holder for one mutable token string, initially empty.
 */
package com.example.hibaby.function.share

import java.io.Serializable

class ShareVo : Serializable{

    var token : String = ""

}

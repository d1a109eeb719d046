/*
 * Serializable holder of four mutable credential strings, each starting empty until assigned.
 */
package com.example.hibaby.function.share

import java.io.Serializable

class OssConfigBean : Serializable {
    var AccessKeyId: String = ""
    //AccessKeySecret
    var AccessKeySecret: String = ""
    //SecurityToken
    var SecurityToken: String = ""
    //Expiration
    var Expiration: String = ""
}

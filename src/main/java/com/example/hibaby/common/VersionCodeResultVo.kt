/*
 * Serializable holder for the iOS and Android version numbers and a content string.
 */
package com.example.hibaby.common

import java.io.Serializable

class VersionCodeResultVo : Serializable {
    var ios_version: Double = 0.0
    var android_version: Double = 0.0
    var content :String = ""
}

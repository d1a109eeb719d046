package com.example.hibaby.function.share

import java.io.Serializable

/**
 * The server's answer to a share post: the share id, which is appended to the share page URL.
 */
class ShareResultVo : Serializable {

    var id : String = ""

}

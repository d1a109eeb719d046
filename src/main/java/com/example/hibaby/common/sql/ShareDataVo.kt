package com.example.hibaby.common.sql

/**
 * One record, local (a row of the index table) or from the server's record list, whose JSON items
 * carry these names. id is the server's share id, 0 while the record is not shared. record_time
 * is a timestamp in seconds as text; share_audio, share_brdata and share_brimg are the OSS names
 * of the uploaded mp3, beat file and wave image, empty until uploaded.
 */
class ShareDataVo {
    var id: Int = 0
    var brdFileName: String = ""
    var record_time: String = ""
    var avg_rate: Int = 0
    var duration: Int = 0
    var share_audio: String = ""
    var share_brdata: String = ""
    var share_brimg: String = ""
}

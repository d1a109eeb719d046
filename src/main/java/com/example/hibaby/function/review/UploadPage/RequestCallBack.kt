/*
 * Callback that reports a failure message or delivers a loaded ShareDataVo.
 */
package com.example.hibaby.function.review.UploadPage

import com.example.hibaby.common.sql.ShareDataVo

interface RequestCallBack {
    fun requestFailure(msg: String)
    fun requestSuccess(vo: ShareDataVo)
}

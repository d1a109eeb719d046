/*
 * Lets download code report completion, or failure with a message, to its caller.
 */
package com.example.hibaby.function.review.UploadCenter

interface DownloadCallBack {
    fun downloadSuccess()
    fun downloadFailure(msg: String)
}

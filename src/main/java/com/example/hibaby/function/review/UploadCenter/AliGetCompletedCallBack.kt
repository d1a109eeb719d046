/*
 * Captures the outcome of an OSS object download in fields that a caller reads after waiting on
 * the task, as downloadMp3 in DownloadCenter does. onSuccess stores the request and result.
 * onFailure stores the request and both exceptions. Nothing clears the fields, so each instance
 * should serve one request.
 */
package com.example.hibaby.function.review.UploadCenter

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.GetObjectRequest
import com.alibaba.sdk.android.oss.model.GetObjectResult

/**
 *
 * @Description: oss云下载回调方法 目前只设置一个目标变量 当下载成功或失败后会再次把值置回
//目前使用的是同线程阻塞等待结果的方法，所以这个方法没有实质性的回调作用，只是为了保留值
 */
class AliGetCompletedCallBack : OSSCompletedCallback<GetObjectRequest, GetObjectResult> {
    var request: GetObjectRequest? = null
    var result: GetObjectResult? = null
    var clientException: ClientException? = null
    var serviceException: ServiceException? = null
    override fun onSuccess(request: GetObjectRequest, result: GetObjectResult) {
        this.request = request
        this.result = result
    }

    /**
     * result is not set here, so after a failure it stays null and a caller reading result with !!
     * throws.
     */
    override fun onFailure(
        request: GetObjectRequest,
        clientException: ClientException,
        serviceException: ServiceException
    ) {
        this.request = request
        this.clientException = clientException
        this.serviceException = serviceException
    }
}

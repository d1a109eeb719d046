/*
 * Captures the outcome of an OSS object upload in fields that a caller can read once the upload
 * task finishes. onSuccess keeps the request and result, and onFailure keeps the request and both
 * exceptions. Nothing clears them, so a reused instance keeps values from earlier calls.
 */
package com.example.hibaby.function.review.UploadCenter

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult

/**
 *
 * @Description: oss云上传回调方法 目前只设置一个目标变量 当上传成功或失败后会再次把值置回
 */
class AliPutCompletedCallBack : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
    var request: PutObjectRequest? = null
    var result: PutObjectResult? = null
    var clientException: ClientException? = null
    var serviceException: ServiceException? = null
    override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
        this.request = request
        this.result = result
    }

    /**
     * result is not set here, so after a failure it holds null, or an earlier value if the
     * instance was reused.
     */
    override fun onFailure(
        request: PutObjectRequest,
        clientException: ClientException,
        serviceException: ServiceException
    ) {
        this.request = request
        this.clientException = clientException
        this.serviceException = serviceException
    }
}

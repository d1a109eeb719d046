/*
 * Adapts OkGo string callbacks so that failures reach subclasses as readable text. onError turns
 * the response's HTTP code into a message with HiBabyConst.httpErrorResultString. It then passes
 * that message and the raw response to onMessageError.
 */
package com.example.hibaby.common

import android.content.Context
import com.example.hibaby.utils.HiBabyConst
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response

/**
 * http请果反馈
 */
abstract class BaseHttpStringCallback : StringCallback {

    private val context: Context

    constructor(context: Context) {
        this.context = context
    }

    override fun onError(response: Response<String>?) {
        super.onError(response)
        // The code passed on is null whenever the response itself is null.
        onMessageError(HiBabyConst.httpErrorResultString(context, response?.code()),response)
    }

    /**
     * 错误反馈
     * @param errorMessage
     * @param response
     */
    abstract fun onMessageError(errorMessage: String?,response: Response<String>?)
}

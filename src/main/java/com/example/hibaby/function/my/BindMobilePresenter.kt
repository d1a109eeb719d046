/*
 * Validates bind-phone input, sends it to the server and maps the reply onto the view. Both
 * requests build a value object and serialize it to JSON with fastjson. That JSON is encrypted
 * with XXTEA into Base64 under HiBabyConst.XXTEA_KEY and sent through OkGo as the single query
 * parameter i of a GET request. Each reply is parsed as BaseResponseModel: err 0 triggers the
 * view's success callback, any other err shows the server's msg, and a body that cannot be parsed
 * shows a generic server-error toast.
 */
package com.example.hibaby.function.my

import android.content.Context

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.example.hibaby.common.BaseHttpStringCallback
import com.example.hibaby.function.register.View.SMSCodeVo
import com.example.hibaby.utils.BaseResponseModel
import com.example.hibaby.utils.CommonUtils
import com.example.hibaby.utils.HiBabyConst
import com.example.hibaby.utils.SharedPreferencesUtils
import com.example.hibaby.utils.XXTEA
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

class BindMobilePresenter(private val bindView : BindMobileContract.IView, private val  bindMessage: BindMobileContract.ITipMessage) : BindMobileContract.IPresenter {
    override fun submitBind(context: Context?, userName: String?, phone: String?, smscode: String?) {
        // Checks run in order; the first failure shows its tip and returns, and nothing is sent
        // unless all of them pass.
        if (userName == null) {
            bindView.showViewToast(bindMessage.registerErrorUsernameLength())
            return
        }
        // Phones shorter than 11 characters are rejected here and longer ones pass, while sendCode
        // accepts exactly 11.
        if (phone == null || phone.isEmpty() || phone.length < 11) {
            bindView.showViewToast(bindMessage.registerErrorPhoneLength())
            return
        }
        // The SMS code needs at least 4 characters, so a 3-character code is rejected.
        if (smscode == null || smscode.isEmpty() || smscode.length < 4) {
            bindView.showViewToast(bindMessage.registerErrorSmscodeLength())
            return
        }

        if (!CommonUtils.isNetworkConnected(context)) {
            bindView.showViewToast(bindMessage.showNetWorkError())
            return
        }

        val bind = BindMobileVo()
        bind.phone = phone
        val preferencesUtils =  SharedPreferencesUtils.getSharedPreferencesUtils()
        // The token comes from shared preferences and falls back to an empty string when the
        // preferences object is null; the user name is not part of the request.
        bind.token = preferencesUtils?.getString("user_token", "") ?: ""
        bind.code = smscode
        var json = JSON.toJSONString(bind)
        json = XXTEA.encryptToBase64String(json, HiBabyConst.XXTEA_KEY);
        // The loading dialog opened here is closed by each callback below before any toast
        // appears.
        bindView.showViewLoadingDialog()
        OkGo.get<String>(HiBabyConst.bindMobile())
            .params("i", json)
            .execute(object : BaseHttpStringCallback(bindView.getContext()) {
                override fun onSuccess(response: Response<String>) {
                    bindView.dismissViewLoadingDialog()
                    val body = response.body()
                    try {
                        val model = JSONObject.parseObject(
                            body,
                            BaseResponseModel::class.java
                        )
                        if (model.err == 0) {
                            bindView.showViewToast(bindMessage.registerMessageSysSuccess())
                            // The success toast comes first, then registerSuccess opens the
                            // bound-phone dialog on the screen.
                            bindView.registerSuccess()
                        } else if (model.err != 0) {
                            bindView.showViewToast(model.msg)
                        }
                    }catch (e: Exception){
                        bindView.showViewToast("服务器异常")
                    }
                }
                override fun onMessageError(errorMessage:String?,  response : Response<String>?) {
                    bindView.dismissViewLoadingDialog()
                    bindView.showViewToast(errorMessage)
                }

            })
    }

    override fun sendCode(context: Context?, phone: String?, type: String?, accountid:String?) {
        // Unlike submitBind, only an 11-character phone passes here. A null type returns with no
        // message, and a null account id is sent as an empty string.
        if (phone == null || phone.isEmpty() || phone.length != 11) {
            bindView.showViewToast("请输入正确的手机号码")
            return
        }
        if(type == null){
            return
        }
        val sms = SMSCodeVo()
        sms.accountid = accountid ?: ""
        sms.phone = phone
        sms.type = type
        var json : String = JSON.toJSONString(sms)
        json = XXTEA.encryptToBase64String(json, HiBabyConst.XXTEA_KEY)
        OkGo.get<String>(HiBabyConst.getSMSCodeUrl())
            .params("i", json)
            .execute(object : BaseHttpStringCallback(bindView.getContext()) {
                override fun onSuccess(response: Response<String>) {
                    bindView.dismissViewLoadingDialog()
                    val body = response.body()
                    try {
                        val model: BaseResponseModel =
                            JSONObject.parseObject(body, BaseResponseModel::class.java)
                        if (model.err == 0) {
                            // Starts the screen's resend countdown on the send-code label.
                            bindView.sendCodeSuccess()
                        } else if (model.err != 0) {
                            bindView.showViewToast(
                                model.msg
                            )
                        }
                    }catch (e: Exception){
                        bindView.showViewToast("服务器异常")
                    }
                }

                override fun onMessageError(errorMessage:String?,  response : Response<String>?) {
                    bindView.dismissViewLoadingDialog()
                    bindView.showViewToast(errorMessage)
                }
            })
    }

}

/*
 * Validates the registration form and the SMS-code request, then sends each one as a GET request
 * through OkGo. The data goes as fastjson JSON, encrypted with XXTEA to Base64, in the query
 * parameter "i". Failures reach the view as toasts; success calls registerSuccess or
 * sendCodeSuccess. Both callbacks parse the body into BaseResponseModel, where err 0 means success
 * and any other value shows msg.
 */
package com.example.hibaby.function.register

import android.content.Context

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.example.hibaby.common.BaseHttpStringCallback
import com.example.hibaby.function.register.View.SMSCodeVo
import com.example.hibaby.utils.BaseResponseModel
import com.example.hibaby.utils.CommonUtils
import com.example.hibaby.utils.HiBabyConst
import com.example.hibaby.utils.XXTEA
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

/**
 * Holds the view to report to and the ITipMessage that supplies the validation toast texts; no
 * state is kept between calls.
 */
class RegisterPresenter(private val registerView: RegisterContract.IView,
                        private val registerMessage: RegisterContract.ITipMessage): RegisterContract.IPresenter  {

    override fun submitRegister(context: Context?, userName: String?, phone: String?,
                       smscode: String?, password: String?, confirmPw: String) {

        // Checks run in this order, and the first failure shows one toast and returns without a
        // request. The network check comes last, so an offline user with a 5-character password
        // sees the password message.
        if (userName.isNullOrEmpty()) {
            registerView.showViewToast(registerMessage.registerErrorUsernameLength())
            return
        }

        // Only a minimum is enforced here, so a phone of 11 or more characters passes, while
        // sendCode demands exactly 11.
        if (phone == null || phone.length < 11) {
            registerView.showViewToast(registerMessage.registerErrorPhoneLength())
            return
        }

        if (smscode ==  null || smscode.length < 4) {
            registerView.showViewToast(registerMessage.registerErrorSmscodeLength())
            return
        }

        if (password == null || password.length < 6) {
            registerView.showViewToast(registerMessage.registerErrorPwLength())
            return
        }

        if (password != confirmPw) {
            registerView.showViewToast(registerMessage.registerErrorPwConfirmLength())
            return
        }

        // The context parameter is used only here; the HTTP callback takes its context from the
        // view.
        if (!CommonUtils.isNetworkConnected(context)) {
            registerView.showViewToast(registerMessage.showNetWorkError())
            return
        }

        val vo = RegisterVo()
        // The value from CommonUtils.toMd5 goes into the request, not the typed password; the pwd
        // field of RegisterVo is left at its default.
        val pwd = CommonUtils.toMd5(password)
        vo.phone = phone
        vo.accountid = userName
        vo.password = pwd
        vo.code = smscode

        val json = JSON.toJSONString(vo)
        val res = XXTEA.encryptToBase64String(json, HiBabyConst.XXTEA_KEY)
        // Shown just before the request starts; both callbacks dismiss it first.
        registerView.showViewLoadingDialog()
        OkGo.get<String>(HiBabyConst.registerUrl).params("i",res).execute(object :
            BaseHttpStringCallback(registerView.getContext()) {

            override fun onSuccess(response: Response<String>) {
                registerView.dismissViewLoadingDialog()
                val data = response.body()
                // Malformed JSON or any exception while reading the result ends in a fixed toast
                // instead of a crash.
                try {
                    val rep = JSONObject.parseObject(data, BaseResponseModel::class.java)
                    if (rep.err == 0) {
                        registerView.showViewToast(registerMessage.registerMessageSysSuccess())
                        registerView.registerSuccess()
                    } else if (rep.err != 0) {
                        registerView.showViewToast(rep.msg)
                    }
                } catch (e: Exception) {
                    registerView.showViewToast("服务器异常")
                }
            }

            override fun onMessageError(errorMessage: String?, response: Response<String>?) {
                registerView.dismissViewLoadingDialog()
                registerView.showViewToast(errorMessage)
            }

        })
    }

    override fun sendCode(context: Context?, phone: String?, type: String?,accountid: String?) {
        // The account id needs at least 4 characters here: "abc" is rejected, though it would pass
        // the non-empty check in submitRegister.
        if (accountid == null || accountid.length < 4) {
            registerView.showViewToast("请设置正确的用户名")
            return
        }
        if (phone == null || phone.length != 11) {
            registerView.showViewToast("请输入正确的手机号码")
            return
        }

        // A null type returns silently, with no toast and no request.
        if (type == null) return
        val sms = SMSCodeVo()
        sms.accountid = accountid ?: ""
        sms.phone = phone
        sms.type = type
        val jsonStr = JSON.toJSONString(sms)
        val res = XXTEA.encryptToBase64String(jsonStr, HiBabyConst.XXTEA_KEY)
        OkGo.get<String>(HiBabyConst.SMSCodeUrl).params("i", res).execute(object : BaseHttpStringCallback(registerView.getContext()) {
            override fun onSuccess(response: Response<String>) {
                registerView.dismissViewLoadingDialog()
                try {
                    val rep = JSONObject.parseObject(response.body(), BaseResponseModel::class.java)
                    if (rep.err == 0) {
                        registerView.sendCodeSuccess()
                    } else if (rep.err != 0) {
                        registerView.showViewToast(rep.msg)
                    }
                } catch (e: Exception) {
                    registerView.showViewToast("服务器异常")
                }
            }
            override fun onMessageError(errorMessage: String?, response: Response<String>?) {
                registerView.dismissViewLoadingDialog()
                registerView.showViewToast(errorMessage)
            }
        })
    }

}

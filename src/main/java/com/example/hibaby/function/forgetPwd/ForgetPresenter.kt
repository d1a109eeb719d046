/*
 * Checks the reset form in a fixed order and stops at the first failure with a toast from the
 * tip-message source. Only when all checks pass and the network is up does it send one GET whose
 * single parameter "i" carries the phone, code and MD5 of the password as XXTEA-encrypted JSON.
 * The view shows a loading dialog for the request and, on err 0, a success toast and then
 * registerSuccess.
 */
package com.example.hibaby.function.forgetPwd

import android.content.Context

import com.alibaba.fastjson.JSONObject
import com.example.hibaby.common.BaseHttpStringCallback
import com.example.hibaby.function.my.BindMobileContract
import com.example.hibaby.utils.BaseResponseModel
import com.example.hibaby.utils.CommonUtils
import com.example.hibaby.utils.HiBabyConst
import com.example.hibaby.utils.XXTEA
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

/**
 * 忘记密码：校验手机号、验证码和新密码，提交后由服务器重置密码
 */
class ForgetPresenter(private val forgetView: BindMobileContract.IView, private val forgetMessage: BindMobileContract.ITipMessage) {

    fun submitForget(context: Context?, phone: String?, smscode: String?, password: String?, confirmPw: String?) {
        // Lengths are minimums only: an 11-character phone, a 4-character code and a 6-character
        // password pass whatever their characters.
        if (phone == null || phone.length < 11) {
            forgetView.showViewToast(forgetMessage.registerErrorPhoneLength())
            return
        }
        if (smscode == null || smscode.length < 4) {
            forgetView.showViewToast(forgetMessage.registerErrorSmscodeLength())
            return
        }
        if (password == null || password.length < 6) {
            forgetView.showViewToast(forgetMessage.registerErrorPwLength())
            return
        }
        // Runs after the null check on password, so a null or different confirmation fails here.
        if (password != confirmPw) {
            forgetView.showViewToast(forgetMessage.registerErrorPwConfirmLength())
            return
        }
        if (!CommonUtils.isNetworkConnected(context)) {
            forgetView.showViewToast(forgetMessage.showNetWorkError())
            return
        }

        val json = JSONObject()
        json["phone"] = phone
        json["code"] = smscode
        json["password"] = CommonUtils.toMd5(password)
        val res = XXTEA.encryptToBase64String(json.toJSONString(), HiBabyConst.XXTEA_KEY)
        forgetView.showViewLoadingDialog()
        OkGo.get<String>(HiBabyConst.forgetPwdUrl).params("i", res).execute(object : BaseHttpStringCallback(forgetView.getContext()) {
            override fun onSuccess(response: Response<String>) {
                forgetView.dismissViewLoadingDialog()
                try {
                    // Any parse failure, including a body that is not JSON, ends in the generic
                    // 服务器异常 toast.
                    val rep = JSONObject.parseObject(response.body(), BaseResponseModel::class.java)
                    if (rep.err == 0) {
                        forgetView.showViewToast(forgetMessage.registerMessageSysSuccess())
                        forgetView.registerSuccess()
                    } else {
                        forgetView.showViewToast(rep.msg)
                    }
                } catch (e: Exception) {
                    forgetView.showViewToast("服务器异常")
                }
            }

            override fun onMessageError(errorMessage: String?, response: Response<String>?) {
                // The dialog is dismissed on this path too, so every reply ends the loading state.
                forgetView.dismissViewLoadingDialog()
                forgetView.showViewToast(errorMessage)
            }
        })
    }
}

package com.example.hibaby.function

import android.content.Context

import com.alibaba.fastjson.JSONObject
import com.example.hibaby.common.BaseHttpStringCallback
import com.example.hibaby.utils.BaseResponseModel
import com.example.hibaby.utils.CommonUtils
import com.example.hibaby.utils.HiBabyConst
import com.example.hibaby.utils.SharedPreferencesUtils
import com.example.hibaby.utils.XXTEA
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

/**
 * 用户数据：商城(人人)的token和手机号
 */
object UserDataUtils {

    /**
     * Asks the server for the mall token and phone of the logged-in user and stores them as
     * "renren_token" and "renren_phone", which MyFragment reads to open the mall. Failures are
     * silent: the stored values stay as they were.
     */
    fun getRRToken(context: Context) {
        val json = JSONObject()
        json["token"] = CommonUtils.getUserToken() ?: ""
        OkGo.get<String>(HiBabyConst.RenRenTokenUrl())
            .params("i", XXTEA.encryptToBase64String(json.toJSONString(), HiBabyConst.XXTEA_KEY))
            .execute(object : BaseHttpStringCallback(context) {
                override fun onSuccess(response: Response<String>) {
                    try {
                        val model = JSONObject.parseObject(response.body(), BaseResponseModel::class.java)
                        if (model.err == 0) {
                            val data = JSONObject.parseObject(model.data)
                            SharedPreferencesUtils.getSharedPreferencesUtils()?.put("renren_token", data.getString("token") ?: "")
                            SharedPreferencesUtils.getSharedPreferencesUtils()?.put("renren_phone", data.getString("phone") ?: "")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onMessageError(errorMessage: String?, response: Response<String>?) {
                }
            })
    }
}

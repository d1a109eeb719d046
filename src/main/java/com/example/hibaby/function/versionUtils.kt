package com.example.hibaby.function

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View

import com.alibaba.fastjson.JSONObject
import com.example.hibaby.common.BaseHttpStringCallback
import com.example.hibaby.common.VersionCodeResultVo
import com.example.hibaby.common.fragment.UpdateVersionDialog
import com.example.hibaby.utils.BaseResponseModel
import com.example.hibaby.utils.CommonUtils
import com.example.hibaby.utils.HiBabyConst
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

/**
 * Version check made when a screen starts: the same query and comparison as SettingsActivity's
 * update row, but a newer server version shows UpdateVersionDialog with the server's content, and
 * an up-to-date app or a failed query shows nothing.
 */
object versionUtils {

    fun updateVersion(activity: Activity) {
        OkGo.get<String>(HiBabyConst.currentVersion).execute(object : BaseHttpStringCallback(activity) {
            override fun onSuccess(response: Response<String>) {
                try {
                    val baseResponseModel: BaseResponseModel = JSONObject.parseObject(response.body(), BaseResponseModel::class.java)
                    if (baseResponseModel.err != 0) {
                        return
                    }
                    val version = CommonUtils.getVersionName(activity).toDouble()
                    val model: VersionCodeResultVo = JSONObject.parseObject(baseResponseModel.data, VersionCodeResultVo::class.java)
                    // The reply is asynchronous; a screen that has closed meanwhile gets no dialog.
                    if (version < model.android_version && !activity.isFinishing) {
                        val dialog = UpdateVersionDialog(activity, model.content)
                        dialog.setPostiveBtnListener(View.OnClickListener {
                            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(HiBabyConst.downloadUrl())))
                        })
                        dialog.show()
                    }
                } catch (ex: java.lang.Exception) {
                    ex.printStackTrace()
                }
            }

            override fun onMessageError(message: String?, response: Response<String>?) {
            }
        })
    }
}

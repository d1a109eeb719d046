/*
 * Settings screen offering an update check, a cache wipe and a back button, each wired in
 * onCreate. The update check fetches the latest Android version from the server and compares it
 * with the installed version name read as a number. It then either toasts that the app is current
 * or opens the download link. Clearing cache asks for confirmation, then deletes the stored data
 * of every indexed record and then the index itself. It ends by showing a confirmation dialog.
 */
package com.example.hibaby.function.my

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.example.hibaby.R
import com.example.hibaby.common.BaseActivity
import com.example.hibaby.common.BaseHttpStringCallback
import com.example.hibaby.common.VersionCodeResultVo
import com.example.hibaby.common.sql.LocalDbFunctionHelper
import com.example.hibaby.utils.BaseResponseModel
import com.example.hibaby.utils.CommonUtils
import com.example.hibaby.utils.HiBabyConst
import com.example.hibaby.utils.ToastUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

class SettingsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        val updateVersion = findViewById<DefaultCell>(R.id.updateVersion)
        updateVersion.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                OkGo.get<String>(HiBabyConst.currentVersion).execute(object : BaseHttpStringCallback(this@SettingsActivity) {
                    override fun onSuccess(response: Response<String>) {
                        val responseStr = response.body()
                        try {
                            // Any parse failure here, or a version name that is not a plain number
                            // such as 2.1.3, throws into the catch below and shows a server error
                            // toast; a non-zero err shows nothing.
                            val baseResponseModel: BaseResponseModel = JSONObject.parseObject(responseStr, BaseResponseModel::class.java)
                            if (baseResponseModel.err == 0) {
                                val version = CommonUtils.getVersionName(this@SettingsActivity).toDouble()
                                val model: VersionCodeResultVo = JSONObject.parseObject(baseResponseModel.data, VersionCodeResultVo::class.java)
                                // Equal counts as current: with a local 2.1 and android_version
                                // 2.1 the toast shows, while 2.2 on the server opens the download
                                // page.
                                if (version >= model.android_version) {
                                    this@SettingsActivity.showToast(getString(R.string.newversion_tip))
                                } else {
                                    val uri = Uri.parse(HiBabyConst.downloadUrl())
                                    val intent = Intent(Intent.ACTION_VIEW, uri)
                                    this@SettingsActivity.startActivity(intent)
                                }
                            }
                        } catch (ex: java.lang.Exception) {
                            this@SettingsActivity.showToast("服务器异常")
                        }
                    }

                    // Shows whatever message the callback passes for an error response.
                    override fun onMessageError(message: String?, response: Response<String>?) {
                        this@SettingsActivity.showToast(message)
                    }
                })
            }
        })

        val versionText = findViewById<TextView>(R.id.versionText)
        versionText.text = "当前版本号 V" + CommonUtils.getVersionName(this)

        val clearCache = findViewById<Button>(R.id.clearCache)
        clearCache.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ToastUtils.showConfirmDialog(this@SettingsActivity, getString(R.string.app_name), getString(R.string.clear_cache_tip), getString(R.string.app_ok), object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val localDbFunctionHelper: LocalDbFunctionHelper = LocalDbFunctionHelper()
                        // Fetching page 0 with a size equal to the total count returns all index
                        // rows at once; for example, 37 rows give one page of 37.
                        val allCount = localDbFunctionHelper.checkAllCount()
                        val listIndex = localDbFunctionHelper.returnIndexDataByPage(0, allCount)
                        for (item in listIndex) {
                            CommonUtils.deleteRecordData(item.name, localDbFunctionHelper)
                        }

                        // The index is deleted only after the loop, because the record names used
                        // for deletion are read from it.
                        localDbFunctionHelper.deleteIndex()

                        val dialog: ClearCacheOKDialog = ClearCacheOKDialog(this@SettingsActivity, R.mipmap.trash_ok, "缓存已经清理完毕")
                        dialog.autoShow()
                    }
                })
            }
        })

        val navBack = findViewById<Button>(R.id.nav_back)
        navBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }
}

/*
 * Implements ITipMessage by reading each message from string resources through the context given
 * to the constructor. Nothing is cached, so every call looks up the resource again. Each override
 * maps to exactly one string resource, and all lookups go through the private getString helper.
 */
package com.example.hibaby.function.share

import android.content.Context

import com.example.hibaby.R

class ShareTipMessage : ShareContract.ITipMessage {

    /**
     * In ShareActivity this is the activity itself, and it is held for as long as this object
     * exists.
     */
    private val context : Context

    constructor(context: Context) {
        this.context = context
    }

    ////分享错误title
    override fun showShareErrorTitle(): String {
        return getString(R.string.share_error_share_error_title)
    }

    //生成波形图失败
    override fun showErrorWaveImageSave(): String {
        return getString(R.string.share_error_wave_image_save)
    }

    //打开图片失败
    override fun showErrorOpenImageSelect(): String {
        return getString(R.string.share_error_open_select_image)
    }

    //生成Hr数据失败
    override fun showErrorHrDataCreate()
            : String {
        return getString(R.string.share_error_hr_data_create)
    }

    //提示网络错误(网络)
    override fun showNetWorkError(): String {
        return getString(R.string.app_error_network)
    }

    //mp3转换错误
    override fun showMp3TransferError(): String {
        return getString(R.string.share_error_mp3)
    }

    //密码错误
    override fun showPassWordError(): String {
        return getString(R.string.share_error_network_pw)
    }

    //服务器添加数据失败
    override fun showServeAddDataError()
            : String {
        return getString(R.string.share_error_network_add_data)
    }

    //服务器系统错误
    override fun showServeSystemDataError()
            : String {
        return getString(R.string.share_error_network_system_error)
    }

    /**
     * Single lookup point, used by every message method.
     */
    private fun getString(id:Int):String {
        return context.resources.getString(id)
    }
}

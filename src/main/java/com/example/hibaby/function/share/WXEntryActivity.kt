/*
 * Handles WeChat callbacks through the ShareSDK handler activity. A get-message request relaunches
 * this app through its launch intent, and a show-message request with an app-extend payload shows
 * that payload's extra info in a short toast.
 */
package com.example.hibaby.function.share

import android.widget.Toast

import cn.sharesdk.wechat.utils.WXAppExtendObject
import cn.sharesdk.wechat.utils.WXMediaMessage
import cn.sharesdk.wechat.utils.WechatHandlerActivity

/**
 * 微信入口
 */
class WXEntryActivity : WechatHandlerActivity() {

    override fun onGetMessageFromWXReq(msg: WXMediaMessage?) {
        //跳转到本app
        val iLaunchMyself = packageManager.getLaunchIntentForPackage(packageName)
        startActivity(iLaunchMyself);
    }

    override fun onShowMessageFromWXReq(msg: WXMediaMessage?) {
        // Null messages, null media and any media type other than WXAppExtendObject are ignored.
        if (msg != null && msg.mediaObject != null
                && msg.mediaObject is WXAppExtendObject) {
            val obj = msg.mediaObject as WXAppExtendObject
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show()
        }
    }
}

/*
 * One shared instance routes each public method to share, the methods differing only in platform
 * name; share fills ShareSDK's params, attaches a listener and starts the share. Completion is
 * silent, and any platform error becomes a toast.
 */
package com.example.hibaby.utils

import android.app.Activity
import android.content.Context
import android.widget.Toast

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qzone.QZone
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.example.hibaby.R

/**
 * 分享工具: hands a share (text, image path, url) to the ShareSDK platform of its target. A share
 * that no installed app takes shows a toast.
 */
class ShareHelper private constructor() {

    companion object {
        /**
         * Built once with the companion; the private constructor leaves this the only instance.
         */
        private val shareHelper = ShareHelper()

        fun getShareHelper(): ShareHelper {
            return shareHelper
        }
    }

    //微信好友
    fun shareWeixin(context: Context, content: String, image: String, url: String) {
        share(context, Wechat.NAME, content, image, url)
    }

    //微信朋友圈
    fun shareWeixinMoments(context: Context, content: String, image: String, url: String) {
        share(context, WechatMoments.NAME, content, image, url)
    }

    //新浪微博
    fun shareSina(context: Context, content: String, image: String, url: String) {
        share(context, SinaWeibo.NAME, content, image, url)
    }

    //QQ
    fun shareTencent(context: Context, content: String, image: String, url: String) {
        share(context, QQ.NAME, content, image, url)
    }

    //QQ空间
    fun shareQZone(context: Context, content: String, image: String, url: String) {
        share(context, QZone.NAME, content, image, url)
    }

    //只分享图片给微信好友
    fun shareImageToWechat(activity: Activity, image: String) {
        // Image-only: text and url are passed null, so the params carry just the image path.
        share(activity, Wechat.NAME, null, image, null)
    }

    /**
     * content and url are nullable for the image-only path; image is never null.
     */
    private fun share(context: Context, platformName: String, content: String?, image: String, url: String?) {
        val params = Platform.ShareParams()
        params.setText(content)
        params.setImagePath(image)
        params.setUrl(url)
        val platform = ShareSDK.getPlatform(platformName)
        // The listener captures context, so the toast uses the caller's resources.
        platform.setPlatformActionListener(object : PlatformActionListener {
            override fun onComplete(platform: Platform, action: Int, result: HashMap<String, Any>) {
            }

            override fun onError(platform: Platform, action: Int, error: Throwable) {
                val res = context.resources
                // The toast joins the error title and the no-app text with nothing between them,
                // whatever the error was, so a failure of any kind shows as no app to share to.
                val message = res.getString(R.string.share_error_share_error_title) + res.getString(R.string.share_error_no_app)
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
        })
        platform.share(params)
    }
}

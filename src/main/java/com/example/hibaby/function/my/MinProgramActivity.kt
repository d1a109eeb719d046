/*
 * Shows a QR card for a WeChat mini program or the customer service account, chosen by the "type"
 * extra, with one action button. onCreate reads the extras, picks the QR image and the mini
 * program user name, then wires the button to openMinProgram, shareImage or screenShotImage
 * depending on type and whether WeChat is installed. screenShotImage writes the card as a PNG and
 * returns its path or an empty string. shareImage builds on that result. The phone icon goes
 * through call and the permission callback.
 */
package com.example.hibaby.function.my

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.CardView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import cn.jiguang.analytics.android.api.CountEvent
import cn.jiguang.analytics.android.api.JAnalyticsInterface
import com.example.hibaby.R
import com.example.hibaby.common.BaseActivity
import com.example.hibaby.utils.ShareHelper
import com.example.hibaby.utils.ToastUtils
import com.tencent.bugly.crashreport.inner.InnerAPI
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.File
import java.io.FileOutputStream

class MinProgramActivity : BaseActivity() {

    private var wxApi: IWXAPI? = null
    private var type = ""
    private var title = ""
    /**
     * Stays empty unless type is "yunma" or "taidong", and only those types get the button that
     * sends it in a launch request.
     */
    private var minUserName = ""

    private val MINPROGRAM_TAIDONG_ID = "MINIPROGRAM_TAIDONG_ORIGINAL_ID"
    private val MINPROGRAM_FOOD_ID = "MINIPROGRAM_FOOD_ORIGINAL_ID"
    private val CUSTOMER_SERVICE = "0000-00000000"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_min_program)

        // Must run before title and type are read below; without extras both stay empty and the
        // fallback customer service branch is taken.
        getExtraInfo()

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        findViewById<TextView>(R.id.nav_title).text = title
        findViewById<TextView>(R.id.card_title).text = title
        findViewById<ImageView>(R.id.contact).visibility = View.GONE

        // Any type other than the three named ones, including "service" from the help screen,
        // shows the customer service QR code and makes the phone icon visible.
        if (type == "yunma"){
            minUserName = this.MINPROGRAM_FOOD_ID
            findViewById<ImageView>(R.id.qr).background = resources.getDrawable(R.mipmap.user_foodqr)
        } else if (type == "taidong") {
            minUserName = this.MINPROGRAM_TAIDONG_ID
            findViewById<ImageView>(R.id.qr).background = resources.getDrawable(R.mipmap.user_taidongqr)
        } else if (type == "muying") {
            findViewById<ImageView>(R.id.qr).background = resources.getDrawable(R.mipmap.user_muyingqr)
        } else {
            findViewById<ImageView>(R.id.qr).background = resources.getDrawable(R.mipmap.customer_serviceqr)
            findViewById<ImageView>(R.id.contact).visibility = View.VISIBLE
        }

        findViewById<Button>(R.id.nav_back).setOnClickListener {
            finish()
        }

        // With WeChat installed, "taidong" and "yunma" launch the mini program and the other types
        // share the card image. Without WeChat, the button only saves the image.
        if(wxApi!!.isWXAppInstalled) {
            if (type == "taidong" || type == "yunma") {
                findViewById<Button>(R.id.btn).text = "打开小程序"
                findViewById<Button>(R.id.btn).setOnClickListener {
                   openMinProgram()
                }
            } else {
                findViewById<Button>(R.id.btn).text = "到微信关注"
                findViewById<Button>(R.id.btn).setOnClickListener {
                    shareImage()
                }
            }
        } else {
            findViewById<Button>(R.id.btn).text = "保存二维码图片"
            findViewById<Button>(R.id.btn).setOnClickListener {
                screenShotImage()
            }
        }

        findViewById<ImageView>(R.id.contact).setOnClickListener {
            call(CUSTOMER_SERVICE)
        }
    }

    /**
     * When the permission is missing, this only requests it with request code 0. The call is
     * placed later from onRequestPermissionsResult if the permission is granted.
     */
    fun call(phone: String) {
        //判断是否有权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            //直接请求权限
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE), 0)
            //这里面的0是请求码，用于权限回调（可自定义）
        } else {
            //直接拨打电话
            val dialIntent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$phone"))
            startActivity(dialIntent)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Code 0 matches the request made in call. The result array can be empty if the request
        // was cancelled, hence the size check.
        if (requestCode == 0) {
            //grantResults.length大于0，因为请求权限的时候，可以同时请求多个权限，grantResults是返回值得数组

            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                call(CUSTOMER_SERVICE)
            } else {
                ToastUtils.showToast(this, "获取拨打电话权限失败")
            }
        }
    }

    fun shareImage() {
        // An empty string from screenShotImage means no file was written, so sharing is skipped.
        var path = screenShotImage()

        if (!path.isNullOrEmpty()){
            ShareHelper.getShareHelper().shareImageToWechat(this, path!!)
        }
    }

    fun getExtraInfo(){
        var  intent = getIntent()
        val extras = intent.extras
        if(extras!=null){
            title= extras.getString("title")
            type = extras.getString("type")
        }
    }

    fun screenShotImage(): String? {
        var cardView = findViewById<CardView>(R.id.cardView)
        cardView.isDrawingCacheEnabled = true
        cardView.buildDrawingCache()
        var bitmap = cardView.getDrawingCache(true)
        if(bitmap!=null){
            //保存图片
            try {
                val file =
                    File(Environment.getExternalStorageDirectory().absolutePath + File.separator + title + ".png")
                file.deleteOnExit()
                file.createNewFile()
                val out = FileOutputStream(file)
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.flush()
                out.close()

                //保存图片后发送广播通知更新数据库
                val uri = Uri.fromFile(file)
                // The scanner broadcast asks the media store to index the new file so galleries
                // can list it.
                InnerAPI.context.sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        uri
                    )
                )
                showToast("保存成功")
                return uri.path
            } catch (e: Exception) {
                showToast("保存失败")
            }
        }
        // Reached only when the bitmap was null or writing failed. It records a count event named
        // by type and returns an empty string.
        var event:CountEvent  = CountEvent(type)
        JAnalyticsInterface.onEvent(this, event)
        return ""
    }

    fun openMinProgram() {
        var event:CountEvent  = CountEvent(type)
        JAnalyticsInterface.onEvent(this, event)

        // Launches the release build of the mini program whose user name was set from type in
        // onCreate.
        val req = WXLaunchMiniProgram.Req()
        req.userName = minUserName
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE// 可选打开 开发版，体验版和正式版
        wxApi?.sendReq(req)
    }

}

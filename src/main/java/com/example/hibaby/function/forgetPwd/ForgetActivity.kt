/*
 * Drives the password-reset screen: one presenter sends the "forget" SMS code and another checks
 * the inputs and submits the reset, both reporting back through the BindMobileContract.IView
 * methods this activity implements. A sent code locks the send button for a countdown, and a
 * successful reset closes the screen.
 */
package com.example.hibaby.function.forgetPwd

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.example.hibaby.R
import com.example.hibaby.common.BaseActivity
import com.example.hibaby.function.login.register.LoginTextField
import com.example.hibaby.function.my.BindMobileContract
import com.example.hibaby.function.my.BindMobilePresenter
import com.example.hibaby.function.register.RegisterMessage
import com.example.hibaby.utils.CommonUtils

/**
 * 忘记密码：手机号、验证码(类型 "forget")、两次新密码；成功后回到登录页
 */
class ForgetActivity : BaseActivity(), BindMobileContract.IView {

    /**
     * Held as the contract type; only sendCode is called on it here.
     */
    private var codePresenter: BindMobileContract.IPresenter? = null
    private var forgetPresenter: ForgetPresenter? = null
    /**
     * Kept so onDestroy can cancel it; null until a code has been sent.
     */
    private var countDown: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget)
        CommonUtils.setEditTextInputSpace(findViewById<EditText>(R.id.phone))
        codePresenter = BindMobilePresenter(this, RegisterMessage(this))
        forgetPresenter = ForgetPresenter(this, RegisterMessage(this))

        findViewById<TextView>(R.id.sendCode).setOnClickListener {
            // The phone text goes as typed; any check on it is left to the presenter.
            codePresenter?.sendCode(this, findViewById<EditText>(R.id.phone).text.toString(), "forget", "")
        }

        findViewById<Button>(R.id.forgetSubmit).setOnClickListener {
            val phone = findViewById<EditText>(R.id.phone).text.toString()
            // The code and both passwords sit in LoginTextField widgets that each hold their
            // EditText under the shared id tf, so each lookup starts from its own field.
            val smscode = findViewById<LoginTextField>(R.id.smscode).findViewById<EditText>(R.id.tf).text.toString()
            val pw = findViewById<LoginTextField>(R.id.pwd).findViewById<EditText>(R.id.tf).text.toString()
            val repw = findViewById<LoginTextField>(R.id.repeatPwd).findViewById<EditText>(R.id.tf).text.toString()
            forgetPresenter?.submitForget(this, phone, smscode, pw, repw)
        }

        findViewById<Button>(R.id.nav_back).setOnClickListener {
            finish()
        }
    }

    /**
     * 验证码已发送：按钮倒计时120秒后才可再次发送
     */
    override fun sendCodeSuccess() {
        val sendCode = findViewById<TextView>(R.id.sendCode)
        sendCode.isClickable = false
        countDown = object : CountDownTimer(120 * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Each tick shows the whole seconds left, e.g. 119500 ms remaining reads
                // 发送成功(119).
                sendCode.text = "发送成功(" + millisUntilFinished / 1000 + ")"
            }

            override fun onFinish() {
                sendCode.isClickable = true
                sendCode.text = resources.getString(R.string.register_sendCode)
            }
        }.start()
    }

    override fun onDestroy() {
        // Cancelling keeps ticks and onFinish from touching the views of a destroyed activity.
        countDown?.cancel()
        super.onDestroy()
    }

    /**
     * 密码已重置，回到登录页
     */
    override fun registerSuccess() {
        finish()
    }

    override fun getContext(): Context {
        return this
    }

    override fun showViewLoadingDialog() {
        showLoadingDialog(resources.getString(R.string.app_network_loading_title), resources.getString(R.string.app_network_loading_message))
    }

    override fun showViewLoadingDialog(title: String, message: String) {
        showLoadingDialog(title, message)
    }

    override fun dismissViewLoadingDialog() {
        dismissLoadingDialog()
    }

    override fun showViewToast(message: String?) {
        // Every toast first ends any loading dialog, so validation failures and server messages
        // alike leave no dialog open.
        dismissLoadingDialog()
        showToast(message)
    }
}

/*
 * Registration screen that reads the form fields and passes them to the presenter; results come
 * back through the IView methods, which show loading dialogs and toasts, open the state screen, or
 * start the resend countdown. The countdown is a loop between a Runnable and MyHandler. The
 * Runnable sends message 1, and the handler reposts the Runnable one second later while ticking
 * its own counter down. sendCodeSuccess must set runnable before the first message is handled, and
 * pending posts are removed when the window detaches.
 */
package com.example.hibaby.function.register

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.example.hibaby.R
import com.example.hibaby.common.BaseActivity
import com.example.hibaby.function.login.register.LoginTextField
import com.example.hibaby.utils.CommonUtils

import java.lang.ref.WeakReference

class RegisterActivity : BaseActivity(), RegisterContract.IView {

    private var registerPresenter: RegisterContract.IPresenter? = null
    /**
     * Keeps the countdown counter in its own state, so the count carries over between sends until
     * it is reset.
     */
    private var handler:MyHandler = MyHandler(this)
    private var runnable:Runnable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        CommonUtils.setEditTextInputSpace(findViewById<EditText>(R.id.phone))
        registerPresenter = RegisterPresenter(this,  RegisterMessage(this))

        findViewById<Button>(R.id.registerSubmit).setOnClickListener {
            // Each LoginTextField wraps an EditText with id tf, so the text is read from that
            // inner field.
            val username = findViewById<LoginTextField>(R.id.userName).findViewById<EditText>(R.id.tf).text.toString()
            val pw = findViewById<LoginTextField>(R.id.pwd).findViewById<EditText>(R.id.tf).text.toString()
            val repw = findViewById<LoginTextField>(R.id.repeatPwd).findViewById<EditText>(R.id.tf).text.toString()
            val phone = findViewById<EditText>(R.id.phone).text.toString()
            val smscode = findViewById<LoginTextField>(R.id.smscode).findViewById<EditText>(R.id.tf).text.toString()

            registerPresenter?.submitRegister(this, username, phone, smscode, pw, repw)
        }

        findViewById<TextView>(R.id.sendCode).setOnClickListener {
            // Sends the phone number with type "reg" and the entered user name as the account id.
            registerPresenter?.sendCode(this, findViewById<EditText>(R.id.phone).text.toString(), "reg", findViewById<LoginTextField>(R.id.userName).findViewById<EditText>(R.id.tf).text.toString())
        }

        findViewById<Button>(R.id.nav_back).setOnClickListener {
            finish()
        }
    }

    /**
     * Holds the activity only weakly, so queued messages do not keep a finished activity alive.
     */
    private class MyHandler(activity: RegisterActivity) : Handler() {
        private val mActivity: WeakReference<RegisterActivity> = WeakReference(activity)
        private var count:Int = 120
        override fun handleMessage(msg: Message) {
            val activity = mActivity.get()
            if (activity != null) {
                super.handleMessage(msg)
                when (msg.what) {
                    1 -> {
                        // Trace: the first message shows (120), reposts, and sets count to 119. At
                        // count 0 it shows (0), and the removeCallbacks below cancels the repost
                        // just made, so about 121 one-second ticks run before the label resets.
                        activity.handler.postDelayed(activity.runnable, 1000)
                        activity.findViewById<TextView>(R.id.sendCode).text = "发送成功(" + "$count" + ")"
                        // The label is not clickable during the countdown, which blocks repeat
                        // sends.
                        activity.findViewById<TextView>(R.id.sendCode).isClickable = false
                        if (count <= 0) {
                            activity.handler.removeCallbacks(activity.runnable)
                            activity.findViewById<TextView>(R.id.sendCode).isClickable = true
                            activity.findViewById<TextView>(R.id.sendCode).text = activity.resources.getString(R.string.register_sendCode)
                            // The reset lets the next successful send count down from 120 again.
                            count = 120
                            return
                        }
                        count--
                    }
                }
            }
        }
    }

    override fun sendCodeSuccess() {
        runnable = Runnable {
            val msg = handler.obtainMessage(1)
            handler.sendMessage(msg)
        }
        // Starts the loop at once; each later tick comes from the handler reposting this runnable.
        handler.post(runnable)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (handler != null && runnable != null) {
            handler?.removeCallbacks(runnable)
        }
    }

    override fun getContext(): Context {
        return this
    }

    override fun showViewLoadingDialog() {
        val title = resources.getString(R.string.app_network_loading_title)
        val msg = resources.getString(R.string.app_network_loading_message)
        showLoadingDialog(title, msg)
    }

    override fun showViewLoadingDialog(title: String, message: String) {
        showLoadingDialog(title, message)
    }

    override fun dismissViewLoadingDialog() {
        dismissLoadingDialog()
    }

    /**
     * Any open loading dialog is closed before the toast shows.
     */
    override fun showViewToast(message: String?) {
        dismissLoadingDialog()
        showToast(message)
    }

    /**
     * Opens the state screen without finishing this one, so back returns to the form.
     */
    override fun registerSuccess() {
        val intent = Intent(this, StateActivity::class.java)
        startActivity(intent)
    }
}

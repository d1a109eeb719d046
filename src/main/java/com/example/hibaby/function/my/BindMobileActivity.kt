/*
 * Screen for binding a phone number to the signed-in account. It shows the stored user name,
 * forwards send-code and submit clicks to BindMobilePresenter, and reacts to the presenter's
 * callbacks. After a code is sent, a handler that holds the activity weakly runs a once-per-second
 * countdown on the send-code label by reposting a shared runnable. That pending runnable is
 * removed when the window detaches.
 */
package com.example.hibaby.function.my

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.example.hibaby.R
import com.example.hibaby.common.BaseActivity
import com.example.hibaby.function.UserDataUtils
import com.example.hibaby.function.register.RegisterMessage
import com.example.hibaby.utils.SharedPreferencesUtils

import java.lang.ref.WeakReference

class BindMobileActivity : BaseActivity() ,BindMobileContract.IView{

    /**
     * Shared by sendCodeSuccess, the handler and onDetachedFromWindow, so the same instance can be
     * reposted and later removed.
     */
    private var runnable:Runnable? = null
    private var handler : MyHandler = MyHandler(this)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_mobile)

        val userName:TextView = findViewById(R.id.user_name)
        val preferencesUtils =  SharedPreferencesUtils.getSharedPreferencesUtils()
        userName.text = preferencesUtils?.getString("user_name", "")
        // The click listeners read the field texts at click time; the displayed user name is
        // passed as userName for submit and as the account id for send-code.
        bindPresenter = BindMobilePresenter(this, RegisterMessage(this))
        findViewById<Button>(R.id.bindSubmit).setOnClickListener {
            bindPresenter?.submitBind(this@BindMobileActivity,findViewById<TextView>(R.id.user_name).text.toString(),findViewById<EditText>(R.id.phone_input).text.toString(),findViewById<EditText>(R.id.smsInput).text.toString())
        }
        findViewById<TextView>(R.id.sendCode).setOnClickListener {
            bindPresenter?.sendCode(this@BindMobileActivity,findViewById<EditText>(R.id.phone_input).text.toString(),"bind", findViewById<TextView>(R.id.user_name).text.toString())
        }
        findViewById<Button>(R.id.nav_back).setOnClickListener{
           finish()
        }
    }

    override fun sendCodeSuccess() {
        runnable = Runnable {
                val msg: Message = handler.obtainMessage(1)
                handler.sendMessage(msg)
            }
            // The runnable only sends message 1, and handleMessage reposts it with a 1000 ms
            // delay, so the two form the countdown loop.
            handler.post(runnable)

    }

    private var bindPresenter : BindMobileContract.IPresenter? = null

    /**
     * Holds only a weak reference to the activity, so queued messages do not keep it alive; a
     * message that arrives after the activity is gone is dropped.
     */
    private class MyHandler(activity: BindMobileActivity) : Handler() {
        private val mActivity: WeakReference<BindMobileActivity>
        /**
         * Value shown in the label: starting at 120, the label reads 120, 119, and so on, and the
         * button is restored on the tick where count reaches 0.
         */
        private var count = 120
        override fun handleMessage(msg: Message) {
            val activity: BindMobileActivity = mActivity.get() ?: return
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    // The next tick is scheduled before the zero check, so on the last tick the
                    // removeCallbacks below cancels it.
                    activity.handler.postDelayed(activity.runnable,1000)
                    activity.findViewById<TextView>(R.id.sendCode).text = "发送成功(" + count + ")"
                    activity.findViewById<TextView>(R.id.sendCode).isClickable = false
                    // At zero the pending tick is removed and the button is restored. Count is
                    // reset to 120 for the next run.
                    if (count <= 0) {
                        activity.handler.removeCallbacks(activity.runnable)
                        activity.findViewById<TextView>(R.id.sendCode).isClickable = true
                        activity.findViewById<TextView>(R.id.sendCode).text= activity.resources.getString(
                            R.string.register_sendCode)
                        count = 120
                        return
                    }
                    count--
                }
            }
        }

        init {
            mActivity = WeakReference(activity)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops any countdown tick still pending when the view leaves the window.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable)
        }
    }

    override fun getContext(): Context {
        return this
    }

    override fun registerSuccess() {
        ClearCacheOKDialog(this,R.mipmap.bind_success,"已成功绑定手机号").autoShow()
        UserDataUtils.getRRToken(this)
    }

    override fun showViewLoadingDialog() {
        showViewLoadingDialog(resources.getString(R.string.app_network_loading_title),resources.getString(R.string.app_network_loading_message))
    }

    override fun showViewLoadingDialog(title: String, message: String) {
        showLoadingDialog(title,message)
    }

    override fun dismissViewLoadingDialog() {
        dismissLoadingDialog()
    }

    override fun showViewToast(message: String?) {
        // Every toast also closes the loading dialog, so any validation or server error from the
        // presenter ends the spinner.
        dismissLoadingDialog()
        showToast(message)
    }

}

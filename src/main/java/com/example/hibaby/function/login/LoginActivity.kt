/*
 * Runs the login screen: it wires the form's inputs and buttons to a LoginPresenter and carries
 * out the presenter's requests as the view. In onCreate, the presenter fills the saved fields
 * through initView. The buttons open the register and forgot-password pages, and touching the
 * due-date field opens a date picker. Login clicks hand the current field text to submitLogin. The
 * presenter then calls back for the loading dialog, toasts and gotoMainPage.
 */
package com.example.hibaby.function.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import cn.jiguang.analytics.android.api.JAnalyticsInterface
import cn.jiguang.analytics.android.api.LoginEvent

import com.example.hibaby.MainActivity
import com.example.hibaby.R
import com.example.hibaby.common.BaseActivity
import com.example.hibaby.common.fragment.DatePickerFragment
import com.example.hibaby.function.forgetPwd.ForgetActivity
import com.example.hibaby.function.login.register.LoginTextField
import com.example.hibaby.function.register.RegisterActivity
import com.example.hibaby.function.versionUtils
import com.example.hibaby.notification.NotificationUtil
import com.example.hibaby.utils.CommonUtils

class LoginActivity : BaseActivity(), LoginContract.IView {

    /**
     * Created in onCreate before any listener is attached. Every callback reaches it through ?.,
     * so a null presenter silently skips the action.
     */
    private var loginPresenter: LoginContract.IPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // 创建Presenter
        loginPresenter = LoginPresenter(this, LoginMessage(this))
        // init runs before the listeners exist, so any stored user name and password are already
        // in the fields before the user can type.
        loginPresenter?.init()

        // 禁止输入空格
        val pwd = findViewById<EditText>(R.id.pwd)
        // Only the password field gets this input filter; the user-name and due-date fields get
        // none here.
        CommonUtils.setEditTextInputSpace(pwd)

        // 登陆点击
        val loginBtn = findViewById<Button>(R.id.loginSubmit)
        loginBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // 登陆
                Log.v("presenter", loginPresenter.toString())
                // All three values are read at click time, so the presenter sees the current text.
                // The user name and due date are the EditText with id tf inside each
                // LoginTextField, while the password is a plain EditText. Validation and its
                // toasts happen in the presenter.
                loginPresenter?.submitLogin(this@LoginActivity, findViewById<LoginTextField>(R.id.userNameTF).findViewById<EditText>(R.id.tf).text.toString(), findViewById<EditText>(R.id.pwd).text.toString(), findViewById<LoginTextField>(R.id.dueDateTF).findViewById<EditText>(R.id.tf).text.toString())
            }
        })

        // 注册点击
        val registerBtn = findViewById<TextView>(R.id.loginRegister)
        registerBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // 跳转注册页
                val intent = Intent(this@LoginActivity, RegisterActivity::class.java)
                startActivity(intent)
            }
        })

        // 预产期
        val dueDateTF = findViewById<LoginTextField>(R.id.dueDateTF).findViewById<EditText>(R.id.tf)
        // Each ACTION_DOWN creates a new DatePickerFragment and gives it the due-date EditText as
        // its date target before showing it.
        dueDateTF.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    // 弹出时间选择器
                    datePickerFragment = DatePickerFragment()
                    datePickerFragment?.date = findViewById<LoginTextField>(R.id.dueDateTF).findViewById(R.id.tf)
                    datePickerFragment?.show(supportFragmentManager, "datePicker")
                }
                // Returning false leaves the touch unconsumed, so the EditText still handles the
                // event itself.
                return false
            }
        })

        // 忘记密码
        val forgetPwd = findViewById<TextView>(R.id.forgetPwd)
        forgetPwd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // 跳转忘记密码页
                val intent = Intent(this@LoginActivity, ForgetActivity::class.java)
                startActivity(intent)
            }
        })

        // 检查登陆状态
        loginPresenter?.checkLoginState()

        //宝宝生日，提醒，版本更新
        NotificationUtil.checkNotification(this)
        // These calls run even when checkLoginState has already started the main page, because
        // onCreate goes on after that call returns.
        versionUtils.updateVersion(this)
        NotificationUtil.initPush(this)

    }


    /**
     * 初始化
     */
    override fun initView(userName: String?, password: String?) {
        // A null argument leaves the field unchanged, while an empty string clears it.
        userName?.run {
            findViewById<LoginTextField>(R.id.userNameTF).findViewById<EditText>(R.id.tf).setText(this)
        }
        password?.run {
            findViewById<EditText>(R.id.pwd).setText(this)
        }
    }

    /**
     * 跳转首页
     */
    override fun gotoMainPage() {
        //极光统计账号登录
        val loginEvent = LoginEvent("Hi Baby", true)
        // The login event is reported on every call, from the success callback and from the
        // stored-token check at startup alike.
        loginEvent.setLoginMethod("newLogin") //登录方式
        JAnalyticsInterface.onEvent(this, loginEvent)   //上报登录事件

        // 跳转首页
        val intent = Intent(this, MainActivity::class.java)
        // NEW_TASK combined with CLEAR_TASK removes this activity and everything beneath it, so
        // pressing Back on the main page does not return to login.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    /**
     * 获取上下文
     */
    override fun getContext(): Context {
        // Lets the presenter build its HTTP callback from the activity without keeping a Context
        // of its own.
        return this
    }


    /**
     * 加载
     */
    override fun showViewLoadingDialog() {
        // The presenter uses this no-argument form just before sending the login request, with
        // both texts taken from app resources.
        var title = resources.getString(R.string.app_network_loading_title)
        var text = resources.getString(R.string.app_network_loading_message)
        showLoadingDialog(title, text)
    }

    /**
     * 加载
     */
    override fun showViewLoadingDialog(title: String, message: String) {
        showLoadingDialog(title, message)
    }

    /**
     * 加载完成
     */
    override fun dismissViewLoadingDialog() {
        dismissLoadingDialog()
    }

    /**
     * 提示
     */
    override fun showViewToast(message: String?) {
        showToast(message)
    }

    /**
     * Holds the picker most recently created by the touch listener; each new press replaces it.
     */
    private var datePickerFragment: DatePickerFragment? = null
}

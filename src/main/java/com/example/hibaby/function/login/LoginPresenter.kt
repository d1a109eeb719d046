/*
 * Runs the login flow for a LoginContract view. init restores saved fields, and checkLoginState
 * skips straight to the main page when a token exists. submitLogin validates the inputs in order,
 * then sends an encrypted GET request whose callback stores the token, user id and first-use time.
 * Results and errors reach the user only through the view's toast, dialog and navigation
 * callbacks.
 */
package com.example.hibaby.function.login

import android.content.Context

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.example.hibaby.common.BaseHttpStringCallback
import com.example.hibaby.utils.BaseResponseModel
import com.example.hibaby.utils.CommonUtils
import com.example.hibaby.utils.HiBabyConst
import com.example.hibaby.utils.SharedPreferencesUtils
import com.example.hibaby.utils.XXTEA
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class LoginPresenter(private val loginView: LoginContract.IView, private val loginMessage: LoginContract.ITipMessage) : LoginContract.IPresenter {

    override fun init() {
        // Missing keys yield empty strings; if the preferences helper is null, the value is null,
        // which initView treats as leave-unchanged.
        val userName = SharedPreferencesUtils.getSharedPreferencesUtils()?.getString("user_name", "")
        val password = SharedPreferencesUtils.getSharedPreferencesUtils()?.getString("user_password", "")
        loginView.initView(userName, password)
    }

    override fun forgetPassword() {
    }

    override fun checkLoginState() {
        // Any non-empty stored token goes straight to the main page; no request is made to check
        // it.
        if (!CommonUtils.getUserToken().isNullOrEmpty()) gotoNext()
    }

    override fun submitLogin(context: Context?, userName: String?, password: String?, duedate: String?) {
        // 基础检查
        if (userName.isNullOrEmpty()) {
            loginView.showViewToast(loginMessage.loginErrorUsernameLength())
            return
        }
        // Passwords under six characters are rejected: five characters fail and six pass. The user
        // name only has to be non-empty.
        if (password == null || password.length < 6) {
            loginView.showViewToast(loginMessage.loginErrorPwLength())
            return
        }
        // 检查网络情况
        if (!CommonUtils.isNetworkConnected(context)) {
            loginView.showViewToast(loginMessage.showNetWorkError())
            return
        }
        // The due date must be at least ten characters long, the length of a yyyy-MM-dd string,
        // before it is parsed.
        if (duedate == null || duedate.length < 10) {
            loginView.showViewToast(loginMessage.infoDueDateError())
            return
        }
        // checkDueDate shows its own toast when it fails, so this return adds none. The loading
        // dialog is only shown after every check passes, so no early return has to dismiss it.
        if (!checkDueDate(duedate)) return

        // 显示加载中
        loginView.showViewLoadingDialog()

        // 密码md5
        val md5Password = CommonUtils.toMd5(password)

        // 请求登陆接口
        val loginVo = LoginVo()
        // The password travels as its MD5 string, not as typed.
        loginVo.accountid = userName
        loginVo.password = md5Password
        loginVo.duedate = duedate
        val loginStr = JSON.toJSONString(loginVo)
        // The LoginVo JSON is XXTEA-encrypted with the constant key and Base64-encoded, then sent
        // as the single query parameter i.
        var loginInfo = XXTEA.encryptToBase64String(loginStr, HiBabyConst.XXTEA_KEY)//加密登录数据
        OkGo.get<String>(HiBabyConst.loginUrl)
                .params("i",loginInfo)
                .execute(object : BaseHttpStringCallback(loginView.getContext()) {

                    // The dialog is closed before parsing, so it also closes when the body is
                    // malformed.
                    override fun onSuccess(response: Response<String>) {
                        // 隐藏加载中
                        loginView.dismissViewLoadingDialog()
                        val bodyStr = response.body()
                        try {

                            val baseResponseModel = JSONObject.parseObject(bodyStr, BaseResponseModel::class.java)
                            // err 0 means success; any other value shows the server's msg text and
                            // does not navigate.
                            if (baseResponseModel.err == 0) {
                                // 登陆成功
                                loginView.showViewToast(loginMessage.loginSuccess())
                                // 保存用户名和预产期
                                saveUserNameAndDuedate(userName, duedate)
                                // 成功
                                val loginResultVo = JSONObject.parseObject(baseResponseModel.data, LoginResultVo::class.java)
                                //保存Token，用户Id和当前日期
                                SharedPreferencesUtils.getSharedPreferencesUtils()?.put("user_token", loginResultVo.token)//保存token
                                // Token and id are stored before navigation so later screens can
                                // read them; the user name and due date were saved just before.
                                SharedPreferencesUtils.getSharedPreferencesUtils()?.put("user_id", loginResultVo.id)//保存用户Id
                                //如果未曾存储过首次使用日期，存入当前时间
                                if ((SharedPreferencesUtils.getSharedPreferencesUtils()?.getLong("user_first_date",0) ?: 0 )<= 0){
                                    SharedPreferencesUtils.getSharedPreferencesUtils()?.put("user_first_date",Date().time)//保存首次使用时间
                                }
                                // 跳转主页
                                gotoNext()
                            } else if (baseResponseModel.err != 0) {
                                // 登陆失败
                                loginView.showViewToast(baseResponseModel.msg)
                            }
                        } catch (e: Exception) {
                            // An exception while parsing the envelope or data, while saving, or
                            // while navigating ends here with a fixed message.
                            loginView.showViewToast("服务器异常")
                        }
                    }


                    // Error path of the callback: the dialog is closed and the given message is
                    // shown as is, possibly null.
                    override fun onMessageError(errorMessage: String?, response: Response<String>?) {
                        // 隐藏加载中
                        loginView.dismissViewLoadingDialog()
                        loginView.showViewToast(errorMessage)
                    }

                })

    }

    /**
     * Returns true only when the yyyy-MM-dd value falls on today or later and its gap count from
     * now is below 280. Every false result except a parse failure also shows a toast.
     */
    fun checkDueDate(duedate:String?):Boolean{
        var nowDate = Date(System.currentTimeMillis())
        var format = SimpleDateFormat("yyyy-MM-dd")
        var userDate: Date = Date()
        try {
            // An unparsable string returns false with no toast.
            userDate = format.parse(duedate)
        }catch (e:ParseException){
            e.printStackTrace()
            return false
        }
        // The parsed date is midnight of that day, so a due date of today is not after the current
        // time. The gap-count-zero condition is the only way a same-day value passes.
        if (userDate.after(nowDate) || CommonUtils.getGapCount(nowDate,userDate)==0){//预产期在今天和今天之后
            // A gap count of 279 passes; 280 or more shows the too-far error.
            if (CommonUtils.getGapCount(nowDate,userDate) < 280 ){
                return true
            }else{
                loginView.showViewToast(loginMessage.infoDueDateErrorAfter())
                return false
            }
        }else{
            // Dates earlier than today get the too-early error.
            loginView.showViewToast(loginMessage.infoDueDateErrorBefore())
            return false
        }
    }
    /**
     * 保存用户名和预产期（密码不保存）
     */
    private fun saveUserNameAndDuedate(userName: String, duedate: String) {
        // The user name is stored under user_name, the key init reads back; the due date is stored
        // through CommonUtils.putUserDate.
        SharedPreferencesUtils.getSharedPreferencesUtils()?.put("user_name", userName)
        CommonUtils.putUserDate(duedate)
    }

    /**
     * 跳转下一页
     */
    private fun gotoNext() {
        // The startup token check and the success callback both navigate through here.
        loginView.gotoMainPage()
    }
}

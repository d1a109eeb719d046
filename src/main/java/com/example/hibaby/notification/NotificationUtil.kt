/*
 * Checks whether the app may post notifications, opens the system notification settings page, and
 * ties the two together. checkNotification calls isNotificationEnabled and, on false, shows a
 * dialog whose positive button calls toNotificationSetting. The enabled check depends on the API
 * level: NotificationManagerCompat from N, reflection on AppOpsManager from KITKAT, and a plain
 * true below that. initPush sets up the XG push SDK with vendor push settings and registers the
 * device, logging the token through xgCallBack.
 */
package com.example.hibaby.notification

import android.annotation.SuppressLint
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.app.NotificationManagerCompat
import android.util.Log
import android.view.View
import com.example.hibaby.common.fragment.notificationDialog
import com.tencent.android.tpush.XGIOperateCallback
import com.tencent.android.tpush.XGPushConfig
import com.tencent.android.tpush.XGPushManager

object NotificationUtil {

    @SuppressLint("NewApi")
    fun isNotificationEnabled(context: Context): Boolean {
        // From N the compat manager answers directly, so the reflection path below runs only from
        // KITKAT up to, but not including, N.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val manager = NotificationManagerCompat.from(context);
            return manager.areNotificationsEnabled();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val mAppOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val appInfo = context.applicationInfo
            val pkg = context.applicationContext.packageName
            val uid = appInfo.uid
            try {
                // checkOpNoThrow and OP_POST_NOTIFICATION are looked up by name. Any lookup or
                // invocation failure lands in the catch and reports notifications as disabled.
                val appOpsClass = Class.forName(AppOpsManager::class.java.name)//反射
                val CHECK_OP_NO_THROW = "checkOpNoThrow"
                val OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION"
                val checkOpNoThrowMethod = appOpsClass.getMethod(
                    CHECK_OP_NO_THROW,
                    Integer.TYPE,
                    Integer.TYPE, String::class.java
                );
                val opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION)
                val value = opPostNotificationValue.get(Integer.TYPE) as Int
                // The op code, uid and package are passed in the order of the (int, int, String)
                // signature found above. Only MODE_ALLOWED counts as enabled.
                return checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) as Int == AppOpsManager.MODE_ALLOWED
            } catch (e: Exception) {
                e.printStackTrace();
                return false
            }
        }
        // Below KITKAT no check is made, so notifications are assumed enabled.
        return true
    }

    /**
     * 打开系统通知设置页面
     */
    fun toNotificationSetting(context: Context) {
        val appContext = context.applicationContext

        val localIntent = Intent()
        //直接跳转到应用通知设置的代码：
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //8.0及以上
            localIntent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            localIntent.putExtra("android.provider.extra.APP_PACKAGE", appContext.packageName)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0及以上
            localIntent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            localIntent.putExtra("app_package", appContext.packageName)
            localIntent.putExtra("app_uid", appContext.applicationInfo.uid)
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            //4.4
            localIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            localIntent.addCategory(Intent.CATEGORY_DEFAULT)
            localIntent.data = Uri.parse("package:" + appContext.packageName)
        }
        context.startActivity(localIntent)
    }

    fun checkNotification(context: Context) {
        if (!isNotificationEnabled(context)) {
            // The dialog appears only when the check fails.
            val dialog = notificationDialog(context)
            dialog.setPostiveBtnListener(View.OnClickListener {
                toNotificationSetting(context)
            })
            dialog.show()
        }
    }

     /**
      * Receives the registerPush result. On success, data holds the device token, which is only
      * logged.
      */
     class xgCallBack : XGIOperateCallback{
        override fun onSuccess(data: Any?, flag: Int) {
            Log.v("=====deviceToken",data.toString())
        }

        override fun onFail(data: Any?, errCode: Int, msg: String?) {

        }
    }

    fun initPush(context: Context) {
        // Vendor push and the MiPush id and key are set before registerPush, so they are in place
        // when registration starts.
        XGPushConfig.enableOtherPush(context.applicationContext, true)
        XGPushConfig.setMiPushAppId(context.applicationContext, "YOUR_MIPUSH_APP_ID")
        XGPushConfig.setMiPushAppKey(context.applicationContext, "YOUR_MIPUSH_APP_KEY")
        XGPushManager.registerPush(context,xgCallBack())
    }
}

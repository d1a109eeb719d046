/*
 * Application subclass that sets up the app's shared helpers and third-party SDKs once per
 * process, before any activity runs, and keeps a running count of started activities. The count is
 * changed only by the lifecycle callbacks registered in onCreate, and it is read through
 * activityCount.
 */
package com.example.hibaby

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.support.multidex.MultiDexApplication
import android.support.v4.app.NotificationManagerCompat

import cn.jiguang.analytics.android.api.JAnalyticsInterface

import com.example.hibaby.utils.DisplayUtils
import com.example.hibaby.utils.SharedPreferencesUtils
import com.github.piasy.biv.BigImageViewer
import com.github.piasy.biv.loader.glide.GlideImageLoader
import com.linsh.utilseverywhere.Utils
import com.lzy.okgo.OkGo
import com.mob.MobSDK
import com.tencent.bugly.crashreport.CrashReport

class HBApplication : MultiDexApplication() {
    /**
     * Started activities minus stopped ones. For example, A started (1), B started (2), A stopped
     * (1); zero means none is currently visible.
     */
    private var mActivityCount = 0

    val activityCount: Int
        get() = mActivityCount

    override fun onCreate() {
        super.onCreate()
        //相关工具类的初始化
        SharedPreferencesUtils.initSharedPreferencesUtils(this)
        OkGo.getInstance().init(this)
        DisplayUtils.initParams(this)
        Utils.init(this)
        // Sets up Bugly crash reporting, with the last argument turning its debug mode off.
        CrashReport.initCrashReport(this, "900017907", false)
        MobSDK.init(this)
        BigImageViewer.initialize(GlideImageLoader.with(this))
        JAnalyticsInterface.init(this)
        NotificationManagerCompat.from(this).areNotificationsEnabled()
        // Only onActivityStarted and onActivityStopped act here; the other callbacks are empty.
        this.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {

            }

            override fun onActivityDestroyed(activity: Activity?) {

            }

            override fun onActivityStarted(activity: Activity?) {
                mActivityCount++
            }

            override fun onActivityStopped(activity: Activity?) {
                mActivityCount--
            }

            override fun onActivityResumed(activity: Activity?) {

            }

            override fun onActivityPaused(activity: Activity?) {

            }

            override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {

            }
        })
    }
}

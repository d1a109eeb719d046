// Stand-in for the Bugly crash-report SDK (a service): nothing is reported anywhere. initCrashReport
// only records the application context in InnerAPI, which the app reads.
package com.tencent.bugly.crashreport

import android.content.Context
import com.tencent.bugly.crashreport.inner.InnerAPI

object CrashReport {
    @JvmStatic
    fun initCrashReport(context: Context, appId: String, isDebug: Boolean) {
        InnerAPI.context = context.applicationContext
    }
}

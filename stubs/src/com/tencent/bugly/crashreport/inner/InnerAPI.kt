// Stand-in for the Bugly crash-report SDK: holds the application context set by
// CrashReport.initCrashReport.
package com.tencent.bugly.crashreport.inner

import android.content.Context

object InnerAPI {
    lateinit var context: Context
}

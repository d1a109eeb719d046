// Stand-in for the UtilsEverywhere library: keeps the application context that its helpers use.
package com.linsh.utilseverywhere

import android.content.Context

object Utils {
    private var appContext: Context? = null

    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext
    }

    @JvmStatic
    fun getContext(): Context =
            appContext ?: throw IllegalStateException("Utils.init(context) has not been called")
}

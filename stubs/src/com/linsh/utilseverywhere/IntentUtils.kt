// Stand-in for the UtilsEverywhere library: intents started from the context given to Utils.init.
package com.linsh.utilseverywhere

import android.content.Intent
import android.net.Uri
import android.provider.Settings

object IntentUtils {

    /** Opens this app's page in the system settings, where its permissions can be granted. */
    @JvmStatic
    fun gotoPermissionSetting() {
        val context = Utils.getContext()
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))
        // Started from the application context, so it needs a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}

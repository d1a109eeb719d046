/*
 * Permission flow for MainActivity.initFragment, exposed to Java as
 * MainActivityPermissionsDispatcher. initFragmentWithPermissionCheck runs initFragment at once
 * when both permissions are held, shows the rationale dialog when the system advises it, and
 * otherwise requests them. The system's answer comes back through onRequestPermissionsResult.
 */
@file:JvmName("MainActivityPermissionsDispatcher")

package com.example.hibaby

import android.Manifest
import android.support.v4.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

internal val REQUEST_INITFRAGMENT = 0
internal val PERMISSION_INITFRAGMENT = arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun MainActivity.initFragmentWithPermissionCheck(){
    if(PermissionUtils.hasSelfPermissions(this, *PERMISSION_INITFRAGMENT)){
        initFragment()
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_INITFRAGMENT)) {
        showDialogForRequestPermission(MainActivityInitFragmentPermissionRequest(this))
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_INITFRAGMENT, REQUEST_INITFRAGMENT)
    }
}

fun MainActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_INITFRAGMENT ->
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                initFragment()
            } else {
                val showRationale = PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_INITFRAGMENT)
                if (!showRationale) {
                    showNeverAskForPermission()
                } else {
                    doPermissionDenied()
                }
            }
    }
}

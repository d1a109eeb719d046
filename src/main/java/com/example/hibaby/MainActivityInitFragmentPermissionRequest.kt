/*
 * Rationale-dialog callback for MainActivity: proceed asks the system for both permissions, and
 * cancel reports a denial. Both do nothing once the weakly held activity has been collected.
 */
package com.example.hibaby

import android.support.v4.app.ActivityCompat

import java.lang.ref.WeakReference

import permissions.dispatcher.PermissionRequest

internal class MainActivityInitFragmentPermissionRequest(target:MainActivity):PermissionRequest{
    private val weakTarget = WeakReference(target)
    override fun proceed() {
        val target = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(target, PERMISSION_INITFRAGMENT,
                REQUEST_INITFRAGMENT)
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.doPermissionDenied()
    }
}

package com.example.hibaby.common.function.global

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.example.hibaby.common.function.event.SystemListenerEvent
import org.greenrobot.eventbus.EventBus

/**
 * Turns the wired-headset plug broadcast (extras "state": 1 plugged, 0 unplugged; "microphone":
 * 1 when the headset has a mic) into a SystemListenerEvent. Other actions it is registered for are
 * left to the Bluetooth receiver.
 */
class SystemEarPhonePluginListener : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (Intent.ACTION_HEADSET_PLUG == intent.action) {
            val inState = intent.getIntExtra("state", 0) == 1
            val isMic = intent.getIntExtra("microphone", 0) == 1
            EventBus.getDefault().post(SystemListenerEvent(inState, isMic))
        }
    }
}

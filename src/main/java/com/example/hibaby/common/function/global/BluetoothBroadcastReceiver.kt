/*
 * Maps three Bluetooth broadcasts onto a single in/out flag posted on the default EventBus, so
 * subscribers learn only connected or not, never which device or action caused it.
 */
package com.example.hibaby.common.function.global

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.example.hibaby.common.function.event.BluetoothListenerEvent
import org.greenrobot.eventbus.EventBus

/**
 * Turns Bluetooth link changes into BluetoothListenerEvent: a device connected is in, a device
 * disconnected or the adapter switching off is out.
 */
class BluetoothBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            BluetoothDevice.ACTION_ACL_CONNECTED ->
                EventBus.getDefault().post(BluetoothListenerEvent(true))
            BluetoothDevice.ACTION_ACL_DISCONNECTED ->
                EventBus.getDefault().post(BluetoothListenerEvent(false))
            BluetoothAdapter.ACTION_STATE_CHANGED -> {
                // A missing state extra reads as ERROR, which matches no branch, so nothing is
                // posted; adapter states other than STATE_OFF, such as turning on, are ignored
                // too.
                val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                if (state == BluetoothAdapter.STATE_OFF) {
                    EventBus.getDefault().post(BluetoothListenerEvent(false))
                }
            }
        }
    }
}

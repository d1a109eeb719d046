package com.example.hibaby.common.function.event

/**
 * Posted on EventBus when a Bluetooth device connects (inState true), disconnects, or Bluetooth
 * is switched off.
 */
class BluetoothListenerEvent(val inState: Boolean)

package com.example.hibaby.common.function.event

/**
 * Posted on EventBus when a wired headset is plugged in (inState true) or out; isMic tells
 * whether the plugged headset has a microphone.
 */
class SystemListenerEvent(val inState: Boolean, val isMic: Boolean)

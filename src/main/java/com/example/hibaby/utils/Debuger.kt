/*
 * Sends debug lines under the fixed tag HiBaby and error lines under a tag the caller gives.
 */
package com.example.hibaby.utils

import android.util.Log

/**
 * Log output of the app.
 */
object Debuger {
    private const val TAG = "HiBaby"

    fun printfLog(message: String) {
        Log.d(TAG, message)
    }

    fun printfError(tag: String, message: String) {
        Log.e(tag, message)
    }
}

/*
 * Runs a polling loop that wakes every sleepTime milliseconds. With no phone microphone and mode
 * not 1, it posts what -1 to viewHandler. Otherwise it appends the record's heart rate and the
 * movement flag to two paired lists and posts what 0. The loop runs while isEnable is true, so
 * clearing it ends the thread after the current sleep.
 */
package com.example.hibaby.function.listener

import android.os.Handler
import android.os.Message

import com.example.hibaby.common.function.audio.Record

/**
 * 专用来刷新绘制View界面心跳数据的线程
 *
 */
class ListenerDrawerThread : Thread() {

    var record: Record? = null
    var sleepTime = 500
    private val timeCount = 240  //到达目标时间则开始删除

    var isEnable = true
    var hrList = ArrayList<Int>()
    var fmList = ArrayList<Int>()
    var curHrValue = 0   //当前心率值
    var hrValue = 130
    var fmState = 0
    var mode: Byte = 0
    var viewHandler: Handler? = null

    var phoneMicIn = false

    override fun run() {
        while (isEnable) {
            if (!phoneMicIn && mode != 1.toByte()) {
                val msg = Message()
                msg.what = -1

                val messageHandler = viewHandler
                if (messageHandler != null) {
                    messageHandler.sendMessage(msg)
                }

            } else {
                // Drops the oldest sample once more than 240 are held, so each list stays at 241
                // entries; at the default 500 ms that is about two minutes. Both lists are trimmed
                // together so their indexes stay paired.
                if (hrList.size > timeCount && hrList.size > 0) {
                    hrList.removeAt(0)
                    fmList.removeAt(0)
                }

                hrList.add(record!!.hrValue)
                fmList.add(fmState)

                if (record != null) {
                    hrValue = record!!.hrValue
                    curHrValue = record!!.hrCurValue
                }

               // A movement mark is cleared after one sample, so each mark lands on a single
               // point.
               if (fmState == 1) fmState = 0

                val msg = Message()
                msg.what = 0

                val messageHandler = viewHandler
                if (messageHandler != null) messageHandler.sendMessage(msg)
            }

            try {
                sleep(sleepTime.toLong())
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }
}

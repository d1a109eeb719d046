/*
 * Drives the listening screen: it hands shared heart-rate and movement lists to a
 * ListenerDrawerThread, which posts redraw messages to viewHandler, and it routes Record events
 * through recordHandler to the view. initPresenter must run before any other call, since it
 * fetches the lists, creates the Record and the drawer thread, and starts a timer that passes the
 * thread's current values to Record.saveSQL every 499 ms. doRecord switches between creating a
 * recording file and saveFile. changeConnectState and changeMode push state into the thread and
 * the Record's calculator, and release stops the thread and the timer.
 */
package com.example.hibaby.function.listener

import android.annotation.SuppressLint
import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.text.Html
import com.example.hibaby.common.function.audio.Record
import com.example.hibaby.utils.CommonUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Timer
import java.util.TimerTask

/**
 * @param listenerView 听诊页面的接口实例
 */
class ListenerPresenter(
        private val listenerView: ListenerContract.IView,
        private val listenerMessage: ListenerContract.ITipMessage) : ListenerContract.IPresenter {
    // 存放心率数据的列表
    private lateinit  var list:ArrayList<Int>
    // 存放胎动数据的列表
    private lateinit  var move:ArrayList<Int>
    var isFMClickEnable = true
    // 定时器的启动间隔，单位：毫秒（ms）
    private val sleepTime = 500
    /**
     * Either 0 or 1, flipped by changeMode. doRecord checks its preconditions only when this is 0,
     * and the value is copied into the drawer thread and passed to the calculator's SetBeatType.
     */
    private var mode: Byte = 0
    private var isRecording = false
    private var record: Record? = null
    private lateinit var drawerThread: ListenerDrawerThread

    private var timer: Timer? = null
    private var countTime: CountDownTimer? = null

    // 连接状态：大于0 已接入麦克风，2 蓝牙，-11 耳机无麦克风
    var phoneMicIn = 0
    /**
     * Passed to saveSQL on each timer tick; a value of 1 is reset to 0 after one tick, so it is
     * recorded only once.
     */
    private var fmFlag = 0

    override fun initPresenter(context:Context) {
        // The view's own list instances are kept and handed to the drawer thread, so the view, the
        // thread and saveFile all share the same two lists.
        list = listenerView.getHrList()
        move = listenerView.getMoveList()
        this.listenerView.showHrText(Html.fromHtml(listenerMessage.listenerHrTipString("---")))
        record = Record(context)
        record?.setEventHandler(recordHandler)
        drawerThread = ListenerDrawerThread()
        drawerThread.viewHandler = viewHandler
        drawerThread.mode = mode
        drawerThread.sleepTime = sleepTime
        drawerThread.record = record
        drawerThread.hrList = list
        drawerThread.fmList = move
        drawerThread.start()

        //写定时器，每隔 sleepTime - 1 毫秒执行一次run
        timer = Timer()
        // Runs immediately, then every sleepTime - 1 = 499 ms on the Timer's background thread
        // rather than the main thread.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                record?.saveSQL(drawerThread.hrValue, fmFlag, drawerThread.curHrValue)
                if (fmFlag == 1) {
                    fmFlag = 0
                }
            }
        }, 0, (sleepTime - 1).toLong())

        showDateText()

        // Starting in state 2 marks a Bluetooth connection, which changeConnectState keeps until a
        // 2 or -2 arrives.
        if (CommonUtils.isBlueConnect()) {
            changeConnectState(2)
        }

    }

    /**
     * UI事件定时器，干预事件
     */
    private val viewHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            var isConnect = false
            // A message with what 0 redraws the view and counts a heart rate above 0 as connected;
            // what -1 shows the placeholder. Every message then refreshes the connection UI, and
            // isConnect stays false unless a what 0 message found a positive rate.
            when (msg.what) {
                0 -> {
                    listenerView.hrViewInvalidate()
                    //获取并判断心率
                    if (drawerThread.hrValue > 0) {
                        isConnect = true
                        listenerView.showHrText(Html.fromHtml(listenerMessage.listenerHrTipString(drawerThread.hrValue.toString())))
                    } else {
                        listenerView.showHrText(Html.fromHtml(listenerMessage.listenerHrTipString("---")))
                    }
                }
                -1 -> {
                    listenerView.showHrText(Html.fromHtml(listenerMessage.listenerHrTipString("---")))
                }
            }
            if (isMicIn()) {
                listenerView.showConnectedStateUI(isConnect)
            } else if (isEarPhoneNotMic()) {
                listenerView.showConnectedNotMicStateUI()
            } else {
                listenerView.showDisConnectedStateUI()
            }

        }
    }


    /**
     * 记录Handler，和开始保存有关.
     */
    private val recordHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 0)                  //运行timeRes
            {
                // arg1 and arg2 become two-digit fields joined by a colon, so arg1 6 and arg2 0
                // give "06:00". That value stops and saves the recording before the time is shown.
                val time = String.format("%02d", msg.arg1) + ":" + String.format("%02d", msg.arg2)
                if (time == "06:00") {
                    saveFile()
                }
                listenerView.showTimeText(time)
            } else if (msg.what == 12)          //通知用户保存成功
            {
                // Success and failure both reset the calculator and close the loading dialog that
                // a what 13 message opened.
                resetRecord()
                listenerView.showViewToast("保存成功")
                listenerView.dismissViewLoadingDialog()
            } else if (msg.what == 13)          //提示用户正在保存
            {
                listenerView.showViewLoadingDialog("HiBaby", "正在保存")
            } else if (msg.what == 1)           //提示用户保存失败
            {
                resetRecord()
                listenerView.showViewToast("保存失败")
                listenerView.dismissViewLoadingDialog()
            }
        }
    }


    override fun doRecord() {
        if (!isRecording) {
            // Both checks apply only in mode 0, where recording needs a connected microphone and a
            // heart rate that is not negative; in mode 1 recording starts without them.
            if (!isMicIn() && 0.toByte() == mode) {
                listenerView.showViewToast(listenerMessage.listenerErrorNoConnect())
                return
            }
            if (drawerThread.hrValue < 0 && 0.toByte() == mode) {//未获取到胎心,不允许开始录制
                listenerView.showViewToast(listenerMessage.listenerErrorFindingHr())
                return
            }
            listenerView.showRecordUI()
            // isRecording is set before the file is created and is rolled back, together with the
            // stop UI, if createRecordFile returns false.
            isRecording = true
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date = Date()
            val curdate = sdf.format(date)
            // The name is "_f_" plus the current timestamp, with dashes turned into "_", the space
            // into "_n_" and colons into "_p_".
            val fileName = "_f_" + curdate.replace("-", "_").replace(" ", "_n_").replace(":", "_p_")
            if (record?.createRecordFile(fileName) == false) {
                isRecording = false
                listenerView.showStopRecordUI()
                listenerView.showViewToast(listenerMessage.listenerErrorCreateFile())
                return
            }
        } else {
            saveFile()
        }
    }

    override fun resetRecord() {
        if (record != null && record?.calLib != null) {
            record?.calLib?.Reset()
        }
    }

    override fun changeConnectState(micIn: Int) {
        // A stored 2 is replaced only by 2 or -2. For example, with phoneMicIn at 2, a call with 1
        // is ignored, while -2 is stored and makes isMicIn false.
        if (phoneMicIn == 2 && micIn != -2 && micIn != 2) {//经典蓝牙连接不会被普通连接蓝牙覆盖
            return
        }

        // Each accepted change is pushed to the drawer thread and the Record, and the calculator
        // is reset afterwards.
        phoneMicIn = micIn
        drawerThread.phoneMicIn = isMicIn()
        if (null != record) {
            record!!.isBluetoothState = isBluetoothIn()
        }
        if (null != record?.calLib) {
            record?.calLib?.Reset()
        }
    }

    override fun changeMode() {
        // Only 0 and 1 are toggled; any other value stays as it is but is still pushed to the
        // thread and the calculator.
        if (mode.toInt() == 0) {
            mode = 1
            listenerView.showViewToast(listenerMessage.listenerModeAdult())
        } else if (mode.toInt() == 1) {
            mode = 0
            listenerView.showViewToast(listenerMessage.listenerModeChild())
        }
        drawerThread.mode = mode
        if (null != record?.calLib) {
            record?.calLib?.SetBeatType(mode.toInt())
        }
        if (null != record?.calLib) {
            record?.calLib?.Reset()
        }
    }

    override fun release(){
        drawerThread.isEnable = false
        // Clears the drawer thread's enable flag, stops the Record and the save timer, and drops
        // queued redraw messages.
        if (record != null) record!!.isRecording = false
        if (timer != null) timer!!.cancel()
        viewHandler.removeCallbacksAndMessages(null)
    }

    override fun saveFile() {
        isRecording = false
        // The shared lists are cleared in place rather than replaced, so the drawer thread and the
        // view keep the same instances and start the next recording from empty data.
        list.clear()
        move.clear()
        if (null != record) {
            record!!.stopRecord()
        }
        listenerView.showStopRecordUI()
    }

    override fun getRecordState(): Boolean {
        return isRecording
    }

    private fun isMicIn(): Boolean {
        return phoneMicIn > 0
    }

    private fun isEarPhoneNotMic(): Boolean {
        return phoneMicIn == -11
    }

    private fun isBluetoothIn(): Boolean {
        return phoneMicIn == 2
    }

    private fun showDateText() {
        // Placeholders are shown when the stored date is missing, shorter than 10 characters,
        // unparsable as yyyy-MM-dd, earlier than today with a nonzero gap, or 280 or more days
        // away.
        val errorString = listenerMessage.listenerDateResultString("-","-","--")

        val date: String? = CommonUtils.getUserDate()
        if (date != null) {
            if (!(date.length < 10)) {
                val nowDate = Date(System.currentTimeMillis())
                @SuppressLint("SimpleDateFormat") val dateFormat = SimpleDateFormat("yyyy-MM-dd")
                var userDate = Date()
                try {
                    userDate = dateFormat.parse(date)
                } catch (e: ParseException) {
                    e.printStackTrace()
                    listenerView.showDateText(errorString)
                    return
                }
                if (userDate.after(nowDate) || CommonUtils.getGapCount(nowDate, userDate) == 0) {
                    val all_day = CommonUtils.getGapCount(nowDate, userDate)
                    // With all_day as the gap count, pre_day is 280 minus it, split into weeks and
                    // days. A gap of 100 gives pre_day 180, shown as 25 weeks and 5 days, with 100
                    // as the third value.
                    if (all_day < 280) {
                        val pre_day = 40 * 7 - all_day
                        val pre_week = pre_day / 7
                        val pre_day_in_week = pre_day % 7
                        listenerView.showDateText(listenerMessage.listenerDateResultString(pre_week.toString(),pre_day_in_week.toString(),all_day.toString()))
                    } else {
                        listenerView.showDateText(errorString)
                    }
                } else {
                    listenerView.showDateText(errorString)
                }
            } else {
                listenerView.showDateText(errorString)
            }
        } else {
            listenerView.showDateText(errorString)
        }
    }
}

/*
 * Records microphone audio at 8000 Hz mono 16-bit and feeds each sample to the heart-rate library.
 * While a session is open, it also writes scaled samples to a PCM file and reports elapsed time.
 * setEventHandler starts the thread, createRecordFile opens a session, saveSQL stores readings
 * during it, and stopRecord closes the file, saves the average rate and duration, then starts a
 * PCM-to-WAV conversion whose result comes back through innerHandler. Every Record shares one
 * AudioRecord.
 */
package com.example.hibaby.common.function.audio

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.widget.Toast
import com.dodobeat.FBRLib.JNIFBRLib
import com.example.hibaby.R
import com.example.hibaby.common.sql.LocalDbFunctionHelper
import com.example.hibaby.function.review.UploadCenter.DownloadCallBack
import com.example.hibaby.function.review.UploadCenter.UploadCenter
import com.example.hibaby.utils.CommonUtils
import com.example.hibaby.utils.FileUtils
import java.io.BufferedOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Date

/**
 * 录音机类<p/>
 * 使用AudioRecorder进行录音<p/>
 * 录音内容保存为.pcm文件并封装成.wav文件
 */

class Record(val context: Context) {

    /**
     * createRecordFile sets this from the save name in milliseconds, and stopRecord turns it into
     * seconds.
     */
    var recordTime: Long = 0
    private lateinit var file: File
    private lateinit var saveName: String
    private var dos: DataOutputStream? = null
    /**
     * Read by the recording thread and changed from other threads. It is true only between a
     * successful createRecordFile and stopRecord.
     */
    @Volatile
    private var isSave = false
    /**
     * Running sum and count of positive heart-rate readings, which stopRecord averages and then
     * clears.
     */
    private var avHr = 0
    private var avCount = 0
    private var eventHandler: Handler? = null
    private val sql = LocalDbFunctionHelper()
    /**
     * The recording loop runs while this is true. Setting it false ends the loop and stops the
     * AudioRecord.
     */
    var isRecording = true

    var hrValue = 0
    var hrCurValue = 0
    var isBluetoothState = false
    val audioManager: AudioManager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    private val record: RecordThread
    var calLib: JNIFBRLib = JNIFBRLib()

    @SuppressLint("HandlerLeak")
    private val innerHandler = object : Handler() {
        // what 0 means the WAV file was written: event 12 goes out and, if the save name has share
        // info, that info is uploaded on a new thread. what 1 means the conversion failed and is
        // passed on as 1.
        override fun handleMessage(msg: Message) {
            if (msg.what == 0) {
                eventHandler?.sendEmptyMessage(12)
                Log.d("====recordFinish===", msg.toString())
                var shareInfo = sql.getShareInfo(saveName)
                if (shareInfo != null) {
                    Thread(Runnable {
                        var uploadCenter = UploadCenter(context = context, listener = object : DownloadCallBack {
                            override fun downloadSuccess() {

                            }

                            override fun downloadFailure(msg: String) {

                            }
                        })
                        uploadCenter.uploadInfo(shareInfo)
                    }).start()
                }
            } else if (msg.what == 1) {
                eventHandler?.sendEmptyMessage(1)
            }
        }
    }

    companion object {
        private const val frequency = 8000
        private const val channelConfiguration = AudioFormat.CHANNEL_IN_MONO
        private const val audioEncoding = AudioFormat.ENCODING_PCM_16BIT
        /**
         * Minimum buffer size in bytes for these settings. The AudioRecord and the thread both get
         * 100 more than this.
         */
        private var recBufSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncoding)

        /**
         * Created once when the companion loads, so every Record reads from the same AudioRecord.
         */
        private var mInstance: AudioRecord = AudioRecord(
                MediaRecorder.AudioSource.MIC,
                frequency,
                channelConfiguration,
                audioEncoding,
                recBufSize + 100)

        @Synchronized
        fun getInstance(): AudioRecord {
            return mInstance
        }
    }


    init {
        //初始化心率库
        calLib.Init(0)


        var instance = getInstance()
        //若录音机初始化失败
        if (instance.state == AudioRecord.STATE_UNINITIALIZED) {
            Toast.makeText(context, context.resources.getString(R.string.permission_fail_message), Toast.LENGTH_LONG).apply {
                setGravity(Gravity.CENTER, 0, 0)
                show()
            }
        }
        // 实例化录音线程
        record = RecordThread(instance, recBufSize + 100)
    }

    /**
     * Starts the recording thread, so call it only once, because a second Thread.start() throws
     * IllegalThreadStateException. Audio is read from this point on, but nothing is saved until
     * createRecordFile succeeds.
     */
    public fun setEventHandler(handle: Handler) {
        eventHandler = handle
        record.start()
    }

    /**
     * On IOException this returns false and leaves isSave false, so no samples are written.
     */
    public fun createRecordFile(name: String): Boolean {
        saveName = name
        recordTime = CommonUtils.getRecordTimestamp(saveName)
        file = File(FileUtils.getPCMDir() + name + ".pcm")
        try {
            file.createNewFile()
            val fos = FileOutputStream(file)
            val bos = BufferedOutputStream(fos)
            dos = DataOutputStream(bos)
            sql.createTable(saveName)
            isSave = true
            return true
        } catch (e: java.io.IOException) {
            e.printStackTrace()
            isSave = false
            return false
        }

    }

    public fun stopRecord() {
        try {
            // Taken under the lock the recording thread writes under, so no write reaches the
            // stream after it is closed below.
            synchronized(this) { isSave = false }
            //计算平均心率
            val avHr = if (avHr == 0 || avCount == 0) 0 else (this.avHr / avCount)
            this.avHr = 0
            this.avCount = 0

            val endTime = Date().time
            // Duration is taken from the millisecond start time before recordTime itself is cut to
            // seconds, so 90,500 ms elapsed gives 90.
            val duration = (endTime - recordTime) / 1000
            recordTime /= 1000
            //录音结束时将录音时间、平均心率等信息保留入数据库
            sql.addFullIndex(saveName, avHr, recordTime, duration)

            dos?.close()
            eventHandler?.sendEmptyMessage(13)
            val converters = AudioConverters()
            converters.setResultHandler(innerHandler)
            converters.startConverter(saveName)
            // A what 0 message with zero minutes and zero seconds resets the shown elapsed time.
            val msg = Message()
            msg.what = 0
            msg.arg1 = 0
            msg.arg2 = 0
            eventHandler?.sendMessage(msg)
        } catch (e: java.io.IOException) {
            eventHandler?.sendEmptyMessage(1)
        }
    }

    fun saveSQL(hr: Int, move: Int, curHR: Int) {
        // Ignored outside a session. A reading of zero or less is still stored but is not counted
        // in the average.
        if (isSave) {
            if (hr > 0) {
                this.avHr += hr
                avCount++
            }
            sql.addUserHrAndFm(saveName, hr, move, curHR)
        }
    }

    inner class RecordThread(private val audioRecord: AudioRecord, private val recBufSize: Int) : Thread() {

        private val viewEnable = true
        private var readLength = 0
        private var sleepTime = 0

        init {

            // recBufSize is in bytes, so half of it is the 16-bit sample count. The sleep is the
            // chunk's duration less 8 ms. 512 samples at 8000 Hz last 64 ms, giving 56 ms. A
            // 400-byte buffer gives 200 samples, then 8000 / 200 = 40, 1000 / 40 = 25, giving 17
            // ms.
            if (recBufSize / 2 >= 512) {
                readLength = 512
                sleepTime = (512 * 1000 / frequency) - 8
            } else if (recBufSize / 2 >= 145) {
                readLength = recBufSize / 2
                sleepTime = 1000 / (frequency / readLength) - 8
            } else {
                sleepTime = 10
            }
        }


        override fun run() {

            try {
                val buf = ShortArray(readLength)
                audioRecord.startRecording()
                // Bluetooth recording is started only when CommonUtils reports a Bluetooth
                // connection as the thread begins.
                if (CommonUtils.isBlueConnect()) {
                    CommonUtils.startBlueRecord(audioManager)
                }
                while (isRecording) {
                    var read = audioRecord.read(buf, 0, readLength)
                    if (read <= 0) {
                        // 重新开启录音
                        audioRecord.startRecording()
                        // A negative error code counts as nothing read, and the loop tries again.
                        read = 0
                    }

                    // Trimmed to the count actually read, so only fresh samples reach the library
                    // and the file.
                    val bufWithRealLength = ShortArray(read)
                    System.arraycopy(buf, 0, bufWithRealLength, 0, read)
                    if (viewEnable) {
                        // 实时获取的当前心跳值
                        for (i in 0 until bufWithRealLength.size) {
                            calLib.Running(bufWithRealLength[i])
                        }
                        hrValue = calLib.GetBeatRate()

                        if (hrValue > 0) {
                            hrCurValue = 1
                        } else if (hrValue <= 0) {
                            hrCurValue = -1
                            hrValue = -1
                        }

                        synchronized(this@Record) {
                            if (isSave) {
                                for (i in 0 until read) {
                                    // DataOutputStream writes big-endian. The scaled sample is held in
                                    // the 16-bit range, so 10000 (40000) is written as 32767.
                                    dos?.writeShort((bufWithRealLength[i] * 4).coerceIn(-32768, 32767))
                                }

                                // At 8000 samples a second and two bytes a sample, 16000 bytes
                                // make one second. So 1,000,000 bytes is 62 s, sent as arg1 1 and
                                // arg2 2.
                                val recordingLength = (file.length() / 16000).toInt()
                                val msg = Message()
                                msg.what = 0
                                msg.arg1 = recordingLength / 60
                                msg.arg2 = recordingLength % 60
                                eventHandler?.sendMessage(msg)
                            }
                        }
                    }
                    try {
                        Thread.sleep(sleepTime.toLong())
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }

                audioRecord.stop()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}

/*
 * Robolectric tests of the listen tab on the main page. A shadowed AudioRecord is fed a synthetic
 * heartbeat, so the tab finds a heart rate near 140. The tests drive headset and Bluetooth
 * broadcasts and check the status text for each state. They also record, save and check the PCM,
 * WAV, per-record table and index row, and check that a recording saves itself at six minutes.
 * Setup resets the database helper, signs in, grants permissions and installs the audio source
 * before the activity is built. Teardown lets queued frames drain and then destroys the activity.
 */
package com.example.hibaby.function.listener

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.media.AudioRecord
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import com.example.hibaby.AndroidInetAddresses
import com.example.hibaby.MainActivity
import com.example.hibaby.R
import com.example.hibaby.TestSupport
import com.example.hibaby.common.sql.LocalDbHelper
import com.example.hibaby.utils.CommonUtils
import com.example.hibaby.utils.FileUtils
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.sound.sampled.AudioSystem
import kotlin.math.PI
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AndroidInetAddresses::class])
class ListenerTest {
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun tapRecord() = activity.findViewById<ImageView>(R.id.listenerRecord).performClick()

    /**
     * Heartbeat-like 8 kHz audio for the shadowed AudioRecord: a loud 30 ms 200 Hz click, fading out, 140 times a minute.
     * Counted per reading thread, as record threads of screens that other tests left open share the one AudioRecord.
     */
    private object Heart : ShadowAudioRecord.AudioRecordSource {
        var beating = true
        @Volatile var failing = false
        // Each reading thread keeps its own sample counter, so every thread sees a continuous
        // waveform.
        private val count = ThreadLocal.withInitial { 0L }
        override fun readInShortArray(buf: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
            // While failing, reads return an error code and leave the buffer untouched.
            if (failing) return AudioRecord.ERROR_INVALID_OPERATION
            var n = count.get()
            for (i in offset until offset + size) {
                // t is the sample's place within one beat. The beat lasts 480000/140 = 3428
                // samples, which gives about 140.0 beats a minute at 8 kHz.
                val t = (n % (8000 * 60 / 140)).toDouble()
                // The first 240 samples of each beat (30 ms) carry a 200 Hz sine. Its amplitude is
                // 9000 at t=0 and falls linearly to 0 at t=240; the rest of the beat, and every
                // sample while not beating, is silence.
                buf[i] = if (t >= 240 || !beating) 0 else (9000 * (1 - t / 240) * sin(2 * PI * 200 * n / 8000)).toInt().toShort()
                n++
            }
            count.set(n)
            // Every read claims the whole requested size.
            return size
        }
    }

    /**
     * state 1 means a headset is plugged in, and microphone 1 means it has a microphone; (1, 0) is
     * a headset without one.
     */
    private fun plug(state: Int, mic: Int) = RuntimeEnvironment.getApplication()
        .sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state).putExtra("microphone", mic))

    private fun waitForText(id: Int, res: Int) = TestSupport.waitFor { text(id) == activity.getString(res) }
    /**
     * The regex matches 137 to 143 anywhere in the text, which is 140 give or take 3. The wait
     * allows up to 30 seconds.
     */
    private fun waitForHeartRate() = TestSupport.waitFor(30000) { text(R.id.listenerHRText).contains(Regex("1(3[7-9]|4[0-3])")) }

    @Before
    fun start() {
        LocalDbHelper.instance = null
        TestSupport.signIn("listener1", "13800000051")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Reset here because one test turns the beat off.
        Heart.beating = true
        // The source is installed before the activity is built, so the first recorder reads the
        // heartbeat.
        ShadowAudioRecord.setSource(Heart)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @After
    fun stop() {
        Thread.sleep(600)   // heart-rate frames queue on the main looper; none of them runs once the listen tab is gone
        controller.pause().stop().destroy()
        // Runs whatever destroy left queued on the main looper before the next test.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun headsetStatesAndHeartRate() {
        plug(1, 1)
        waitForText(R.id.listenerConnectText, R.string.listener_hr_finding)
        waitForHeartRate()
        // Once a heart rate shows, the connection text is cleared.
        assertEquals("", text(R.id.listenerConnectText))
        plug(1, 0)
        waitForText(R.id.listenerConnectText, R.string.listener_connect_not_mic_tip)
        plug(0, 0)
        waitForText(R.id.listenerConnectText, R.string.listener_connect_tip)
        val app = RuntimeEnvironment.getApplication()
        // A Bluetooth connection is treated like a headset with a microphone.
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_ACL_CONNECTED))
        waitForText(R.id.listenerConnectText, R.string.listener_hr_finding)
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED))
        waitForText(R.id.listenerConnectText, R.string.listener_connect_tip)
    }

    /** Read errors from the recorder, and a view made again for the same fragment (as on a back stack), leave listening working. */
    @Test
    fun listeningOutlivesReadErrorsAndANewView() {
        Heart.failing = true
        // For 300 ms every read fails, and listening must still pick up afterwards.
        Thread.sleep(300)
        Heart.failing = false
        plug(1, 1)
        waitForHeartRate()
        val fragments = activity.supportFragmentManager
        val listener = fragments.fragments.first { it is ListenerFragment }
        // Detaching and attaching the same fragment destroys and recreates its view while the
        // fragment itself survives.
        fragments.beginTransaction().detach(listener).commitNow()
        fragments.beginTransaction().attach(listener).commitNow()
        plug(0, 0)
        waitForText(R.id.listenerConnectText, R.string.listener_connect_tip)
        plug(1, 1)
        waitForHeartRate()
    }

    @Test
    fun recordingWithoutItsFileShowsTheErrorAndStaysStopped() {
        plug(1, 1)
        waitForHeartRate()
        val pcmDir = File(FileUtils.getPCMDir())
        pcmDir.deleteRecursively()
        pcmDir.createNewFile()   // a plain file where the PCM folder belongs
        try {
            tapRecord()
            assertEquals(activity.getString(R.string.listener_error_createFile), ShadowToast.getTextOfLatestToast())
            // After the failed start, resetState returns false, which is read here as the
            // recording never having started.
            assertFalse((activity.supportFragmentManager.fragments.first { it is ListenerFragment } as ListenerFragment).resetState())
        } finally {
            pcmDir.delete()
            // Restores the PCM folder so later tests can record.
            pcmDir.mkdirs()
        }
    }

    @Test
    fun recordThenSaveWritesPcmWavTableAndIndexRow() {
        plug(1, 1)
        waitForHeartRate()
        tapRecord()
        // The record thread reads a little faster than real time, while the index keeps wall-clock seconds.
        TestSupport.waitFor { text(R.id.listenerFileTime) == "00:03" }
        tapRecord()
        TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.listener_save_success) }
        assertEquals("00:00", text(R.id.listenerFileTime))

        val index = "B_index_${CommonUtils.getUserId()}"
        val db = LocalDbHelper.instance!!.readableDatabase
        // The index holds this one recording, so the first row names it.
        val name = db.rawQuery("select brdDBName from $index", null).use { it.moveToNext(); it.getString(0) }
        val pcm = File(FileUtils.getPCMDir() + name + ".pcm").readBytes()
        // 8000 samples a second at 2 bytes each is 16000 bytes a second, so this asks for at least
        // two seconds.
        assertTrue(pcm.size >= 2 * 16000)
        // ByteBuffer reads big-endian by default. The WAV below is read little-endian, and the two
        // must match, so the PCM file holds big-endian samples while the WAV holds little-endian
        // ones.
        val saved = ShortArray(pcm.size / 2).also { ByteBuffer.wrap(pcm).asShortBuffer().get(it) }
        assertEquals(Short.MAX_VALUE, saved.max())   // four times the loudest input is held at the top of the range
        val wav = File(FileUtils.getWavDir() + name + ".wav")
        AudioSystem.getAudioInputStream(wav).use {
            assertEquals(8000f, it.format.sampleRate)
            assertEquals(16, it.format.sampleSizeInBits)
            assertEquals(1, it.format.channels)
            val samples = ShortArray(pcm.size / 2).also { s -> ByteBuffer.wrap(it.readBytes()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s) }
            assertArrayEquals(saved, samples)
        }
        // The per-record table named after the recording holds at least three heart-rate values,
        // each within 3 of 140.
        db.rawQuery("select value from $name", null).use {
            assertTrue(it.count >= 3)
            while (it.moveToNext()) assertEquals(140.0, it.getInt(0).toDouble(), 3.0)
        }
        db.rawQuery("select AvHR, duration, recordTime from $index where brdDBName = ?", arrayOf(name)).use {
            assertTrue(it.moveToNext())
            assertEquals(140.0, it.getInt(0).toDouble(), 3.0)
            // The duration is at least two seconds, and recordTime is the name's timestamp in
            // seconds.
            assertTrue(it.getInt(1) >= 2)
            assertEquals(CommonUtils.getRecordTimestamp(name) / 1000, it.getLong(2))
        }
        // After saving, the row eventually gets a share id; the wait allows up to 30 seconds.
        TestSupport.waitFor(30000) {
            db.rawQuery("select shareId from $index where brdDBName = ?", arrayOf(name)).use { it.moveToNext() && !it.isNull(0) }
        }
    }

    @Test
    fun recordingNeedsHeadsetAndHeartRateAndSavesItselfAtSixMinutes() {
        // With no headset, tapping record is refused with the connect tip.
        tapRecord()
        assertEquals(activity.getString(R.string.listener_connect_tip), ShadowToast.getTextOfLatestToast())
        // With silence the tab keeps looking for a heart rate, and recording is refused until one
        // is found.
        Heart.beating = false
        plug(1, 1)
        waitForText(R.id.listenerConnectText, R.string.listener_hr_finding)
        tapRecord()
        assertEquals(activity.getString(R.string.listener_error_finding_hr), ShadowToast.getTextOfLatestToast())
        Heart.beating = true
        waitForHeartRate()
        tapRecord()
        TestSupport.waitFor { text(R.id.listenerFileTime) == "00:01" }
        // The PCM file reaches six minutes (16000 bytes a second): the recording saves itself.
        RandomAccessFile(File(FileUtils.getPCMDir()).listFiles()!!.maxBy { it.name }, "rw").use { it.setLength(360L * 16000) }
        TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.listener_save_success) }
        assertEquals("00:00", text(R.id.listenerFileTime))
    }
}

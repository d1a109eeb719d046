/*
 * Drives recording shares under Robolectric against the stub server and its OSS store. save()
 * writes a recording's rates table, index row, PCM and WAV. The first test opens that recording
 * from the review list's player dialog and shares it. It then checks what reached the server and
 * OSS and the intent handed to the target app, and shares again through each target. The other two
 * tests build a SharePresenter by hand through presenter(), whose view records loading messages,
 * toasts and dismissals in lists, and call its upload steps in chosen orders to see when sending
 * waits, goes out or reports a failure.
 */
package com.example.hibaby.function.share

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import com.alibaba.fastjson.JSON
import com.example.hibaby.AndroidInetAddresses
import com.example.hibaby.MainActivity
import com.example.hibaby.R
import com.example.hibaby.TestSupport
import com.example.hibaby.common.function.audio.Pcm2Wav
import com.example.hibaby.common.function.preview.ImagePreviewActivity
import com.example.hibaby.common.sql.LocalDbFunctionHelper
import com.example.hibaby.common.sql.LocalDbHelper
import com.example.hibaby.utils.CommonUtils
import com.example.hibaby.utils.FileUtils
import com.example.hibaby.utils.HiBabyConst
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AndroidInetAddresses::class])
class ShareTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * CommonUtils.getRecordTimestamp(name) derives the record time from this name; the index row
     * and the server's record_time are checked against it.
     */
    private val name = "_f_2026_02_03_n_09_p_10_p_00"

    /** A saved recording as Record's save path leaves it: rates table, index row, PCM and WAV. */
    private fun save() {
        val sql = LocalDbFunctionHelper()
        sql.createTable(name)
        // There are 300 samples, with rates cycling through 130 to 149 and a movement mark at
        // samples 0, 60, 120, 180 and 240, five marks in all; the last argument is 140 on every
        // row.
        for (i in 0 until 300) sql.addUserHrAndFm(name, 130 + i % 20, if (i % 60 == 0) 1 else 0, 140)
        // getRecordTimestamp gives milliseconds, so dividing by 1000 stores the time in seconds,
        // the same unit the server's record_time is compared in below.
        sql.addFullIndex(name, 140, CommonUtils.getRecordTimestamp(name) / 1000, 2)
        val pcm = FileUtils.getPCMDir() + name + ".pcm"
        // The PCM is 32000 bytes of a repeating 0 to 49 ramp, so it is neither empty nor silent,
        // and the WAV is converted from it.
        File(pcm).writeBytes(ByteArray(32000) { (it % 50).toByte() })
        Pcm2Wav().convertAudioFiles(pcm, FileUtils.getWavDir() + name + ".wav")
    }

    /** Taps a target in the player dialog's share popup and opens the ShareActivity it starts. */
    private fun open(popup: View, target: Int): ShareActivity {
        popup.findViewById<View>(target).performClick()
        // nextStartedActivity takes the intent off the shadow's queue, so each open() uses up one
        // started activity.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ShareActivity::class.java.name, intent.component!!.className)
        // Robolectric only records startActivity calls, so the ShareActivity is built by hand from
        // the recorded intent.
        return Robolectric.buildActivity(ShareActivity::class.java, intent).setup().get()
    }

    /**
     * This is a blocking GET that returns the whole body; use closes the response afterwards.
     */
    private fun get(url: String) = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body()!!.bytes() }

    @Test
    fun shareUploadsGetsAnIdSendsThePageAndSharesAgainWithoutUploads() {
        LocalDbHelper.instance = null
        // signIn returns the session token, which is needed below to list the server's records.
        val token = TestSupport.signIn("share1", "13500000001")
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        save()
        main.findViewById<View>(R.id.reViewButtonLayout).performClick()
        // This is a lambda, not a value, so the holder is looked up afresh on each poll while the
        // list fills asynchronously.
        val row = { main.findViewById<RecyclerView>(R.id.reviewListView)?.findViewHolderForAdapterPosition(0) }
        TestSupport.waitFor { row() != null }
        row()!!.itemView.findViewById<View>(R.id.listen).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.reviewShare).performClick()
        // open() taps targets in this popup's content view, and the loop below reuses the same
        // popup for every target.
        val popup = shadowOf(app).latestPopupWindow.contentView

        val share = open(popup, R.id.shareWechat)
        // The share_data extra carries the same rate list that the database returns for the
        // recording.
        assertEquals(LocalDbFunctionHelper().returnData(name)!!.value, share.intent.getIntegerArrayListExtra("share_data"))
        share.findViewById<View>(R.id.shareSend).performClick()   // at once: it waits for the uploads
        // Allows up to 60 s for the three uploads and the share call to end before the target app
        // is started.
        TestSupport.waitFor(60000) { shadowOf(app).peekNextStartedActivity() != null }
        val sent = shadowOf(app).nextStartedActivity
        assertEquals("com.tencent.mm", sent.`package`)
        // The server keeps the share, with the record's time in seconds, under the id that the shared URL names.
        val record = JSON.parseObject(TestSupport.api(HiBabyConst.serverRecordListUrl(), mapOf("token" to token)).getString("data"))
            .getJSONArray("list").getJSONObject(0)
        assertEquals((CommonUtils.getRecordTimestamp(name) / 1000).toString(), record.getString("record_time"))
        // The id kept locally for the recording equals the server's record id, and the page URL
        // below ends with that id.
        assertEquals(record.getIntValue("id"), LocalDbFunctionHelper().getShareInfo(name)!!.id)
        val url = HiBabyConst.shareUrl + record.getString("id")
        // Because the comment box was left untouched, the text is the fixed caption, a space and
        // the page URL.
        assertEquals("分享我家宝宝的胎语 $url", sent.getStringExtra(Intent.EXTRA_TEXT))
        val image = FileUtils.getImgDir() + name + ".jpeg"
        // The stream's path is the local JPEG, the same file that is compared with OSS just below.
        assertEquals(image, sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path)
        // OSS holds image, brd and mp3.
        for ((key, file) in listOf("imgs/hibaby$name.jpeg" to image, "brd/hibaby$name.txt" to FileUtils.getBRDDir() + name + ".txt",
                "mp3/hibaby$name.mp3" to FileUtils.getMp3Dir() + name + ".mp3"))
            // Each key is a folder, then "hibaby", then the recording name and extension; the
            // object on OSS must equal the local file byte for byte.
            assertArrayEquals(key, File(file).readBytes(), get(HiBabyConst.OSSEndpoint + "/hibaby/" + key))

        // The wave image, drawn from the record's data, shows; tapping it previews it.
        val wave = share.findViewById<ImageView>(R.id.shareWaveImage)
        // The picture arrives asynchronously, so the test polls until the ImageView holds a
        // drawable.
        TestSupport.waitFor { wave.drawable != null }
        wave.performClick()
        val preview = Robolectric.buildActivity(ImagePreviewActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The preview puts its ImageView as the first child of the previewImage frame.
        val shown = preview.findViewById<FrameLayout>(R.id.previewImage).getChildAt(0) as ImageView
        TestSupport.waitFor { shown.drawable != null }

        // Shared again through each target: no uploads, no new id, straight to that target's share screen.
        // Weibo's comment is left empty: the page URL goes alone.
        for ((target, pkg) in listOf(R.id.shareWechat to "com.tencent.mm", R.id.shareWechatmoments to "com.tencent.mm",
                R.id.shareSina to "com.sina.weibo", R.id.shareQQ to "com.tencent.mobileqq", R.id.shareQZone to "com.tencent.mobileqq")) {
            val again = open(popup, target)
            // Weibo gets an empty comment, and every other target gets the same fixed comment.
            val comment = if (target == R.id.shareSina) "" else "宝宝很棒"
            again.findViewById<EditText>(R.id.shareText).setText(comment)
            again.findViewById<View>(R.id.shareSend).performClick()
            // Nothing is waited for here, because the send starts the target at once; !! fails the
            // test if no activity was started.
            val out = shadowOf(app).nextStartedActivity!!   // at once
            assertEquals(pkg, out.`package`)
            // For example, Weibo gets only url, while the others get the comment, a space and then
            // url.
            assertEquals(if (comment.isEmpty()) url else "$comment $url", out.getStringExtra(Intent.EXTRA_TEXT))
            // Each share screen finishes itself after sending.
            assertTrue(again.isFinishing)
        }
    }

    /** The share goes out once the last of the three uploads ends, whichever it is; until then it waits. */
    @Test
    fun sendWaitsForWhicheverUploadEndsLast() {
        LocalDbHelper.instance = null
        TestSupport.signIn("share2", "13500000002")
        // No MainActivity is built here, so the database and file helpers are initialised by hand
        // before save().
        LocalDbFunctionHelper.init(app)
        FileUtils.init(app)
        save()
        val waits = CopyOnWriteArrayList<String>()
        val presenter = presenter(waits, CopyOnWriteArrayList())
        // The send is asked for before any upload has ended, so it has to wait.
        presenter.uploadInfoToServer("")
        presenter.uploadImage()
        // Two loading messages must be seen before the audio upload starts.
        TestSupport.waitFor { waits.size == 2 }
        presenter.uploadAudio()
        TestSupport.waitFor { waits.size == 3 }
        // The messages say "image uploading", then "data uploading" twice; the third comes after
        // the audio upload starts, with the BRD upload not yet begun.
        assertEquals(listOf("图片正在上传中", "数据正在上传中", "数据正在上传中"), waits)
        presenter.uploadBRD()
        // The share starts only once uploadBRD, the last upload begun, has ended; the presenter is
        // built with 3, and its share goes to the Weibo package.
        TestSupport.waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals("com.sina.weibo", shadowOf(app).nextStartedActivity.`package`)
    }

    @Test
    fun aFailedUploadEndsTheWaitAndAFailedEncodingIsNotUploadedLater() {
        LocalDbHelper.instance = null
        TestSupport.signIn("share3", "13500000003")
        File(FileUtils.getMainDir()).deleteRecursively()                 // no MP3 or picture from an earlier test
        LocalDbFunctionHelper.init(app)
        FileUtils.init(app)
        save()
        val wav = File(FileUtils.getWavDir() + name + ".wav")
        // The good WAV bytes are kept so the second presenter can encode them again.
        val good = wav.readBytes()
        wav.writeBytes(ByteArray(10))                                    // encoding fails
        val shown = CopyOnWriteArrayList<String>()
        System.setProperty("hibaby.server", "http://127.0.0.1:1")        // and the network is down
        // The presenter is built while the property names a closed port, and the property is
        // restored at once. The calls below still fail with the network error, so the address is
        // taken when the presenter and its OSS client are set up.
        val first = presenter(CopyOnWriteArrayList(), shown)
        System.setProperty("hibaby.server", TestSupport.server.root())
        first.uploadInfoToServer("")
        first.uploadImage()
        first.uploadAudio()
        // All three must appear: the loading dialog is dismissed, the network error toast shows,
        // and the MP3 encoding error toast shows.
        TestSupport.waitFor { shown.containsAll(listOf("dismiss", app.getString(R.string.app_error_network), app.getString(R.string.share_error_mp3))) }

        wav.writeBytes(good)                                             // later, all goes well
        // A new presenter gets the restored WAV and a reachable server, and its calls run in a
        // different order, with the send last.
        val second = presenter(CopyOnWriteArrayList(), CopyOnWriteArrayList())
        second.uploadImage()
        second.uploadBRD()
        second.uploadAudio()
        second.uploadInfoToServer("")
        // Allows up to 30 s for encoding, the three uploads and the share call.
        TestSupport.waitFor(30000) { shadowOf(app).peekNextStartedActivity() != null }
        val mp3 = get(HiBabyConst.OSSEndpoint + "/hibaby/mp3/hibaby$name.mp3")
        assertTrue(mp3.size > 100)                                       // encoded again, not the empty file
        // The MP3 on OSS must equal the one now on disk.
        assertArrayEquals(File(FileUtils.getMp3Dir() + name + ".mp3").readBytes(), mp3)
    }

    /** A presenter of the saved recording with its OSS client, whose view notes the loading messages in [waits], toasts and dismissals in [shown]. */
    private fun presenter(waits: MutableList<String>, shown: MutableList<String>): SharePresenter {
        // Every IView method is implemented, but only the loading, dismiss and toast ones record
        // anything.
        val view = object : ShareContract.IView {
            override fun showViewLoadingDialog(title: String, message: String) { waits.add(message) }
            override fun showViewLoadingDialog() {}
            override fun dismissViewLoadingDialog() { shown.add("dismiss") }
            // The template turns a null message into the text "null" rather than adding null to
            // the list.
            override fun showViewToast(message: String?) { shown.add("$message") }
            override fun getContext(): Context = app
            override fun showImageSelectAction() {}
            override fun showImagePreViewImage(path: String) {}
            override fun showShareImage(bitmap: Bitmap?) {}
            override fun finishView() {}
            override fun showShareImagePath(path: String?) {}
            override fun showUploadProgress(totalSize: Long, progress: Long) {}
        }
        val data = LocalDbFunctionHelper().returnData(name)!!
        return SharePresenter(view, ShareTipMessage(app)).apply {
            // The rates and movement lists come from the row that save() wrote; 3, the date string
            // and 140 are passed as they stand.
            initPresenter(app, name, data.value, data.move, 3, "2026-02-03 09:10:00", 140)
            initOSSClient(app)
        }
    }
}

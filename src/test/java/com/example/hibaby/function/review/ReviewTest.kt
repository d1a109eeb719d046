/*
 * Robolectric tests of the review screen run against the fake server, with a local database and
 * files reset for each test. The Review object holds the shared state: start stores the token and
 * the MainActivity that every later helper uses, so it must run first. Local recordings are
 * written the way saving writes them, while server records are posted straight to the server
 * routes with the encrypted token. The tests then reach the fragment and its rows through the
 * activity. They cover paging of server and local records, playback with seeking, swipe-to-delete,
 * downloading a server-only record, and how empty pages, bad tokens and partial downloads change
 * the list.
 */
package com.example.hibaby.function.review

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.example.hibaby.AndroidInetAddresses
import com.example.hibaby.MainActivity
import com.example.hibaby.R
import com.example.hibaby.TestSupport
import com.example.hibaby.common.function.audio.Pcm2Wav
import com.example.hibaby.common.function.audio.Player
import com.example.hibaby.common.sql.LocalDbFunctionHelper
import com.example.hibaby.common.sql.LocalDbHelper
import com.example.hibaby.function.review.UploadCenter.DownloadCallBack
import com.example.hibaby.function.review.UploadCenter.UploadCenter
import com.example.hibaby.utils.BeatRecordValue
import com.example.hibaby.utils.CommonUtils
import com.example.hibaby.utils.FileUtils
import com.example.hibaby.utils.HiBabyConst
import com.example.hibaby.utils.SharedPreferencesUtils
import com.example.hibaby.utils.XXTEA
import com.example.hibaby.view.HrDrawReviewView
import com.example.hibaby.view.HrLayoutReview
import com.example.hibaby.view.ReViewScrollView
import java.io.File
import java.time.Duration
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/** Shared setup of the review tests: a signed-in user, recordings made as the save path makes them, server records. */
internal object Review {
    /**
     * Set by start. post encrypts it into every request, so calling post before start throws on
     * the uninitialised lateinit property.
     */
    lateinit var token: String
    /**
     * The activity built by start: openReview clicks its review button, and UploadCenter is
     * constructed on it.
     */
    lateinit var main: MainActivity

    fun start(account: String, phone: String) {
        LocalDbHelper.instance = null                      // a fresh database and files for each test
        File(FileUtils.getMainDir()).deleteRecursively()
        token = TestSupport.signIn(account, phone)
        // Both permissions are granted before the activity is built, so they are in place from its
        // first start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // visible() attaches the window, so views are laid out and list rows and clicks behave as
        // on a device.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
    }

    /** A saved recording: the record's table of rates, its PCM (seconds of audio), the index row and the WAV, as Record.stopRecord leaves them. */
    fun record(name: String, rates: List<Int>, seconds: Int = 2) {
        val sql = LocalDbFunctionHelper()
        sql.createTable(name)
        // One row per rate is added, in the order given, and later assertions compare the trace
        // and stored values against that same list.
        rates.forEach { sql.addUserHrAndFm(name, it, 0, it) }
        val pcm = FileUtils.getPCMDir() + name + ".pcm"
        // The file is seconds × 16000 bytes, so 2 s gives 32000. The bytes cycle through 0 to 49
        // rather than being all zero.
        File(pcm).writeBytes(ByteArray(seconds * 16000) { (it % 50).toByte() })
        // The index row gets the integer mean of the rates (110, 108 and 112 give 110) and the
        // time parsed from the name, divided by 1000.
        sql.addFullIndex(name, rates.average().toInt(), CommonUtils.getRecordTimestamp(name) / 1000, seconds.toLong())
        Pcm2Wav().convertAudioFiles(pcm, FileUtils.getWavDir() + name + ".wav")
        playable(FileUtils.getWavDir() + name + ".wav", seconds)
    }

    /** The media player of the test host plays only files it is told about. */
    fun playable(path: String, seconds: Int) =
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(seconds * 1000, 0))

    /** POSTs to a server route as the presenters do: ?i = the encrypted token, a form body. */
    fun post(url: String, form: Map<String, Any>): JSONObject {
        // The token is wrapped in JSON, then XXTEA-encrypted with the app key and Base64-encoded
        // before it goes into the query.
        val i = XXTEA.encryptToBase64String(JSON.toJSONString(mapOf("token" to token)), HiBabyConst.XXTEA_KEY)
        // Every value is sent as its toString(), so numbers go out as decimal text.
        val body = FormBody.Builder().apply { form.forEach { (k, v) -> add(k, v.toString()) } }.build()
        val full = HttpUrl.parse(url)!!.newBuilder().addQueryParameter("i", i).build()
        // The call blocks the calling thread. use closes the response once the body is parsed, and
        // a missing body throws on !!.
        OkHttpClient().newCall(Request.Builder().url(full).post(body).build()).execute().use { return JSON.parseObject(it.body()!!.string()) }
    }

    /** A server record posted as UploadCenter posts a share. */
    fun serverRecord(recordTime: Long, avgRate: Int, audio: String = "", brd: String = "") = post(HiBabyConst.shareIdUrl,
        mapOf("recordTime" to recordTime, "avgRate" to avgRate, "duration" to 2, "audio" to audio, "brd" to brd, "img" to "", "text" to ""))

    fun serverList(): List<JSONObject> {
        val r = post(HiBabyConst.serverRecordListUrl(), mapOf("page" to 1))
        // Any non-zero err gives an empty list. Otherwise data is itself a JSON string, whose list
        // field is parsed a second time into records.
        return if (r.getIntValue("err") != 0) emptyList() else JSON.parseArray(JSON.parseObject(r.getString("data")).getString("list"), JSONObject::class.java)
    }

    fun openReview(): ReviewFragment {
        main.findViewById<View>(R.id.reViewButtonLayout).performClick()
        // The fragment only appears after the click is handled, so the wait checks both its type
        // and that it is resumed.
        TestSupport.waitFor { main.supportFragmentManager.fragments.any { it is ReviewFragment && it.isResumed } }
        return main.supportFragmentManager.fragments.filterIsInstance<ReviewFragment>().first()
    }

    fun list(f: ReviewFragment): RecyclerView = f.view!!.findViewById(R.id.reviewListView)

    /** Scrolls row [i] into view and returns it. */
    fun row(f: ReviewFragment, i: Int): View {
        // RecyclerView binds holders only near the visible area, so the row is scrolled to and the
        // test waits until its holder exists.
        list(f).scrollToPosition(i)
        TestSupport.waitFor { list(f).findViewHolderForAdapterPosition(i) != null }
        return list(f).findViewHolderForAdapterPosition(i)!!.itemView
    }

    fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
}

/**
 * The AndroidInetAddresses shadow is installed for every test in this class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AndroidInetAddresses::class])
class ReviewTest {
    /**
     * Both names follow the pattern that CommonUtils.getRecordTimestamp reads, and slowName is the
     * earlier of the two.
     */
    private val slowName = "_f_2026_01_02_n_10_p_00_p_00"
    private val normalName = "_f_2026_01_03_n_11_p_30_p_00"

    @Test
    fun listShowsLocalAndServerRecordsAndLoadsTheNextPage() {
        Review.start("review1", "13900000001")
        // This is the earliest server record in the test, at rate 170.
        val fastTime = CommonUtils.getRecordTimestamp("_f_2025_12_31_n_08_p_15_p_00") / 1000
        Review.serverRecord(fastTime, 170)
        // Ten more server records follow, 100 to 109 seconds after it, each at rate 150.
        repeat(10) { Review.serverRecord(fastTime + 100 + it, 150) }
        Review.record(slowName, listOf(110, 108, 112))
        Review.record(normalName, listOf(140, 142))
        val f = Review.openReview()
        // Twelve rows means the first server page of ten plus the two local records, which are
        // listed after the server rows.
        TestSupport.waitFor { f.adapter!!.itemCount == 12 }
        assertEquals("您有2条数据未上传", f.view!!.findViewById<TextView>(R.id.uploadTipTF).text.toString())

        Review.row(f, 11)   // the end of the list: the next page (the oldest server record) comes in before the local ones
        TestSupport.waitFor { f.adapter!!.itemCount == 13 }
        // After the extra page arrives, the rate-170 record takes row 10 and the local rows move
        // to 11 and 12.
        val fast = Review.row(f, 10)
        assertEquals("2025-12-31 08:15:00", Review.text(fast, R.id.title))
        assertTrue(Review.text(fast, R.id.HR_label).contains("170"))
    }

    @Test
    fun listenOpensThePlayerWhichPlaysAndSeeks() {
        Review.start("review2", "13900000002")
        // 300 rates cycling through 100 to 139 over 150 seconds, so each sample covers half a
        // second.
        Review.record(slowName, (1..300).map { 100 + it % 40 }, seconds = 150)
        val f = Review.openReview()
        TestSupport.waitFor { f.adapter!!.itemCount == 1 }
        Review.row(f, 0).findViewById<View>(R.id.listen).performClick()
        TestSupport.waitFor { ShadowDialog.getLatestDialog() is ReViewPlayerDialog && ShadowDialog.getLatestDialog().isShowing }
        val dialog = ShadowDialog.getLatestDialog()
        // The trace view is the first child of the dialog's background layout.
        val trace = dialog.findViewById<ViewGroup>(R.id.reviewDialogBgLayout).getChildAt(0) as HrDrawReviewView
        assertEquals((1..300).map { 100 + it % 40 }, trace.list)
        // The test expects the layout and the trace to share one horizontal scale, so the two move
        // together.
        assertEquals(trace.curScaleX, dialog.findViewById<HrLayoutReview>(R.id.reviewHrLayout).speedScale)
        // Read through reflection into the presenter's playWav field, once the dialog has opened
        // it.
        val player = player(f)

        val play = dialog.findViewById<View>(R.id.reviewPlay)
        play.performClick()
        assertTrue(player.isPlaying)
        assertEquals(View.INVISIBLE, play.visibility)
        trace.draw(Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)))   // as the screen would
        TestSupport.waitFor { trace.offsetX < 0 }     // the trace moves with the playing time

        val scroll = dialog.findViewById<ReViewScrollView>(R.id.reviewDialogScroll)
        // xDpiCell is the width of one sample, so 20 cells at half a second each come to 10000 ms.
        scroll.scrollTo(Math.round(trace.xDpiCell * 20), 0)       // 20 samples on: 10 s
        // Idling the main looper lets the scroll pause playback and move the position before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, player.isPlaying)
        assertEquals(View.VISIBLE, play.visibility)
        // The position may sit 500 ms either side of 10000, the span of one sample.
        assertEquals(10000f, player.currentPosition.toFloat(), 500f)

        // Playback is started again so that closing the dialog has something to stop.
        play.performClick()
        dialog.onBackPressed()                       // closed by the back key: playback stops
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing || player.isPlaying)
    }

    @Test
    fun swipeDeletesALocalAndAServerRecord() {
        Review.start("review3", "13900000003")
        // Even with the same time as normalName, the server record is its own row, which gives
        // three rows in all.
        Review.serverRecord(CommonUtils.getRecordTimestamp(normalName) / 1000, 130)
        Review.record(slowName, listOf(110))
        Review.record(normalName, listOf(140))
        val f = Review.openReview()
        TestSupport.waitFor { f.adapter!!.itemCount == 3 }
        val tip = f.view!!.findViewById<TextView>(R.id.uploadTipTF)
        assertEquals("您有2条数据未上传", tip.text.toString())

        swipe(f, 2).performClick()                   // the newer local record
        TestSupport.waitFor { f.adapter!!.itemCount == 2 }
        // getLocalInfo(1, 10) reads the first local page, and only slowName is left in it.
        assertEquals(listOf(slowName), LocalDbFunctionHelper().getLocalInfo(1, 10).map { it.brdFileName })
        // Deleting a local record removes both its table and its WAV.
        assertFalse(LocalDbFunctionHelper().tableIsExist(normalName) || File(FileUtils.getWavDir() + normalName + ".wav").exists())
        assertEquals(View.VISIBLE, f.view!!.findViewById<View>(R.id.uploadTipCell).visibility)   // the one left is old
        assertEquals("您有1条数据未上传", tip.text.toString())

        swipe(f, 0).performClick()                   // the server record
        TestSupport.waitFor { f.adapter!!.itemCount == 1 }
        // The server no longer has the record, so the deletion went beyond the list.
        assertEquals(0, Review.serverList().size)
        var built = false                            // the list is built again without it
        // onChanged fires on notifyDataSetChanged, so the flag marks a full rebuild rather than a
        // single removal.
        f.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() { override fun onChanged() { built = true } })
        f.reviewPresenter!!.loadMoreData()
        TestSupport.waitFor { built }
        // After the reload, only the remaining local record is listed.
        assertEquals(1, f.adapter!!.itemCount)
    }

    @Test
    fun aServerRecordWithNoLocalDataDownloadsAndPlays() {
        Review.start("review4", "13900000004")
        val rates = listOf(130, 131, 133, 135)
        Review.record(slowName, rates)
        // The callback's success and failure methods report the outcome of the upload here.
        var uploaded = false
        var failed = false
        val center = UploadCenter(Review.main, object : DownloadCallBack {
            override fun downloadSuccess() { uploaded = true }
            override fun downloadFailure(msg: String) { failed = true }
        })
        SharedPreferencesUtils.getSharedPreferencesUtils()!!.put("user_token", "stale")   // the post fails once
        center.uploadInfo(LocalDbFunctionHelper().getShareInfo(slowName)!!)
        // The longer 30 s limit covers the upload work.
        TestSupport.waitFor(30000) { failed }
        SharedPreferencesUtils.getSharedPreferencesUtils()!!.put("user_token", Review.token)
        center.uploadInfo(LocalDbFunctionHelper().getShareInfo(slowName)!!)   // and goes out when tried again
        TestSupport.waitFor(30000) { uploaded }
        // The MP3 written during the upload is kept, to compare with what the download brings
        // back.
        val mp3 = File(FileUtils.getMp3Dir() + slowName + ".mp3").readBytes()
        CommonUtils.deleteRecordData(slowName, LocalDbFunctionHelper())   // a new phone: none of it is here
        File(FileUtils.getMp3Dir() + slowName + ".mp3").delete()

        val f = Review.openReview()
        TestSupport.waitFor { f.adapter!!.itemCount == 1 }
        // The download is expected under "hibaby" plus the MD5 of the user id and the record's
        // time string, so the test builds the same name to find its files.
        val name = "hibaby" + CommonUtils.toMd5(CommonUtils.getUserId() + CommonUtils.getRecordTimeStr(f.dataModel[0].record_time))
        // The MP3 is registered with the shadow player before the click, so the player can open
        // the file once it arrives.
        Review.playable(FileUtils.getMp3Dir() + name + ".mp3", 2)
        Review.row(f, 0).findViewById<View>(R.id.listen).performClick()
        TestSupport.waitFor { ShadowDialog.getLatestDialog() is ReViewPlayerDialog }
        assertArrayEquals(mp3, File(FileUtils.getMp3Dir() + name + ".mp3").readBytes())
        // The beat data comes down too: the new table holds the same rates that were uploaded.
        assertEquals(rates, LocalDbFunctionHelper().returnData(name)!!.value)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(rates, (dialog.findViewById<ViewGroup>(R.id.reviewDialogBgLayout).getChildAt(0) as HrDrawReviewView).list)
        dialog.findViewById<View>(R.id.reviewPlay).performClick()
        assertTrue(player(f).isPlaying)
    }

    @Test
    fun pagesAppendOnLoadMoreAndReplaceOnRefreshAnEmptyLaterPageKeepsThemABadTokenClearsTheServerOnes() {
        Review.start("review5", "13900000005")
        // Eleven server records one second apart and eleven local ones whose names differ only in
        // the day field, so each source spills onto a second page.
        repeat(11) { Review.serverRecord(1767000000L + it, 140) }
        repeat(11) { Review.record("_f_2026_01_%02d_n_10_p_00_p_00".format(it + 1), listOf(110)) }
        val f = Review.openReview()
        // Twenty rows: ten local and ten server, the first page of each.
        TestSupport.waitFor { f.adapter!!.itemCount == 20 }
        var lists = 0
        f.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() { override fun onChanged() { lists++ } })
        // load notes the onChanged count before the action and waits for it to rise, so each call
        // waits for its own rebuild before returning the row count.
        fun load(action: () -> Unit): Int { val n = lists; action(); TestSupport.waitFor { lists > n }; return f.adapter!!.itemCount }
        assertEquals(22, load { f.reviewPresenter!!.loadMoreData() })   // the second local and server pages follow the first
        assertEquals(22, load { f.reviewPresenter!!.loadMoreData() })   // page 3: err 10002, nothing is lost
        // Refresh replaces the list with the first page of each source again, giving 20.
        assertEquals(20, load { f.reviewPresenter!!.refreshData() })
        SharedPreferencesUtils.getSharedPreferencesUtils()!!.put("user_token", "stale")
        assertEquals(10, load { f.reviewPresenter!!.refreshData() })    // err 10001: only the local ones stay
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aDownloadSucceedsOnlyWhenItsOwnBeatFileAndAudioBothArrive() {
        Review.start("review6", "13900000006")
        val f = Review.openReview()
        // Objects are put through the presenter's own OSS client, so the later downloads find them
        // under these keys.
        val oss = (f.reviewPresenter as ReViewPresenter).getOSSClient(Review.main)
        // a.txt holds a JSON list with one BeatRecordValue whose rtHR is 120, and b.mp3 is 100
        // zero bytes.
        oss.putObject(PutObjectRequest(HiBabyConst.bucketName, "hibaby/brd/a.txt", JSON.toJSONString(listOf(BeatRecordValue().apply { rtHR = 120 })).toByteArray()))
        oss.putObject(PutObjectRequest(HiBabyConst.bucketName, "hibaby/mp3/b.mp3", ByteArray(100)))
        // Each record pairs one key that exists with one that does not.
        Review.serverRecord(1767000000L, 120, audio = "hibaby/mp3/none.mp3", brd = "hibaby/brd/a.txt")
        Review.serverRecord(1767000100L, 120, audio = "hibaby/mp3/b.mp3", brd = "hibaby/brd/none.txt")
        f.reviewPresenter!!.refreshData()
        // After the refresh, row 1 is the first record posted and row 0 the second.
        TestSupport.waitFor { f.adapter!!.itemCount == 2 }

        Review.row(f, 1).findViewById<View>(R.id.listen).performClick()     // its beat file comes, its audio does not
        // The wait needs both the network toast and the beat table, which shows the beat data is
        // stored even though the audio download fails.
        TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == "网络异常" && LocalDbFunctionHelper().tableIsExist(f.dataModel[1].brdFileName) }
        assertFalse(File(FileUtils.getMp3Dir() + f.dataModel[1].brdFileName + ".mp3").exists())   // no empty audio left to count as downloaded
        ShadowToast.reset()
        Review.row(f, 0).findViewById<View>(R.id.listen).performClick()     // its audio comes, its beat file does not
        // Here the 100-byte audio arrives in full, yet the toast still shows because the beat file
        // is missing.
        TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == "网络异常" && File(FileUtils.getMp3Dir() + f.dataModel[0].brdFileName + ".mp3").length() == 100L }
        // With the main looper idle, no player dialog has been shown for either record.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(ShadowDialog.getShownDialogs().any { it is ReViewPlayerDialog })
    }

    private fun player(f: ReviewFragment) =
        (ReViewPresenter::class.java.getDeclaredField("playWav").apply { isAccessible = true }.get(f.reviewPresenter) as Player).player!!

    /** Drags row [i] most of the way to the end and lets it go, drawing the list as the screen does; returns its delete overlay. */
    private fun swipe(f: ReviewFragment, i: Int): View {
        val rv = Review.list(f)
        // y is the row's vertical centre in list coordinates, and every event of the gesture uses
        // it.
        val y = Review.row(f, i).let { it.top + it.height / 2f }
        // Each frame advances the main looper by 16 ms and draws the list into this bitmap canvas,
        // as a screen refresh would.
        val screen = Canvas(Bitmap.createBitmap(rv.width, rv.height, Bitmap.Config.ARGB_8888))
        val down = SystemClock.uptimeMillis()
        // All events share one down time, so they form a single gesture.
        fun ev(action: Int, x: Float) = rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))
        fun frame() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); rv.draw(screen) }
        ev(MotionEvent.ACTION_DOWN, 10f)
        // Ten moves of 8% of the width each take the finger to 80% across. On a 1000 px list, for
        // example, it goes from 10 to 810.
        for (k in 1..10) { frame(); ev(MotionEvent.ACTION_MOVE, 10f + k * rv.width * 0.08f) }
        frame()
        assertTrue(Review.row(f, i).translationX > rv.width / 2)   // the row follows the finger
        // The finger is released at the same 80% point.
        ev(MotionEvent.ACTION_UP, 10f + rv.width * 0.8f)
        // Sixty frames of 16 ms, about one second, give the row time to finish animating.
        repeat(60) { frame() }
        val row = Review.row(f, i)
        assertEquals(0f, row.translationX)                           // back in view, with its overlay
        return row.findViewById<View>(R.id.deleteOverlay).also { assertEquals(View.VISIBLE, it.visibility) }
    }
}

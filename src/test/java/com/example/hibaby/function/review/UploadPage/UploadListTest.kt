/*
 * Robolectric tests of the upload list share the Review setup and run with native graphics, so
 * bitmaps are really drawn and JPEG-encoded. The first test opens the list from the review
 * screen's tip and uploads the one local record. It then compares the server's record and each
 * stored object, byte for byte, with the local picture, beat file and MP3. It also checks that the
 * picture matches one redrawn from the record's data. The second test loads page two by dragging
 * at the end of the list, uploads the first row, and expects the list to reload to ten rows
 * without it.
 */
package com.example.hibaby.function.review.UploadPage

import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.example.hibaby.AndroidInetAddresses
import com.example.hibaby.R
import com.example.hibaby.TestSupport
import com.example.hibaby.common.sql.LocalDbFunctionHelper
import com.example.hibaby.common.sql.ShareDataVo
import com.example.hibaby.function.review.Review
import com.example.hibaby.function.review.UploadCenter.UploadCenter
import com.example.hibaby.utils.BitmapUtil
import com.example.hibaby.utils.CommonUtils
import com.example.hibaby.utils.FileUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AndroidInetAddresses::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UploadListTest {
    /**
     * A stored object is fetched with a plain GET on the server root plus its key, outside the OSS
     * client, so the check sees what was actually stored.
     */
    private fun ossObject(key: String): ByteArray =
        OkHttpClient().newCall(Request.Builder().url(TestSupport.server.root() + "/" + key).build()).execute().use { it.body()!!.bytes() }

    @Test
    fun uploadListUploadsALocalRecordAndClosesWhenNothingIsLeft() {
        val name = "_f_2026_01_02_n_10_p_00_p_00"
        Review.start("upload1", "13900000011")
        Review.record(name, listOf(110, 108, 112))
        val f = Review.openReview()
        // The tip cell becomes visible once the review list has found the unsent record.
        TestSupport.waitFor { f.view!!.findViewById<View>(R.id.uploadTipCell).visibility == View.VISIBLE }
        f.view!!.findViewById<View>(R.id.uploadTipCell).performClick()
        // The click starts UploadListActivity, and its intent is taken from the shadow and used to
        // build the activity.
        val intent = shadowOf(Review.main).nextStartedActivity
        val upload = Robolectric.buildActivity(UploadListActivity::class.java, intent).setup().visible().get()
        val list = upload.findViewById<RecyclerView>(R.id.content)
        TestSupport.waitFor { list.findViewHolderForAdapterPosition(0) != null }
        // image_next on the first row starts that record's upload.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.image_next).performClick()
        // Thirty seconds covers the upload, and isFinishing turns true when the list closes itself
        // with nothing left.
        TestSupport.waitFor(30000) { upload.isFinishing }

        val record = Review.serverList().single()
        // The server keeps the mean rate (110, 108 and 112 give 110) and the time in seconds, sent
        // back as a string.
        assertEquals(110, record.getIntValue("avg_rate"))
        assertEquals((CommonUtils.getRecordTimestamp(name) / 1000).toString(), record.getString("record_time"))
        val image = File(FileUtils.getImgDir() + name + ".jpeg").readBytes()
        // share_brimg, share_brdata and share_audio hold the storage keys of the uploaded picture,
        // beat text and MP3.
        assertArrayEquals(image, ossObject(record.getString("share_brimg")))
        // the wave picture names the record's time as a date
        val data = LocalDbFunctionHelper().returnData(name)!!
        // Redrawing with the same rates, moves, mean 110 and time text is expected to give the
        // same JPEG at quality 100.
        val drawn = BitmapUtil().createShareWaveBitmap(upload, data.value, data.move, 110, "2026-01-02 10:00:00")
        assertArrayEquals(image, ByteArrayOutputStream().also { drawn.compress(Bitmap.CompressFormat.JPEG, 100, it) }.toByteArray())
        assertArrayEquals(File(FileUtils.getBRDDir() + name + ".txt").readBytes(), ossObject(record.getString("share_brdata")))
        val mp3 = ossObject(record.getString("share_audio"))
        assertArrayEquals(File(FileUtils.getMp3Dir() + name + ".mp3").readBytes(), mp3)
        // A first byte of 0xFF followed by the top three bits set in the second byte is the sync
        // pattern that opens an MPEG audio frame.
        assertTrue(mp3.size > 100 && mp3[0] == 0xFF.toByte() && mp3[1].toInt() and 0xE0 == 0xE0)   // an MPEG audio frame
        // The local record now carries the id the server gave it.
        assertEquals(record.getIntValue("id"), LocalDbFunctionHelper().getShareInfo(name)!!.id)
        // the upload threads end with their work
        TestSupport.waitFor { Thread.getAllStackTraces().values.none { t -> t.any { it.className.startsWith(UploadCenter::class.java.name) } } }

        val cell = UploadListCell(LayoutInflater.from(upload).inflate(R.layout.cell_uploadlist, null))
        cell.setInfo(ShareDataVo().apply { record_time = "" })   // an empty time shows as it is
        assertEquals("", cell.itemView.findViewById<TextView>(R.id.title).text.toString())
    }

    @Test
    fun anUploadAfterLoadingMoreShowsTheFirstPageWithoutIt() {
        Review.start("upload2", "13900000012")
        // Eleven names that differ only in the day field, so ten fill page one and the eleventh
        // needs page two.
        val names = (1..11).map { "_f_2026_01_%02d_n_10_p_00_p_00".format(it) }
        names.forEach { Review.record(it, listOf(110)) }
        // Built with a default intent, without going through the review screen.
        val upload = Robolectric.buildActivity(UploadListActivity::class.java).setup().visible().get()
        val list = upload.findViewById<RecyclerView>(R.id.content)
        list.scrollToPosition(9)
        // The wait ends when the list cannot scroll further down, so the drag below happens at the
        // end of the list.
        TestSupport.waitFor { !list.canScrollVertically(1) }
        val refresh = upload.findViewById<View>(R.id.refresh)
        // A down at y 400 and an up at y 100 on the refresh view make a 300 px upward drag, and
        // both events use time 0.
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 400f, 0))
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 100f, 0))   // dragged up at the end: page 2
        // Page two adds the eleventh record.
        TestSupport.waitFor { list.adapter!!.itemCount == 11 }
        list.scrollToPosition(0)
        TestSupport.waitFor { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.image_next).performClick()
        // After the upload the list shows page one again, ten rows, rather than keeping the eleven
        // that were loaded.
        TestSupport.waitFor(30000) { list.adapter!!.itemCount == 10 }
        // The uploaded first record is gone, and the other ten follow in their original order.
        assertEquals(names.drop(1), upload.list.map { it.brdFileName })
    }
}

/*
 * Checks the review list cell on an inflated layout_review_list_item. setInfo labels the average
 * rate by fixed bounds and shows the record time in the title. The loop tests both sides of each
 * bound (119 and 120, 160 and 161), which shows that 120 and 160 both count as normal.
 */
package com.example.hibaby.function.review.ReviewPage

import android.view.LayoutInflater
import android.widget.TextView
import com.example.hibaby.R
import com.example.hibaby.common.sql.ShareDataVo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReviewPageCellTest {
    @Test
    fun ratesBelow120AreSlowAbove160FastOthersNormal() {
        val cell = ReviewPageCell(LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.layout_review_list_item, null))
        val status = cell.itemView.findViewById<TextView>(R.id.status)
        // The rate is passed as the assertion message, so a failure names the rate that gave the
        // wrong label.
        for ((rate, label) in listOf(119 to "缓慢", 120 to "正常", 160 to "正常", 161 to "过快")) {
            cell.setInfo(ShareDataVo().apply { avg_rate = rate; record_time = "2026-01-02 10:00:00" })
            assertEquals("$rate", label, status.text.toString())
        }
        assertEquals("2026-01-02 10:00:00", cell.itemView.findViewById<TextView>(R.id.title).text.toString())   // a time that is not a number shows as it is
        cell.setInfo(ShareDataVo().apply { record_time = "" })
        assertEquals("", cell.itemView.findViewById<TextView>(R.id.title).text.toString())   // so does an empty one
    }
}

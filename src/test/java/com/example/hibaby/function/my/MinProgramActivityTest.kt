/*
 * Opens the card screen once for each of the four card types. It checks that the QR view's
 * background was created from that type's image and that only the service card shows the call
 * icon.
 */
package com.example.hibaby.function.my

import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.example.hibaby.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MinProgramActivityTest {

    /** Each card shows its own QR code; only the customer-service card shows the call icon. */
    @Test
    fun eachCardShowsItsQr() {
        for ((type, qr) in listOf("yunma" to R.mipmap.user_foodqr, "taidong" to R.mipmap.user_taidongqr,
                "muying" to R.mipmap.user_muyingqr, "service" to R.mipmap.customer_serviceqr)) {
            // The title extra is set to the type, so each card is told apart only by its type.
            val intent = Intent(RuntimeEnvironment.getApplication(), MinProgramActivity::class.java).putExtra("title", type).putExtra("type", type)
            val card = Robolectric.buildActivity(MinProgramActivity::class.java, intent).setup().get()
            assertEquals(type, qr, shadowOf(card.findViewById<ImageView>(R.id.qr).background).createdFromResId)
            // The type is the message, so a failure names the card.
            assertEquals(type, type == "service", card.findViewById<View>(R.id.contact).visibility == View.VISIBLE)
        }
    }
}

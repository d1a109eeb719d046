package com.dodobeat.FBRLib

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.math.PI
import kotlin.math.sin

class JNIFBRLibTest {
    /** Heartbeat-like 8 kHz audio: a 30 ms 200 Hz click, fading out, [bpm] times a minute. */
    private fun heartbeat(n: Long, bpm: Int): Short {
        val t = (n % (8000 * 60 / bpm)).toDouble()
        return if (t >= 240) 0 else (8000 * (1 - t / 240) * sin(2 * PI * 200 * n / 8000)).toInt().toShort()
    }

    /** Record feeds 8000 samples a second; the library counts 1000 a second, for its rates and its demo limit. */
    @Test
    fun eightKilohertzInputGivesTheTrueRateAndTheDemoLimitCountsTenMinutes() {
        for (bpm in listOf(140, 75)) {
            val lib = JNIFBRLib().apply { Init(0) }
            for (n in 0 until 8000L * 12) lib.Running(heartbeat(n, bpm))
            assertEquals(bpm.toDouble(), lib.GetBeatRate().toDouble(), 3.0)
        }
        // One analysis a second after the first 3 s, until 600 s of audio (600000 library samples).
        val lib = JNIFBRLib().apply { Init(0) }
        val analyses = IntArray(2)
        for (n in 0 until 8000L * 610) if (lib.Running(heartbeat(n, 140))) analyses[if (n < 8000L * 600) 0 else 1]++
        assertEquals(598, analyses[0])
        assertEquals(0, analyses[1])
    }

    /** In fetal mode a rate that drifts out of 60..240, up or down, is not followed. */
    @Test
    fun fetalModeFollowsNoRateOutsideItsWindow() {
        for ((from, to) in listOf(200 to 300, 90 to 40)) {
            val lib = JNIFBRLib().apply { Init(0) }
            for (n in 0 until 8000L * 100) {
                lib.Running(heartbeat(n, (from + (to - from) * n / (8000 * 100)).toInt()))
                val rate = lib.GetBeatRate()
                assertTrue("$rate", rate == 0 || rate in 60..240)
            }
        }
    }

    /** 180 a minute, above the normal 120..160, after 4 s of 140: the lasting rate is found, not a lock on the short one. */
    @Test
    fun fetalModeFindsALastingRateAboveNormalAfterAShortNormalOne() {
        val lib = JNIFBRLib().apply { Init(0) }
        for (n in 0 until 8000L * 15) lib.Running(heartbeat(n, if (n < 8000L * 4) 140 else 180))
        assertEquals(180.0, lib.GetBeatRate().toDouble(), 3.0)
    }
}

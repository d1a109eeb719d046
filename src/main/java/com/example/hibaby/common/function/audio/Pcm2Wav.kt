package com.example.hibaby.common.function.audio

import java.io.File
import java.io.IOException

/**
 * Wraps the PCM that Record writes (8000 Hz, mono, 16-bit samples written big-endian by
 * DataOutputStream) into a WAV file: a 44-byte RIFF header, then the samples little-endian.
 */
class Pcm2Wav {

    @Throws(IOException::class)
    fun convertAudioFiles(pcmPath: String, wavPath: String) {
        val pcm = File(pcmPath).readBytes()
        val dataLength = pcm.size / 2 * 2
        val wav = ByteArray(HEADER_SIZE + dataLength)
        fun putText(at: Int, text: String) = text.toByteArray(Charsets.US_ASCII).copyInto(wav, at)
        fun putInt(at: Int, value: Int, bytes: Int) {
            for (i in 0 until bytes) wav[at + i] = (value shr (8 * i)).toByte()
        }
        putText(0, "RIFF")
        putInt(4, HEADER_SIZE - 8 + dataLength, 4)
        putText(8, "WAVE")
        putText(12, "fmt ")
        putInt(16, 16, 4)
        putInt(20, 1, 2)                                  // PCM
        putInt(22, CHANNELS, 2)
        putInt(24, SAMPLE_RATE, 4)
        putInt(28, SAMPLE_RATE * CHANNELS * BITS / 8, 4)  // byte rate
        putInt(32, CHANNELS * BITS / 8, 2)                // block align
        putInt(34, BITS, 2)
        putText(36, "data")
        putInt(40, dataLength, 4)
        for (i in 0 until dataLength step 2) {
            wav[HEADER_SIZE + i] = pcm[i + 1]
            wav[HEADER_SIZE + i + 1] = pcm[i]
        }
        File(wavPath).writeBytes(wav)
    }

    companion object {
        private const val HEADER_SIZE = 44
        private const val SAMPLE_RATE = 8000
        private const val CHANNELS = 1
        private const val BITS = 16
    }
}

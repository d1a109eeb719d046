package com.example.hibaby.utils

import de.sciss.jump3r.lowlevel.LameEncoder

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.sound.sampled.AudioFormat

/**
 * Encodes a WAV file as Pcm2Wav writes it (a 44-byte header, then 16-bit samples) to MP3 with the
 * jump3r LAME encoder.
 */
object MP3Converter {

    /** kbit/s; plenty for the 8 kHz mono recordings. */
    private const val BIT_RATE = 32
    private const val HEADER_SIZE = 44

    /**
     * @param wavPath WAV file to read
     * @param mp3Path MP3 file to write, replaced if it exists
     * @throws IOException when the file cannot be read or written
     */
    @Throws(IOException::class)
    fun encodePcmToMp3(wavPath: String, mp3Path: String) {
        val wav = File(wavPath).readBytes()
        if (wav.size < HEADER_SIZE) throw IOException("not a WAV file: $wavPath")
        val header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN)
        val channels = header.getShort(22).toInt()
        val sampleRate = header.getInt(24)

        val mode = if (channels == 1) LameEncoder.CHANNEL_MODE_MONO else LameEncoder.CHANNEL_MODE_JOINT_STEREO
        val encoder = LameEncoder(AudioFormat(sampleRate.toFloat(), 16, channels, true, false),
                BIT_RATE, mode, LameEncoder.QUALITY_MIDDLE, false)
        try {
            FileOutputStream(mp3Path).use { out ->
                val frameBytes = 2 * channels
                val block = encoder.pcmBufferSize / frameBytes * frameBytes
                val mp3 = ByteArray(encoder.getMP3BufferSize())
                // A torn last frame at the end of a short file is dropped.
                val end = wav.size - (wav.size - HEADER_SIZE) % frameBytes
                var at = HEADER_SIZE
                while (at < end) {
                    val count = minOf(block, end - at)
                    out.write(mp3, 0, encoder.encodeBuffer(wav, at, count, mp3))
                    at += count
                }
                out.write(mp3, 0, encoder.encodeFinish(mp3))
            }
        } finally {
            encoder.close()
        }
    }
}

package com.example.hibaby.utils

import de.sciss.jump3r.lowlevel.LameEncoder

import java.io.BufferedInputStream
import java.io.DataInputStream
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import javax.sound.sampled.AudioFormat

/**
 * Encodes a 16-bit PCM WAV file, as Pcm2Wav writes it, to MP3 with the jump3r LAME encoder.
 */
object MP3Converter {

    /** kbit/s; plenty for the 8 kHz mono recordings. */
    private const val BIT_RATE = 32

    /**
     * @param wavPath WAV file to read
     * @param mp3Path MP3 file to write, replaced if it exists
     * @throws IOException when the file is not a 16-bit PCM WAV or cannot be read or written
     */
    @Throws(IOException::class)
    fun encodePcmToMp3(wavPath: String, mp3Path: String) {
        DataInputStream(BufferedInputStream(FileInputStream(wavPath))).use { input ->
            if (readTag(input) != "RIFF") throw IOException("not a WAV file: $wavPath")
            readIntLE(input)
            if (readTag(input) != "WAVE") throw IOException("not a WAV file: $wavPath")
            var channels = 0
            var sampleRate = 0
            var bits = 0
            // Chunks are a four-letter tag and a little-endian size, padded to even length; "fmt "
            // describes the samples and "data" holds them.
            var dataSize: Long
            while (true) {
                val tag = readTag(input)
                val size = readIntLE(input).toLong() and 0xffffffffL
                if (tag == "data") {
                    dataSize = size
                    break
                }
                if (tag == "fmt ") {
                    readShortLE(input)
                    channels = readShortLE(input)
                    sampleRate = readIntLE(input)
                    input.skipBytes(6)
                    bits = readShortLE(input)
                    skip(input, size - 16 + size % 2)
                } else {
                    skip(input, size + size % 2)
                }
            }
            if (bits != 16 || channels < 1 || sampleRate <= 0) {
                throw IOException("not a 16-bit PCM WAV file: $wavPath")
            }

            val mode = if (channels == 1) LameEncoder.CHANNEL_MODE_MONO else LameEncoder.CHANNEL_MODE_JOINT_STEREO
            val encoder = LameEncoder(AudioFormat(sampleRate.toFloat(), 16, channels, true, false),
                    BIT_RATE, mode, LameEncoder.QUALITY_MIDDLE, false)
            try {
                FileOutputStream(mp3Path).use { out ->
                    val frameBytes = 2 * channels
                    val pcm = ByteArray(encoder.pcmBufferSize / frameBytes * frameBytes)
                    val mp3 = ByteArray(encoder.getMP3BufferSize())
                    var left = dataSize
                    while (left > 0) {
                        val count = readBlock(input, pcm, minOf(left, pcm.size.toLong()).toInt())
                        // A torn last frame at the end of a short file is dropped.
                        val whole = count - count % frameBytes
                        if (whole > 0) out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, whole, mp3))
                        if (count < pcm.size) break
                        left -= count
                    }
                    out.write(mp3, 0, encoder.encodeFinish(mp3))
                }
            } finally {
                encoder.close()
            }
        }
    }

    private fun readTag(input: DataInputStream): String {
        val tag = ByteArray(4)
        input.readFully(tag)
        return String(tag, Charsets.US_ASCII)
    }

    private fun readIntLE(input: DataInputStream): Int = Integer.reverseBytes(input.readInt())

    private fun readShortLE(input: DataInputStream): Int =
            java.lang.Short.reverseBytes(input.readShort()).toInt() and 0xffff

    private fun skip(input: DataInputStream, count: Long) {
        var left = count
        while (left > 0) {
            val skipped = input.skip(left)
            if (skipped <= 0) throw IOException("WAV file ends inside a chunk")
            left -= skipped
        }
    }

    /** Reads up to [max] bytes, fewer only at the end of the file. */
    private fun readBlock(input: DataInputStream, buffer: ByteArray, max: Int): Int {
        var count = 0
        while (count < max) {
            val n = input.read(buffer, count, max - count)
            if (n < 0) break
            count += n
        }
        return count
    }
}

/*
 * Turns a recording's PCM file into a WAV file on a background thread and reports the outcome to
 * the handler given to setResultHandler, with what 0 for success and 1 for failure. startConverter
 * builds both paths from the save name and runs pcm2wav on a new thread. wav2amr separately
 * encodes a WAV file to AMR and reports 0 when it finishes.
 */
package com.example.hibaby.common.function.audio

import android.media.AmrInputStream
import android.os.Handler
import android.os.Message
import com.example.hibaby.utils.FileUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * Wav转Amr转换器
 */
class AudioConverters {
    /**
     * While this is null, results are silently dropped, so set it before calling startConverter.
     */
    private var handle: Handler? = null

    fun startConverter(saveName: String) {
        PcmToWavThread(saveName).start()
    }

    fun setResultHandler(handler: Handler) {
        handle = handler
    }

    fun pcm2wav(pcmFilePath: String, wavFilePath: String) {
        var pcm2wav = Pcm2Wav()
        try {
            pcm2wav.convertAudioFiles(pcmFilePath, wavFilePath)
            val msg = Message()
            msg.what = 0
            handle?.sendMessage(msg)
        } catch (e: Exception) {
            handle?.sendEmptyMessage(1)
        }
    }

    fun wav2amr(wavFileName: String) {
        val fis = FileInputStream(wavFileName)
        val ais = AmrInputStream(fis)
        // The output path replaces "wav" with "amr", so "rec.wav" becomes "rec.amr".
        val amrFile =
                File(wavFileName.replace("wav", "amr", false))
        amrFile.createNewFile()
        val fos = FileOutputStream(amrFile)
        var bufferSize = 1024
        var buffer = ByteArray(bufferSize)

        // Six fixed header bytes are written ahead of the encoded frames.
        fos.write(0x23)
        fos.write(0x21)
        fos.write(65)
        fos.write(77)
        fos.write(82)
        fos.write(10)

        var needToRead = true
        var cnt = 0
        // Copies encoded bytes until read returns zero or less.
        while (needToRead) {
            cnt = ais.read(buffer)
            if (cnt > 0) {
                fos.write(buffer, 0, cnt)
            } else {
                needToRead = false
            }
        }
        fos.close()
        ais.close()
        var msg = Message()
        msg.what = 0
        handle?.sendMessage(msg)
    }

    inner class PcmToWavThread(saveName: String) : Thread() {
        private val saveName: String
        val pcmFilePath: String
        val wavFilePath: String

        init {
            this.saveName = saveName
            // For save name "a", the paths are the PCM directory plus "a.pcm" and the WAV
            // directory plus "a.wav".
            pcmFilePath = FileUtils.getPCMDir() + saveName + ".pcm"
            wavFilePath = FileUtils.getWavDir() + saveName + ".wav"
        }

        override fun run() {
            try {
                pcm2wav(pcmFilePath, wavFilePath)
            } catch (e: Throwable) {
                handle?.sendEmptyMessage(1)
            }
        }
    }
}

/*
 * Plays recordings through one MediaPlayer. playFile loads a file from the AMR directory and
 * starts it at once. setFile only prepares a WAV or MP3 recording, so that play() can start it
 * later, and stopPlay halts playback. Load errors are printed and swallowed, and a missing file
 * leaves the current source unchanged.
 */
package com.example.hibaby.common.function.audio

import android.media.MediaPlayer
import com.example.hibaby.utils.FileUtils
import java.io.File

/**
 * 音频播放类<para></para>
 * 依赖于MediaPlayer
 */
class Player {

    public val player: MediaPlayer? = MediaPlayer()

    fun playFile(name: String) {
        // The name must include its extension, since none is added here.
        val file = File(FileUtils.getAmrDir() + name)
        if (file.exists()) {
            try {
                player?.reset()
                player?.setDataSource(file.absolutePath)
                player?.prepare()
                player?.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun play() {
        player?.start()
    }

    fun setFile(name: String) {
        val waveFile = File(FileUtils.getWavDir() + name + ".wav")
        val mp3File = File(FileUtils.getMp3Dir() + name + ".mp3")
        // A WAV file wins when both formats exist.
        if (waveFile.exists()) {
            try {
                player?.reset()
                player?.setDataSource(waveFile.absolutePath)
                player?.prepare()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (mp3File.exists()) {
            try {
                player?.reset()
                player?.setDataSource(mp3File.absolutePath)
                player?.prepare()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    fun stopPlay() {
        if (player?.isPlaying == true) {
            player?.stop()
        }
    }
}

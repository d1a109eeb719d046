/*
 * Builds the app's folder paths under a "hibaby" directory at the external storage root, and
 * writes heart-rate records as JSON files. Each get...Dir method only returns a path, while its
 * ...AndMk twin also creates the folder if it is missing. init calls every ...AndMk method and
 * then creates the review bitmap, so it should run before anything writes to these folders.
 * createBRDFile turns the per-beat lists into BeatRecordValue objects and writes them to a file
 * with Gson.
 */
package com.example.hibaby.utils

import android.content.Context
import android.os.Environment

import com.tandong.sa.json.Gson

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

object FileUtils {
    /**
     * Read once, when the object is first used; every path below is built from this root.
     */
    private val sdcardDir: File = Environment.getExternalStorageDirectory()

    fun init(context: Context) {
        getMainDirAndMk()
        getPCMDirAndMk()
        getAmrDirAndMk()
        getShareDirAndMk()
        getBRDDirAndMk()
        getWavDirAndMk()
        getMp3DirAndMk()
        getImgDirAndMk()
        BitmapUtil().createReviewBitmap(context)
    }

    /**
     * Has no trailing slash, while each subfolder path ends with "/", so callers add a file name
     * directly.
     */
    fun getMainDir(): String = sdcardDir.getAbsolutePath() + "/hibaby"

    fun getMainDirAndMk(): String {
        val dir = getMainDir()
        val f: File = File(dir)
        if (!f.exists()) {
            // mkdirs also creates missing parents; its result is not checked, so the path comes
            // back even if creation failed.
            f.mkdirs()
        }
        return dir
    }

    fun getMp3Dir(): String = getMainDir() + "/mp3/"

    fun getMp3DirAndMk(): String {
        val dir = getMp3Dir()
        val f: File = File(dir)
        if (!f.exists()) {
            f.mkdirs()
        }
        return dir
    }

    fun getPCMDir(): String = getMainDir() + "/pcm/"

    fun getPCMDirAndMk(): String {
        val dir = getPCMDir()
        val f: File = File(dir)
        if (!f.exists()) {
            f.mkdirs()
        }
        return dir
    }

    fun getAmrDir(): String = getMainDir() + "/amr/"

    fun getAmrDirAndMk(): String {
        val dir = getAmrDir()
        val f: File = File(dir)
        if (!f.exists()) {
            f.mkdirs()
        }
        return dir
    }

    fun getWavDir(): String = getMainDir() + "/wav/"

    fun getWavDirAndMk(): String {
        val dir = getWavDir()
        val f: File = File(dir)
        if (!f.exists()) {
            f.mkdirs()
        }
        return dir
    }

    fun getShareDir(): String = getMainDir() + "/share/"

    fun getShareDirAndMk(): String {
        val dir = getShareDir()
        val f: File = File(dir)
        if (!f.exists()) {
            f.mkdirs()
        }
        return dir
    }

    fun getBRDDir(): String = getMainDir() + "/brd/"

    fun getBRDDirAndMk(): String {
        val dir = getBRDDir()
        val f: File = File(dir)
        if (!f.exists()) {
            f.mkdirs()
        }
        return dir
    }

    fun getImgDir(): String = getMainDir() + "/img/"

    fun getImgDirAndMk(): String {
        val dir = getImgDir()
        val f: File = File(dir)
        if (!f.exists()) {
            f.mkdirs()
        }
        return dir
    }

    /**
     * 生成心率文件
     *
     * @param list
     * @return
     */
    fun createBRDFile(list: List<Int>, move: List<Int>, avgHR: Int, filePath: String): Boolean {
        val gson: Gson = Gson()
        val beatRecordValues: MutableList<BeatRecordValue?> = ArrayList()
        // Each index of list gives one record, with the same avgHR for all and the move flag from
        // the same index, so move must be at least as long as list.
        if (list.size >= 1) {
            for (i in 0 until list.size) {
                val value: BeatRecordValue = BeatRecordValue()
                value.setAvgHR(avgHR)
                value.setMoveFlag(move.get(i))
                value.setRtHR(list.get(i))
                beatRecordValues.add(value)
            }
        }
        val file: File = File(filePath)
        if (!file.exists()) {
            try {
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
                return false
            }
        }
        // An empty list still writes "[]".
        val stringJson: String = gson.toJson(beatRecordValues)
        val bytesJson: ByteArray = stringJson.toByteArray()
        try {
            // FileOutputStream replaces any earlier content, and use closes the stream even when
            // the write throws.
            FileOutputStream(file).use { fileOutputStream ->
                fileOutputStream.write(bytesJson)
                fileOutputStream.flush()
            }
            return true
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return false
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }
    }

    fun isFileExists(path: String): Boolean {
        return File(path).exists()
    }
}

/*
 * Holds stateless helpers for the recording features: connectivity and Bluetooth headset checks,
 * MD5 and Base64 conversions, date and timestamp conversions, text input filtering, and deletion
 * of recordings. The user getters read keys from the SharedPreferencesUtils singleton, and the
 * per-user date is stored under a key built from the current user name. Recording deletion uses
 * the FileUtils folder paths together with a LocalDbFunctionHelper. File names encode a date with
 * underscore markers, which getDateStringByFileName turns into a "yyyy-MM-dd HH:mm:ss" string that
 * getRecordTimestamp then parses.
 */
package com.example.hibaby.utils

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.media.AudioManager
import android.net.ConnectivityManager
import android.text.InputFilter
import android.util.Base64
import android.widget.EditText

import com.example.hibaby.common.sql.LocalDbFunctionHelper

import java.io.File
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.regex.Pattern

/**
 * 一些常用方法工具类
 *
 */
object CommonUtils {
    /**
     * 判断网络是否连接
     *
     * @param context
     * @return
     */
    fun isNetworkConnected(context: Context?): Boolean {
        // A null context, or no active network, gives false rather than throwing.
        if (context != null) {
            val mConnectivityManager = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val mNetworkInfo = mConnectivityManager.activeNetworkInfo
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable
            }
        }
        return false
    }

    /**
     * 判断字符串为空
     *
     * @param string
     * @return true为空 false不为空
     */
    fun isEmpty(string: String?): Boolean {
        // A string of spaces counts as not empty; only null or zero length returns true.
        return string == null || string.length == 0
    }

    fun trimStr(string: String): String {
        // Removes every plain space, inside the text as well as at the ends; tabs and newlines
        // stay.
        return string.replace(" ", "")
    }

    /**
     * md5加密
     *
     * @param sourceStr
     * @return
     */
    fun toMd5(sourceStr: String?): String {
        var result = ""
        try {
            val md = MessageDigest.getInstance("MD5")
            md.update(sourceStr?.toByteArray())
            val b = md.digest()
            var i: Int
            val buf = StringBuffer("")
            for (offset in b.indices) {
                i = b[offset].toInt()
                // Turns the signed byte into 0..255, so -1 becomes 255 and prints as "ff".
                if (i < 0) i += 256
                // Pads single hex digits so each byte gives exactly two characters, e.g. 10 gives
                // "0a"; the digest is 16 bytes, so the result has 32 characters.
                if (i < 16) buf.append("0")
                buf.append(Integer.toHexString(i))
            }
            result = buf.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Base64 编码
     *
     * @param key
     * @return
     */
    fun toBase64(key: String): String {
        // With Base64.DEFAULT the output is line-wrapped and ends with a newline, so callers that
        // compare or send it get that newline too.
        return Base64.encodeToString(key.toByteArray(), Base64.DEFAULT)
    }

    /**
     * Base64 解码
     *
     * @param key String
     * @return String
     */
    fun decodeBase64(key: String): String {
        return String(Base64.decode(key.toByteArray(), Base64.DEFAULT))
    }

    /**
     * 根据开始时间，结束时间计算天数间隔
     *
     * @param startDate
     * @param endDate
     * @return
     */
    fun getGapCount(startDate: Date, endDate: Date): Int {
        var fromCalendar = Calendar.getInstance()
        fromCalendar.time = startDate
        // Both ends are moved to midnight, so only calendar days count: 23:59 on one day to 00:01
        // the next gives 1.
        fromCalendar[Calendar.HOUR_OF_DAY] = 0
        fromCalendar[Calendar.MINUTE] = 0
        fromCalendar[Calendar.SECOND] = 0
        fromCalendar[Calendar.MILLISECOND] = 0
        var toCalendar = Calendar.getInstance()
        toCalendar.time = endDate
        toCalendar[Calendar.HOUR_OF_DAY] = 0
        toCalendar[Calendar.MINUTE] = 0
        toCalendar[Calendar.SECOND] = 0
        toCalendar[Calendar.MILLISECOND] = 0
        // Rounded, as a day across a daylight saving change lasts 23 or 25 hours.
        return Math.round((toCalendar.time.time - fromCalendar.time.time) / (1000.0 * 60 * 60 * 24)).toInt()
    }

    /**
     * Computed on every read: the stored password is hashed to MD5 hex, and that hex text is then
     * Base64-encoded.
     */
    val netWorkPassword: String
        get() {
            val preferencesUtils: SharedPreferencesUtils? = SharedPreferencesUtils.getSharedPreferencesUtils()
            val userPwd = preferencesUtils?.getString("user_password", "")
            return toBase64(toMd5(userPwd))
        }

    fun getUserName(): String? {
        val preferencesUtils: SharedPreferencesUtils? = SharedPreferencesUtils.getSharedPreferencesUtils()
        return preferencesUtils?.getString("user_name", "")
    }

    fun getUserToken(): String? {
        val preferencesUtils: SharedPreferencesUtils? = SharedPreferencesUtils.getSharedPreferencesUtils()
        return preferencesUtils?.getString("user_token", "")
    }

    fun getUserDate(): String? {
        val preferencesUtils: SharedPreferencesUtils? = SharedPreferencesUtils.getSharedPreferencesUtils()
        val userName = preferencesUtils?.getString("user_name", "")
        // Without a logged-in user name there is no per-user key, so "" is returned without a
        // lookup.
        if (userName == null || userName.length == 0) return ""
        return preferencesUtils?.getString("user_date" + userName, "")
    }

    fun getUserId(): String? {
        val preferencesUtils: SharedPreferencesUtils? = SharedPreferencesUtils.getSharedPreferencesUtils()
        return preferencesUtils?.getString("user_id", "")
    }

    /**
     * Writes under the same "user_date" plus user name key that getUserDate reads; it does nothing
     * when no user name is stored or the date is null.
     */
    fun putUserDate(date: String?) {
        val preferencesUtils: SharedPreferencesUtils? = SharedPreferencesUtils.getSharedPreferencesUtils()
        val userName = preferencesUtils?.getString("user_name", "")
        if (userName == null || userName.length == 0) return
        if (date == null) return
        preferencesUtils?.put("user_date" + userName, date)
    }

    /**
     * 删除录音的文件
     *
     * @param name
     */
    fun deleteRecordData(name: String, sql: LocalDbFunctionHelper) {
        /**
         * 删除记录文件
         */
        var file = File(FileUtils.getPCMDir() + name + ".pcm")
        // The same base name is removed from the pcm, wav and amr folders, and a missing file is
        // skipped.
        if (file.exists()) {
            file.delete()
        }
        file = File(FileUtils.getWavDir() + name + ".wav")
        if (file.exists()) {
            file.delete()
        }
        file = File(FileUtils.getAmrDir() + name + ".amr")
        if (file.exists()) {
            file.delete()
        }
        /**
         * 从数据库删除记录
         */
        sql.deleteIndexColumn(name)
        // The index row is removed first; the table named after the recording is dropped only if
        // it exists.
        if (sql.tableIsExist(name)) {
            sql.deleteTable(name)
        }
    }

    fun deleteFile(file: File) {
        // Children are deleted first, because File.delete does not remove a directory that still
        // has entries.
        if (file.isDirectory)
            for (f in file.listFiles()) {
                deleteFile(f)
            }
        file.delete()
    }

    fun getDateStringByFileName(fileName: String): String {
        // The marker tokens are replaced before the bare "_", because that last step would
        // otherwise break them; "yyyy_MM_dd_n_HH_p_mm_p_ss" becomes "yyyy-MM-dd HH:mm:ss".
        return fileName.replace("_f_", "")
            .replace("_p_", ":")
            .replace("_n_", " ")
            .replace("_", "-")
    }

    // 蓝牙是否连接，
    fun isBlueConnect(): Boolean {
        val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // This stays 0 (STATE_DISCONNECTED) when there is no adapter or it is off, so the result
        // is false.
        var headset_status = 0
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            headset_status = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)
        }
        return headset_status == BluetoothProfile.STATE_CONNECTED
    }

    fun startBlueRecord(audioManager: AudioManager) {
        // The isBluetoothScoOn guard means a repeated call does not start SCO a second time;
        // stopBlueRecord mirrors this.
        if (audioManager.isBluetoothScoAvailableOffCall && !audioManager.isBluetoothScoOn) {
            audioManager.isBluetoothScoOn = true
            audioManager.startBluetoothSco()
        }
    }

    fun stopBlueRecord(audioManager: AudioManager) {
        if (audioManager.isBluetoothScoAvailableOffCall && audioManager.isBluetoothScoOn) {
            audioManager.isBluetoothScoOn = false
            audioManager.stopBluetoothSco()
        }
    }

    /*
     * 设置输入框不可输入空格
     */
    fun setEditTextInputSpace(editText: EditText) {
        // Assigning filters replaces any filters already on the field; returning "" drops the
        // insertion and null keeps it, and this happens only when the inserted text is exactly a
        // space or a newline.
        editText.filters = arrayOf<InputFilter>(InputFilter { source, start, end, dest, dstart, dend ->
            if (source == " " || source!!.toString().contentEquals("\n")) {
                ""
            } else null
        })
    }
    /**
     * 获取程序的版本号
     *
     * @return
     */
    fun getVersionName(context: Context): String {
        val pm: PackageManager = context.packageManager
        // 0 表示不获取附加信息
        val packageInfo: PackageInfo = pm.getPackageInfo(context.packageName, 0)
        return packageInfo.versionName
    }
    /**
     * 根据文件名称获取
     *
     * @param fileName
     * @return
     */
    fun getRecordTimestamp(fileName: String): Long {
        // The file name must decode to the exact "yyyy-MM-dd HH:mm:ss" form; the result is in
        // milliseconds, read in the default time zone.
        var recordTime = getDateStringByFileName(fileName)
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val d = sdf.parse(recordTime)
        return d!!.time
    }

    @Throws(ParseException::class)
    fun getTimestamp(timeStr: String): Int {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val d = sdf.parse(timeStr)
        // Returns seconds, not milliseconds, cut down to an Int.
        return (d.time / 1000).toInt()
    }

    fun isNumberic(value: String): Boolean {
        // With "*" an empty string also matches and returns true, unlike the "+" check in
        // getRecordTimeStr.
        val pattern = Pattern.compile("[0-9]*")
        val isNum = pattern.matcher(value)
        return isNum.matches()
    }

    fun getPCMFileLength(fileName: String): Long {
        var file = File(FileUtils.getPCMDir() + fileName + ".pcm")
        if (file.exists()) {
            // The length in bytes is divided by 16000 with integer division, so any remainder is
            // dropped; a missing file gives 0.
            return file.length() / 16000
        }
        return 0
    }

    fun getRecordTimeStr(time: String): String {
        var isNum = Pattern.compile("[0-9]+").matcher(time).matches()
        // Text that is not all digits, including an empty string, is returned unchanged; a digit
        // string is read as epoch seconds.
        if (!isNum) {
            return time
        } else {
            var date = Date(time.toLong() * 1000)

            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            /**
             * 用simpleDateFormat的format方法把Date转换为字符串
             */
            return simpleDateFormat.format(date)
        }
    }

    fun toURLEncoded(paramStr: String?): String {
        // Null and "" both give "", and so does any encoding exception.
        if (paramStr == null || paramStr == "") {
            return ""
        }
        try {
            // UTF-8 form encoding turns spaces into "+".
            return URLEncoder.encode(String(paramStr.toByteArray()), "UTF-8")
        } catch (e: Exception) {
            return ""
        }
    }

    /**
     * Takes three %s arguments for String.format; the middle one is wrapped in three big tags and
     * the last in three small tags.
     */
    fun getDateTipStringTemplate(): String = "<font>%s</font>" +
            "<font><big><big><big>%s</font></font>" +
            "<small><small><small> %s</font>"
}

/*
 * Wraps the app's default SharedPreferences in a single shared instance held in the companion
 * object. That instance must be created by initSharedPreferencesUtils or the context-taking getter
 * before the no-argument getter returns anything but null. Writes go through put, which stores
 * five primitive kinds natively and turns any other value into a JSON string with fastjson.
 * getObject and getObjectList read such strings back and parse them into a given class. The typed
 * getters pass straight through to SharedPreferences with a default supplied by the caller.
 */
package com.example.hibaby.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject

/**
 * Suppresses the lint warning for commit(), which remove and deleteAll call instead of apply().
 */
@SuppressLint("ApplySharedPref")
class SharedPreferencesUtils private constructor(context: Context) {
    /**
     * The one preference store used by every method; the constructor reads the context only here
     * and does not keep it.
     */
    private val sp: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * 存入值
     *
     * @param key   存入的键名
     * @param value 存入的值
     */
    fun put(key: String, value: Any) {
        val editor = sp.edit()
        // Branches are tried in order, and only these five types are stored natively: put("age",
        // 3) goes to putInt, while a Double such as 1.5 matches none of them and is saved as its
        // JSON text, so getFloat cannot read it back.
        if (value is String) {
            editor.putString(key, value)
        } else if (value is Int) {
            editor.putInt(key, value)
        } else if (value is Float) {
            editor.putFloat(key, value)
        } else if (value is Long) {
            editor.putLong(key, value)
        } else if (value is Boolean) {
            editor.putBoolean(key, value)
        } else {
            // Any other value, such as a list or a data object, becomes a JSON string that
            // getObject or getObjectList can parse later.
            editor.putString(key, objectToJson(value))
        }
        // apply() updates memory at once and writes to disk in the background, so put returns
        // without waiting.
        editor.apply()
    }

    /**
     * 存入值
     *
     * @param key   存入的键名
     * @param value 存入的值
     */
    fun putStringSet(key: String, value: Set<String>) {
        val editor = sp.edit()
        editor.putStringSet(key, value)
        editor.apply()
    }

    /**
     * 提取值
     *
     * @param key       键名
     * @param defValues 异常则返回该默认值
     * @return 需要的值
     */
    fun getStringSet(key: String, defValues: Set<String>): Set<String>? {
        return sp.getStringSet(key, defValues)
    }

    /**
     * 提取值
     *
     * @param key      键名
     * @param defValue 异常则返回该默认值
     * @return 需要的值
     */
    fun getBoolean(key: String, defValue: Boolean): Boolean? {
        return sp.getBoolean(key, defValue)
    }

    /**
     * 提取值
     *
     * @param key      键名
     * @param defValue 异常则返回该默认值
     * @return 需要的值
     */
    fun getString(key: String, defValue: String): String? {
        return sp.getString(key, defValue)
    }

    /**
     * 提取值
     *
     * @param key      键名
     * @param defValue 异常则返回该默认值
     * @return 需要的值
     */
    fun getLong(key: String, defValue: Long): Long {
        return sp.getLong(key, defValue)
    }

    /**
     * 提取值
     *
     * @param key      键名
     * @param defValue 异常则返回该默认值
     * @return 需要的值
     */
    fun getInt(key: String, defValue: Int): Int {
        return sp.getInt(key, defValue)
    }

    /**
     * 提取值
     *
     * @param key      键名
     * @param defValue 异常则返回该默认值
     * @return 需要的值
     */
    fun getFloat(key: String, defValue: Float): Float {
        return sp.getFloat(key, defValue)
    }

    /**
     * 删除单个值 Remove the key/value pair from SharedPreferences. Params: key
     */
    fun remove(key: String) {
        val editor = sp.edit()
        editor.remove(key)
        // commit() writes synchronously on the calling thread, and its success flag is ignored.
        editor.commit()
    }

    /**
     * 清空所有值
     */
    fun deleteAll() {
        val editor = sp.edit()
        editor.clear()
        // Clears every key in the default preferences file, not only those written through put.
        editor.commit()
    }

    fun <T> getObject(key: String, clazz: Class<T>): T? {
        var value: T? = null
        var result: String? = null
        // A missing key or an empty stored string leaves value null, so null means nothing usable
        // was saved; also copies the read string into result for the parse below.
        if (!TextUtils.isEmpty(sp.getString(key, "").also { result = it })) {
            value = jsonToObject(result!!, clazz)
        }
        return value
    }

    /**
     * Expects the key to hold a JSON array, as put produces for a list; for example,
     * [{"id":1},{"id":2}] with an item class gives a two-element list.
     */
    fun <T> getObjectList(key: String, clazz: Class<T>): MutableList<T>? {
        var list: MutableList<T>? = null
        var result: String? = null
        if (!TextUtils.isEmpty(sp.getString(key, "").also { result = it })) {
            list = jsonToList(result!!, clazz)
        }
        return list
    }

    /**
     * 对象转JSON
     *
     * @param obj
     * @return
     */
    private fun objectToJson(obj: Any): String {
        return JSONObject.toJSONString(obj)
    }

    /**
     * JSON转对象
     */
    private fun <T> jsonToObject(jsonStr: String, clazz: Class<T>): T? {
        return JSON.parseObject(jsonStr, clazz)
    }

    /**
     * JSON转集合
     */
    private fun <T> jsonToList(jsonStr: String, clazz: Class<T>): MutableList<T> {
        return JSON.parseArray(jsonStr, clazz)
    }

    companion object {
        private val TAG = SharedPreferencesUtils::class.java.simpleName
        /**
         * Created once; initSharedPreferencesUtils builds it only while it is still null, so later
         * calls with another context change nothing.
         */
        private var spUtils: SharedPreferencesUtils? = null
        fun initSharedPreferencesUtils(context: Context) {
            if (spUtils == null) {
                spUtils = SharedPreferencesUtils(context)
            }
        }

        fun getSharedPreferencesUtils(): SharedPreferencesUtils? {
            if (spUtils == null) {
                // Logs through Debuger and returns null instead of creating the instance, because
                // there is no context to build it from here.
                Debuger.printfError(TAG, "SharedPreferencesUtils未初始化，请先调用initSharedPreferencesUtils方法")
                return null
            } else {
                return spUtils
            }
        }

        fun getSharedPreferencesUtils(context: Context): SharedPreferencesUtils? {
            if (spUtils == null) {
                // Initializes with the application context only when nothing exists yet; an
                // existing instance is returned unchanged.
                val app = context.applicationContext
                initSharedPreferencesUtils(app)
            }
            return spUtils
        }
    }
}

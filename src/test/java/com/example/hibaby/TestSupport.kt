package com.example.hibaby

import android.os.Looper
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.example.hibaby.utils.CommonUtils
import com.example.hibaby.utils.HiBabyConst
import com.example.hibaby.utils.SharedPreferencesUtils
import com.example.hibaby.utils.XXTEA
import com.sun.net.httpserver.HttpServer
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.net.InetSocketAddress
import stubserver.StubServer

/** What the tests share: the stand-in server, a wait that runs the main looper, and a signed-in user. */
object TestSupport {
    /**
     * One server for the whole run. Robolectric loads classes anew in each sandbox (another graphics mode makes
     * another), so the server started first is kept in the system properties and called by reflection.
     */
    object server {
        private val running: Any by lazy {
            System.getProperties().getOrPut("hibaby.stubserver") {
                StubServer.start(0).also { System.setProperty("hibaby.server", it.root()) }
            }
        }
        private fun call(name: String, vararg args: String): Any? =
            running.javaClass.getMethod(name, *args.map { String::class.java }.toTypedArray()).invoke(running, *args)
        fun root() = call("root") as String
        fun lastCode(phone: String) = call("lastCode", phone) as String?
        fun setVersion(version: String, content: String) { call("setVersion", version, content) }
    }

    /** Runs the main looper until [done] holds (HTTP and OSS answers arrive from other threads). */
    fun waitFor(timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(20)
        }
    }

    /** Points the app, while [block] runs, at a server that answers every request with an empty body. */
    fun emptyAnswers(block: () -> Unit) {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/") { it.sendResponseHeaders(200, -1); it.close() }
        http.start()
        val root = server.root()
        System.setProperty("hibaby.server", "http://127.0.0.1:${http.address.port}")
        try { block() } finally { System.setProperty("hibaby.server", root); http.stop(0) }
    }

    /** Calls a server route as the app sends it (i = Base64(XXTEA(JSON))) and returns {err, msg, data}. */
    fun api(url: String, body: Map<String, Any?>): JSONObject {
        val full = HttpUrl.parse(url)!!.newBuilder()
            .addQueryParameter("i", XXTEA.encryptToBase64String(JSON.toJSONString(body), HiBabyConst.XXTEA_KEY)).build()
        OkHttpClient().newCall(Request.Builder().url(full).build()).execute().use { return JSON.parseObject(it.body()!!.string()) }
    }

    /** Registers [account] with [phone] and password "secret1" on the server, signs it in and stores what LoginPresenter stores. */
    fun signIn(account: String, phone: String): String {
        server.root()
        api(HiBabyConst.SMSCodeUrl, mapOf("phone" to phone, "type" to "reg", "accountid" to account))
        api(HiBabyConst.registerUrl, mapOf("phone" to phone, "accountid" to account,
            "password" to CommonUtils.toMd5("secret1"), "code" to server.lastCode(phone)))
        val login = api(HiBabyConst.loginUrl, mapOf("accountid" to account, "password" to CommonUtils.toMd5("secret1"), "duedate" to "2027-03-01"))
        val data = JSON.parseObject(login.getString("data"))
        SharedPreferencesUtils.getSharedPreferencesUtils()!!.apply {
            put("user_name", account)
            put("user_token", data.getString("token"))
            put("user_id", data.getString("id"))
        }
        return data.getString("token")
    }
}

/**
 * Robolectric takes any host name that resolves (localhost too) for a numeric address, where Android
 * parses the text; the OSS SDK then sends an IP host's empty Host header. This makes it parse as Android does.
 */
@Implements(android.net.InetAddresses::class)
class AndroidInetAddresses {
    companion object {
        @JvmStatic @Implementation
        fun isNumericAddress(address: String): Boolean = address.matches(Regex("[0-9.]+")) || address.contains(':')
    }
}

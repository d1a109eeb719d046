package com.example.hibaby.utils

import android.content.Context
import com.example.hibaby.R

/**
 * Addresses of the app's backend and of its OSS store, and the XXTEA key of its requests.
 * The server root is the system property "hibaby.server" (default: this machine), read on every
 * access. Some members are read both as properties and as getX() calls, so both forms exist.
 */
object HiBabyConst {
    /** The one key every request's "i" parameter is encrypted with (a placeholder). */
    const val XXTEA_KEY = "XXTEA_KEY_PLACEHOLDER"

    private val root: String
        get() = System.getProperty("hibaby.server", "http://127.0.0.1:8080")!!.trimEnd('/')

    @get:JvmName("bucketNameValue")
    val bucketName: String get() = "hibaby"
    fun getBucketName(): String = bucketName

    /** STS token JSON read by OSSAuthCredentialsProvider. */
    @get:JvmName("OSSTokenValue")
    val OSSToken: String get() = "$root/oss/token"
    fun getOSSToken(): String = OSSToken

    /**
     * The OSS endpoint: the server root by host name, as the SDK sends a null Host header for an IP
     * host unless ClientConfiguration.ipWithHeader is set; objects then go to /<key>.
     */
    @get:JvmName("OSSEndpointValue")
    val OSSEndpoint: String get() = root.replace("://127.0.0.1", "://localhost")
    fun getOSSEndpoint(): String = OSSEndpoint

    /** POST ?i=token, form recordTime, avgRate, duration, audio, brd, img, text. */
    @get:JvmName("shareIdUrlValue")
    val shareIdUrl: String get() = "$root/api/share"
    fun getShareIdUrl(): String = shareIdUrl

    @get:JvmName("SMSCodeUrlValue")
    val SMSCodeUrl: String get() = "$root/api/sms"
    fun getSMSCodeUrl(): String = SMSCodeUrl

    val loginUrl: String get() = "$root/api/login"
    val registerUrl: String get() = "$root/api/register"
    val forgetPwdUrl: String get() = "$root/api/forgetPwd"
    val currentVersion: String get() = "$root/api/version"
    val FAQUrl: String get() = "$root/page/faq"
    val privacyUrl: String get() = "$root/page/privacy"
    /** The share page; the share's id is appended. */
    val shareUrl: String get() = "$root/share/"

    fun bindMobile(): String = "$root/api/bindMobile"
    fun RenRenTokenUrl(): String = "$root/api/mallToken"
    fun deleteRecordUrl(): String = "$root/api/record/delete"
    fun serverRecordListUrl(): String = "$root/api/record/list"
    fun downloadUrl(): String = "$root/page/download"
    fun researchUrl(): String = "$root/page/survey"
    fun shoppingMallUrl(): String = "$root/page/mall"
    /** Mall sign-in page; the caller appends "&backurl=...&token=...&mobile=...". */
    fun RenRenAuthUrl(): String = "$root/page/mallAuth?from=hibaby"

    /** The message shown for a failed request: no answer (code null or below 1), 404, 5xx, other. */
    fun httpErrorResultString(context: Context, code: Int?): String = when {
        code == null || code < 1 -> context.getString(R.string.http_error_no_network)
        code == 404 -> context.getString(R.string.http_error_not_found)
        code >= 500 -> context.getString(R.string.http_error_server)
        else -> context.getString(R.string.http_error_other, code)
    }
}

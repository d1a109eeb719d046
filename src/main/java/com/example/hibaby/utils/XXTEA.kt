package com.example.hibaby.utils

/**
 * XXTEA encryption of request data, handed on to org.xxtea:xxtea-java.
 */
object XXTEA {
    /** Encrypts the UTF-8 bytes of data with key and returns them Base64-encoded. */
    @JvmStatic
    fun encryptToBase64String(data: String, key: String): String =
        org.xxtea.XXTEA.encryptToBase64String(data, key)
}

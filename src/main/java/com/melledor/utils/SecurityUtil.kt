package com.melledor.utils

import java.security.MessageDigest
import java.util.UUID

object SecurityUtil {
    fun getUUID(): String = UUID.randomUUID().toString()

    /**
     * The request signature: the MD5 hex of the path followed by every param as key=value, in
     * key order, joined by '&'.
     */
    fun getSVRequestString(path: String, params: Map<String, Any>): String {
        val text = params.toSortedMap().entries.joinToString("&", "$path?") { "${it.key}=${it.value}" }
        return MessageDigest.getInstance("MD5").digest(text.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }
}

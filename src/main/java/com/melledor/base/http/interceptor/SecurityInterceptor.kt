/*
 * Signs each outgoing request for the gateway: it adds version, key, timestamp and nonce headers,
 * gathers the timestamp, nonce, query parameters and body fields into one map, and sends
 * SecurityUtil's signature of the path and that map as a signature header.
 */
package com.melledor.base.http.interceptor

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.parser.Feature
import com.melledor.utils.SecurityUtil
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer

class SecurityInterceptor : Interceptor {
    //网关安全鉴权
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        val timestamp = System.currentTimeMillis()
        // The UUID is uppercased with hyphens removed, and this same value goes both into the
        // header and into the signed map.
        val nonce = SecurityUtil.getUUID().toUpperCase().replace("-", "")
        builder.addHeader("x-ca-version", "1.0.0")
        builder.addHeader("x-ca-key", "YOUR_X_CA_KEY")
        builder.addHeader("x-ca-timestamp", "$timestamp")
        builder.addHeader(
            "x-ca-nonce",
            nonce
        ) //以下都是签名的逻辑：读取请求参数、form表单数据，把这些所有参数的key-value放到一个map里再进行签名
        // Later keys overwrite earlier ones, so a query or body field named timestamp or nonce
        // replaces those values in what gets signed.
        val params = HashMap<String, Any>()
        params["timestamp"] = "$timestamp"
        params["nonce"] = nonce
        val url = request.url()
        val size = url.querySize()
        for (i in 0 until size) {
            val name = url.queryParameterName(i)
            val value = url.queryParameterValue(i)
            params[name] = value
        }
        val body = request.body()
        if (body != null) {
            if (body is FormBody) {
                val formSize = body.size()
                for (i in 0 until formSize) {
                    val name = body.name(i)
                    val value = body.value(i)
                    params[name] = value
                }
            } else {
                // Non-form bodies are copied into a buffer and read as UTF-8 text, and an empty
                // body adds nothing.
                val sb = Buffer()
                body.writeTo(sb)
                val bodyStr = sb.readUtf8()
                if (bodyStr != null && bodyStr != "") {
                    val jsonBody =
                        JSON.parseObject(bodyStr, Feature.OrderedField)
                    val keySet = jsonBody.keys
                    if (!keySet.isNullOrEmpty()) {
                        keySet.forEach { key ->
                            val value = jsonBody.getString(key)
                            params[key] = value
                        }
                    }
                }
            }
        }
        builder.addHeader(
            "x-ca-signature",
            SecurityUtil.getSVRequestString(request.url().encodedPath(), params)
        )
        val newRequest: Request = builder.build()
        return chain.proceed(newRequest)
    }
}

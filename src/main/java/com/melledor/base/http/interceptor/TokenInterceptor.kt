/*
 * Attaches the saved token, when it is non-empty, as an access-token header; otherwise the request
 * goes on unchanged.
 */
package com.melledor.base.http.interceptor

import com.melledor.base.constans.mmkv.MMKVConfig
import okhttp3.Interceptor
import okhttp3.Response

class TokenInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The token is read from MMKVConfig on every call, so a newly saved token applies from the
        // next request on.
        val response = if (MMKVConfig.token.isNotEmpty()) {
            val builder = request
                .newBuilder()
                .apply {
                    addHeader("access-token", MMKVConfig.token)
                }

            chain.proceed(builder.build())
        } else {
            chain.proceed(request)
        }

        return response
    }
}

/*
 * Singleton client for the API server whose apiService runs three interceptors in a fixed order:
 * token header, gateway signature, then body logging through Logger.
 */
package com.melledor.base.http

import com.melledor.base.constans.ServerConfig
import com.melledor.base.http.interceptor.LoggerInterceptor
import com.melledor.base.http.interceptor.SecurityInterceptor
import com.melledor.base.http.interceptor.TokenInterceptor
import com.melledor.utils.logger.Logger
import okhttp3.OkHttpClient

object UPlusRetrofitClient : BaseRetrofitClient() {

    /**
     * Built during object initialization, which calls handleHttpBuilder through getService.
     */
    val apiService: IApiService = getService(IApiService::class.java, ServerConfig.API_SERVER.value())

    override fun handleHttpBuilder(builder: OkHttpClient.Builder) {

        val interceptor = LoggerInterceptor(object : LoggerInterceptor.Logger {
            override fun log(message: String) {
                Logger.i(message)
            }
        })

        interceptor.setLevel(LoggerInterceptor.Level.BODY)
        // Because they are added in this order, the logger runs last and prints requests that
        // already carry the token and signature headers.
        builder.addInterceptor(TokenInterceptor())
            .addInterceptor(SecurityInterceptor())
            .addInterceptor(interceptor)
    }
}

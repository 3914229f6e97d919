/*
 * Builds Retrofit service proxies over an OkHttp client with 30-second connect, write and read
 * timeouts, letting each subclass add interceptors through handleHttpBuilder before the client is
 * built.
 */
package com.melledor.base.http

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

abstract class BaseRetrofitClient {
    companion object {
        private const val TIME_OUT = 30
    }

    private lateinit var client: OkHttpClient

    private fun initOkHttpClient() {
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
            .writeTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
            .readTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
        // The subclass hook runs after the timeouts are set, so it can override them or append
        // interceptors.
        handleHttpBuilder(builder)
        client = builder.build()
    }

    abstract fun handleHttpBuilder(builder: OkHttpClient.Builder)

    fun <T> getService(clazz: Class<T>, baseUrl: String): T {
        // Each call builds a fresh client, so every service gets its own client instance.
        initOkHttpClient()
        val builder = Retrofit.Builder()
            .baseUrl(baseUrl)
        return builder.client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(clazz)
    }

}

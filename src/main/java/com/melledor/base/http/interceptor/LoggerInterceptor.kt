package com.melledor.base.http.interceptor

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Hands each request and response to logger.log; at BODY with their lines, headers and bodies.
 * The response body is only peeked, so the caller still reads all of it.
 */
class LoggerInterceptor(logger: Logger) : Interceptor {
    interface Logger {
        fun log(message: String)
    }

    enum class Level { NONE, BODY }

    private val delegate = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
        override fun log(message: String) = logger.log(message)
    })

    fun setLevel(level: Level) {
        delegate.level = HttpLoggingInterceptor.Level.valueOf(level.name)
    }

    override fun intercept(chain: Interceptor.Chain): Response = delegate.intercept(chain)
}

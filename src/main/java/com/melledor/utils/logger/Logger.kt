package com.melledor.utils.logger

import android.util.Log

/**
 * Hands each message to every added adapter whose isLoggable allows it, asked on each call.
 */
object Logger {
    private val adapters = mutableListOf<LogAdapter>()

    @Synchronized
    fun addLogAdapter(adapter: LogAdapter) {
        adapters.add(adapter)
    }

    fun e(message: String) = log(Log.ERROR, message)

    fun i(message: String) = log(Log.INFO, message)

    @Synchronized
    private fun log(priority: Int, message: String) {
        adapters.filter { it.isLoggable(priority, null) }.forEach { it.log(priority, null, message) }
    }
}

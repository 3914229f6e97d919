package com.melledor.utils.logger

/**
 * Where Logger hands a message: only when isLoggable allows it.
 */
interface LogAdapter {
    fun isLoggable(priority: Int, tag: String?): Boolean

    fun log(priority: Int, tag: String?, message: String)
}

/**
 * Formats a message and hands it on to its output.
 */
interface FormatStrategy {
    fun log(priority: Int, tag: String?, message: String)
}

/**
 * Writes a formatted message out.
 */
interface LogStrategy {
    fun log(priority: Int, tag: String?, message: String)
}

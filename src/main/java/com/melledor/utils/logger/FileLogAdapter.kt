package com.melledor.utils.logger

/**
 * Writes every message to the log file.
 */
class FileLogAdapter(private val formatStrategy: FormatStrategy) : LogAdapter {
    override fun isLoggable(priority: Int, tag: String?): Boolean = true

    override fun log(priority: Int, tag: String?, message: String) {
        formatStrategy.log(priority, tag, message)
    }
}

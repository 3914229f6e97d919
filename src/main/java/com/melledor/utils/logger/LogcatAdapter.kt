/*
 * Accepts every priority and tag, passing each message unchanged to its format strategy.
 */
package com.melledor.utils.logger

open class LogcatAdapter(private val formatStrategy: FormatStrategy) : LogAdapter {
    override fun isLoggable(priority: Int, tag: String?): Boolean = true

    override fun log(priority: Int, tag: String?, message: String) {
        formatStrategy.log(priority, tag, message)
    }
}

package com.melledor.utils.logger

/**
 * Puts the thread's name before the message when showThreadInfo is on, and hands it to the log
 * strategy under the tag, followed by the message's own tag if it has one.
 */
class SimpleFormatStrategy private constructor(builder: Builder) : FormatStrategy {
    private val showThreadInfo = builder.showThreadInfo
    private val logStrategy = builder.logStrategy ?: LogcatStrategy()
    private val tag = builder.tag

    override fun log(priority: Int, tag: String?, message: String) {
        val text = if (showThreadInfo) "[${Thread.currentThread().name}] $message" else message
        logStrategy.log(priority, if (tag.isNullOrEmpty()) this.tag else "${this.tag}-$tag", text)
    }

    class Builder {
        var showThreadInfo = true
        var logStrategy: LogStrategy? = null
        var tag = "PRETTY_LOGGER"

        fun showThreadInfo(show: Boolean) = apply { showThreadInfo = show }

        fun logStrategy(strategy: LogStrategy) = apply { logStrategy = strategy }

        fun tag(tag: String) = apply { this.tag = tag }

        fun build() = SimpleFormatStrategy(this)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

package com.melledor.utils.logger

import com.melledor.utils.Utils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Appends each message, with its time, level and tag, as one line to logs/log.txt in the app's
 * own files folder. A line that can't be written is dropped, so logging never fails the caller.
 */
class FileLogFormatStrategy private constructor(builder: Builder) : FormatStrategy {
    private val tag = builder.tag
    val logFile = File(Utils.getApplication().filesDir, "logs/log.txt").apply { parentFile?.mkdirs() }
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    @Synchronized
    override fun log(priority: Int, tag: String?, message: String) {
        val level = "VDIWEA".getOrElse(priority - 2) { '?' }
        val fullTag = if (tag.isNullOrEmpty()) this.tag else "${this.tag}-$tag"
        try {
            logFile.appendText("${dateFormat.format(Date())} $level/$fullTag: $message\n")
        } catch (e: Exception) {
        }
    }

    class Builder {
        var tag = "FILE_LOGGER"

        fun tag(tag: String) = apply { this.tag = tag }

        fun build() = FileLogFormatStrategy(this)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

/*
 * Writes each message to logcat at its own priority and tag.
 */
package com.melledor.utils.logger

import android.util.Log

class LogcatStrategy : LogStrategy {
    override fun log(priority: Int, tag: String?, message: String) {
        Log.println(priority, tag, message)
    }
}

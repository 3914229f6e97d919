package com.melledor.utils

import android.content.Context
import com.tencent.bugly.crashreport.CrashReport

object BuglyUtil {
    /**
     * Starts crash reporting for appId, tagging reports with the channel and app version.
     */
    fun init(context: Context, debug: Boolean, appId: String, channel: String, version: String?) {
        val strategy = CrashReport.UserStrategy(context)
        strategy.appChannel = channel
        strategy.appVersion = version
        CrashReport.initCrashReport(context, appId, debug, strategy)
    }

    fun setUserId(id: String) {
        CrashReport.setUserId(id)
    }
}

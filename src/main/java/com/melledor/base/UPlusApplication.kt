/*
 * Sets up process-wide services when the app starts: the static application reference, utilities,
 * MMKV storage, two log outputs and crash reporting through BuglyUtil. The steps run in order, so
 * each later one can use what earlier ones prepared.
 */
package com.melledor.base

import android.app.Application
import com.melledor.base.constans.mmkv.MMKVConfig
import com.melledor.base.util.ReleaseUtil
import com.melledor.utils.BuglyUtil
import com.melledor.utils.PackageUtils
import com.melledor.utils.Utils
import com.melledor.utils.logger.FileLogAdapter
import com.melledor.utils.logger.FileLogFormatStrategy
import com.melledor.utils.logger.LogcatAdapter
import com.melledor.utils.logger.LogcatStrategy
import com.melledor.utils.logger.Logger
import com.melledor.utils.logger.SimpleFormatStrategy
import com.tencent.mmkv.MMKV

class UPlusApplication : Application() {
    companion object {
        lateinit var application: Application
    }
    override fun onCreate() {
        super.onCreate()
        application = this
        Utils.init(application)
        // MMKV is initialized before initLogger and the Bugly setup read MMKVConfig values.
        MMKV.initialize(this)
        initLogger()

        BuglyUtil.init(
                this,
                MMKVConfig.debug,
                "YOUR_BUGLY_APP_ID",
                ReleaseUtil.getChannelName(),
                PackageUtils.getVersionName()
        )
    }

    private fun initLogger() {
        val formatStrategy = SimpleFormatStrategy.newBuilder()
                .showThreadInfo(true)
                .logStrategy(LogcatStrategy())
                .tag("_MELLEDOR")
                .build()
        Logger.addLogAdapter(object : LogcatAdapter(formatStrategy) {
            // Checked on each log call with priority and tag ignored, so changing
            // MMKVConfig.logPrint turns logcat output on or off at once.
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                return MMKVConfig.logPrint
            }
        })
        val fileStrategy = FileLogFormatStrategy.newBuilder()
                .tag("_PANDA")
                .build()
        // No filter is overridden here, so file logging does not follow logPrint.
        Logger.addLogAdapter(FileLogAdapter(fileStrategy))
    }
}

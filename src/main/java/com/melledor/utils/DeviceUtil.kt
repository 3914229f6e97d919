/*
 * Assembles a one-line diagnostic string, labelled in Chinese, from the app version, Android build
 * fields, RAM and storage figures, the current network type and the screen configuration. Every
 * value is a computed property getter. Each read of deviceInfo therefore queries ActivityManager,
 * StatFs, NetworkUtils and the system Resources afresh rather than caching. Byte counts pass
 * through getFormatSize and are shown as available/total pairs.
 */
package com.melledor.utils

import android.app.ActivityManager
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.Environment
import android.os.StatFs

/**
 * 设备信息工具类
 */
class DeviceUtil {
    /**
     * Members sit in the companion object, so callers read DeviceUtil.deviceInfo without an
     * instance.
     */
    companion object {
        /**
         * Memory and storage appear as available/total, e.g. "1.50GB/3.00GB". Only the screen
         * getters catch exceptions, so a failure in a storage or memory getter propagates out of
         * this one.
         */
        val deviceInfo: String get() = "APP版本：${PackageUtils.getVersionName()}, " + "Android版本：${Build.VERSION.RELEASE}_${Build.VERSION.SDK_INT}, " + "产品名称：${Build.PRODUCT}, " + "硬件制造商：${Build.MANUFACTURER}, " + "系统定制商：${Build.BRAND}, " + "手机型号：${Build.MODEL}, " + "硬件名称：${Build.HARDWARE}, " +
                "内存RAM：${getFormatSize(availableMemory)}/${getFormatSize(totalMemory)}, " + "闪存ROM：${getFormatSize(availableROM)}/${getFormatSize(totalROM)}, " + "当前使用网络：$netWorkState, " + "SmallestWidth：$configurationInfo, " + "DisplayMetrics：$displayMetricsInfo"

        private val netWorkState: String
            get() {
                var state = ""
                // The network state is compared by identity against the NetState constants, and
                // any other value falls back to "无网络". getNetworkState can be called once per
                // branch tested.
                if (NetworkUtils.getNetworkState() === NetState.WIFI) {
                    state = "WIFI"
                } else if (NetworkUtils.getNetworkState() === NetState.MOBILE) {
                    state = "手机网络"
                } else {
                    state = "无网络"
                }
                return state
            }

        /**
         * 应用版本号
         *
         * @return
         */
        private val buildInfo: String
            get() {
                return PackageUtils.getVersionName() + "-" + PackageUtils.getVersionCode()
            }

        /**
         * 获取手机硬件信息的类
         * 参数用于获取原始dpi下的宽度
         *
         * @return
         */
        private val configurationInfo: String
            get() {
                // Gives the smallest screen width in dp, e.g. "360dp". Any exception yields an
                // empty string, so deviceInfo still builds.
                return try {
                    Resources.getSystem().configuration.smallestScreenWidthDp
                        .toString() + "dp"
                } catch (e: Exception) {
                    ""
                }
            }

        /**
         * 获取手机硬件信息的类
         * 用于获取屏幕的实际信息
         *
         * @return
         */
        private val displayMetricsInfo: String
            get() {
                return try {
                    // Yields an empty string on any exception, like configurationInfo.
                    Resources.getSystem().displayMetrics.toString()
                } catch (e: Exception) {
                    ""
                }
            }

        /**
         * 获得内部闪存可用空间大小
         */
        private val availableROM: Long
            get() {
                // Free bytes of the file system holding the external storage directory, computed
                // as available blocks times block size using Long values.
                val path = Environment.getExternalStorageDirectory()
                val stat = StatFs(path.path)
                val blockSize = stat.blockSizeLong
                val availableBlocks = stat.availableBlocksLong
                return availableBlocks * blockSize
            }

        /**
         * 获得内部闪存总空间大小
         */
        private val totalROM: Long
            get() {
                // Uses the same volume as availableROM, but with the total block count, so the two
                // form a matching free/total pair.
                val path = Environment.getExternalStorageDirectory()
                val stat = StatFs(path.path)
                val blockSize = stat.blockSizeLong
                val blockCount = stat.blockCountLong
                return blockCount * blockSize
            }

        /**
         * 根据大小显示存储单位
         *
         * @param size
         * @return
         */
        private fun getFormatSize(size: Long): String {
            // Converts bytes to KB, then moves to MB and then GB only while the value exceeds 1024
            // of the current unit, stopping at GB. Anything up to 1024 bytes, including 0, prints
            // as "1KB". Example: 1536 bytes give "1.50KB", and 3221225472 bytes give 3145728 KB,
            // then 3072 MB, then "3.00GB". String.format uses the default locale, so the decimal
            // separator can be a comma.
            var fileSize = size.toDouble() / 1024.0

            //不足1KB
            if (fileSize <= 1) {
                return "1KB"
            }
            var tempSize = String.format("%.2f", fileSize)
            tempSize = "${tempSize}KB"

            //大于1MB
            if (fileSize / 1024.0 > 1) {
                fileSize = fileSize / 1024.0
                tempSize = String.format("%.2f", fileSize)
                tempSize = "${tempSize}MB"
            } else {
                return tempSize
            }
            //大于1GB
            if (fileSize / 1024.0 > 1) {
                fileSize = fileSize / 1024.0
                tempSize = String.format("%.2f", fileSize)
                tempSize = "${tempSize}GB"
            } else {
                return tempSize
            }
            return tempSize
        }


        /**
         * 获取堆区内存。
         *
         * @return 内存
         */
        private val memory: String
            get() {
                val mActivityManager =
                    Utils.getApplication().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val memoryClass = mActivityManager.memoryClass
                println("memory: $memoryClass")
                val maxMemory = (Runtime.getRuntime().maxMemory() * 1.0 / (1024 * 1024)).toFloat()
                val totalMemory =
                    (Runtime.getRuntime().totalMemory() * 1.0 / (1024 * 1024)).toFloat()
                val freeMemory =
                    (Runtime.getRuntime().freeMemory() * 1.0 / (1024 * 1024)).toFloat()
                return "maxMemory: $maxMemory totalMemory:$totalMemory freeMemory:$freeMemory"
            }

        /**
         * 获取可用内存
         *
         * @return 可用内存 字节
         */
        private val availableMemory: Long
            get() {
                // Fills a fresh ActivityManager.MemoryInfo and returns its availMem, in bytes.
                val mActivityManager =
                    Utils.getApplication().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                var available: Long = 0
                if (mActivityManager != null) {
                    val outInfo = ActivityManager.MemoryInfo()
                    mActivityManager.getMemoryInfo(outInfo)
                    available = outInfo.availMem
                }
                return available
            }

        /**
         * 获取总内存(RAM)
         *
         * @return 总内存 字节
         */
        private val totalMemory: Long
            get() {
                // Runs the same query as availableMemory but returns totalMem, the device's total
                // RAM in bytes.
                val mActivityManager =
                    Utils.getApplication().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                var totalMemory: Long = 0
                if (mActivityManager != null) {
                    val outInfo = ActivityManager.MemoryInfo()
                    mActivityManager.getMemoryInfo(outInfo)
                    totalMemory = outInfo.totalMem
                }
                return totalMemory
            }
    }
}

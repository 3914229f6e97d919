/*
 * Reports facts about the running app package: its id, version name and code, and the developer
 * setting that finishes activities. It also starts installation of an APK file. Every lookup goes
 * through the application returned by Utils.getApplication(), and the private constructor means
 * the class is used only through its companion functions.
 */
package com.melledor.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings
import androidx.core.content.FileProvider
import java.io.File

/**
 * 系统包装类/信息类
 */
class PackageUtils private constructor() {

    companion object {

        /**
         * 获取Application Id
         */
        @JvmStatic
        fun getApplicationId(): String = Utils.getApplication()?.applicationInfo?.packageName ?: ""


        /**
         * 获取版本号
         *
         * @return String
         */
        @JvmStatic
         fun getVersionName(): String? {
            val packageManager = Utils.getApplication().getPackageManager()
            try {
                // The lookup is for this app's own package, so the NameNotFoundException branch
                // and the null return serve only as a fallback.
                return packageManager.getPackageInfo(Utils.getApplication().getPackageName(), 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            return null
        }

        /**
         * 获取builder号
         */
        @JvmStatic
         fun getVersionCode(): Int {
            val packageManager = Utils.getApplication().getPackageManager()
            try {
                // A failed lookup returns 0.
                return packageManager.getPackageInfo(Utils.getApplication().getPackageName(), 0).versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            return 0
        }


        /**
         * 安装APK
         */
        @JvmStatic
        fun installApk(context: Context, file: File) {
            val intent = Intent(Intent.ACTION_VIEW) //android.intent.action.VIEW
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            var uri = Uri.parse("file://$file")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //如果 SDK 版本 >= 7.0 ，必须 通过ContentProvider 传递数据
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                uri = FileProvider.getUriForFile(
                    context,
                    "com.calmevex.uplus.fileProvider",
                    file
                )
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            context.startActivity(intent)

            // The current process is killed right after the installer activity is started, so no
            // caller code after installApk runs.
            Process.killProcess(Process.myPid())

        }


        /**
         * 是否开启了开发者选项中的「不保留活动」
         */
        @JvmStatic
        fun isAlwaysFinish(): Boolean {
            // The setting reads 1 when it is enabled. A missing value defaults to 0, which gives
            // false.
            return Settings.Global.getInt(Utils.getApplication().contentResolver, Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) == 1
        }


    }
}

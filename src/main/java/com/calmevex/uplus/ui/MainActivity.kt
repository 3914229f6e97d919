/*
 * Hosts the app's main screen. It tags crash reports with the stored phone number and adds a
 * CourseFragment to the root container. On data load it compares a cached version record with the
 * installed build to decide whether to show an update dialog. Forced updates always show, while
 * optional ones show only when the stored last-shown time is before today's midnight. A back press
 * exits only if it comes within two seconds of the previous one.
 */
package com.calmevex.uplus.ui

import com.google.gson.Gson
import com.calmevex.uplus.R
import com.calmevex.uplus.ui.course.CourseFragment
import com.calmevex.uplus.ui.dialog.UpdateAppDialog
import com.melledor.base.base.UPlusBaseActivity
import com.melledor.base.bean.ProfileResultBean
import com.melledor.base.constans.mmkv.MMKVConfig
import com.melledor.utils.BuglyUtil
import com.melledor.utils.DateUtils
import com.melledor.utils.PackageUtils
import com.melledor.utils.ToastUtils

class MainActivity : UPlusBaseActivity() {

    /**
     * Time in milliseconds of the last back press that showed the exit hint; it starts at zero, so
     * the first press always shows the hint.
     */
    private var exitTime: Long = 0

    override fun bindLayout(): Int = R.layout.activity_main

    override fun initView() {
        BuglyUtil.setUserId(MMKVConfig.phone)
        supportFragmentManager.beginTransaction()
            .add(R.id.fl_root, CourseFragment(), "CourseFragment")
            .commit()
    }

    override fun initData() {
        // Parses the JSON stored in MMKV; Gson returns null for null or empty input, and the
        // null-safe apply below then skips the whole check.
        val versionInfo = Gson().fromJson(MMKVConfig.versionInfo, ProfileResultBean.VersionInfo::class.java)
        // 版本信息不为null，并且版本号大于app当前版本号，则显示更新弹窗
        versionInfo?.apply {
            if (buildId > PackageUtils.getVersionCode()) {
                if (forceUpdate == 1) { // 强制更新
                    UpdateAppDialog.newInstance(versionInfo, true).show(supportFragmentManager)
                } else { // 普通更新
                    // 上次更新弹窗时间早于今天零点，则弹出更新弹窗，否则不显示
                    if (DateUtils.getTodayZeroPointTimestamps() > MMKVConfig.lastShowUpdateTime) {
                        UpdateAppDialog.newInstance(versionInfo, false).show(supportFragmentManager)
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        // Example: presses at 1000 ms and 2500 ms are 1500 ms apart, so the second one exits;
        // presses at 1000 ms and 3500 ms are 2500 ms apart, so the hint shows again and the timer
        // restarts.
        if (System.currentTimeMillis() - exitTime > 2000) {
            ToastUtils.show(this, "再按一次退出程序")
            exitTime = System.currentTimeMillis()
        } else {
            super.onBackPressed()
        }
    }
}

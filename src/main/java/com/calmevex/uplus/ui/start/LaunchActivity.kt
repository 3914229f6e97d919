/*
 * Splash screen that picks the first real screen. initData records the start time and asks
 * LaunchViewModel for the profile, passing the version code and channel name. The result comes
 * back through getProfileLiveData into initIntent. initIntent waits out whatever is left of a
 * two-second minimum, then opens login or the main screen. Back pushes the whole task to the
 * background instead of closing the splash.
 */
package com.calmevex.uplus.ui.start

import android.content.Intent
import androidx.lifecycle.Observer
import com.calmevex.uplus.R
import com.calmevex.uplus.ui.MainActivity
import com.calmevex.uplus.ui.login.view.LoginActivity
import com.calmevex.uplus.ui.start.viewModel.LaunchViewModel
import com.melledor.base.base.UPlusBaseVMActivity
import com.melledor.base.bean.ProfileResultBean
import com.melledor.base.constans.mmkv.MMKVConfig
import com.melledor.base.util.ReleaseUtil
import com.melledor.utils.PackageUtils
import kotlinx.android.synthetic.main.activity_launch.*

class LaunchActivity : UPlusBaseVMActivity<LaunchViewModel>() {
    override fun bindLayout(): Int {
        return R.layout.activity_launch
    }

    // Holds the millisecond timestamp set in initData. initIntent subtracts it to find out how
    // long the splash has already been shown.
    private var startTime = 0L

    override fun provideViewModel(): Class<LaunchViewModel> {
        return LaunchViewModel::class.java
    }

    override fun initView() {
        // When the app is already running and this is not the task root, the splash closes itself
        // instead of stacking on top.
        if (!isTaskRoot) {
            finish()
        }
    }

    override fun initData() {
        startTime = System.currentTimeMillis()
        val extraParams = HashMap<String, Any>().apply {
            put("channelName", ReleaseUtil.getChannelName())
        }
        // The value 13 is passed as is. extraParams carries only the channel name.
        mViewModel.getProfile(13, PackageUtils.getVersionCode(), extraParams)
    }

    override fun startObserver() {
        super.startObserver()
        // Every value emitted, including null, goes to initIntent. A null bean takes the else
        // branch there.
        mViewModel.getProfileLiveData.observe(this, Observer {
            initIntent(it)
        })
    }

    private fun initIntent(profileResultBean: ProfileResultBean?) {
        // Example: if the profile arrives after 700 ms, the delay is 1300 ms. If it arrives after
        // 2500 ms, the value is -500, which is clamped to 0 so navigation runs at once.
        var showLaunchTime = 2000 - (System.currentTimeMillis() - startTime)
        if (showLaunchTime < 0) {
            showLaunchTime = 0L
        }
        // This branch is taken only when versionInfo is present, buildId is greater than the
        // installed version code, and forceUpdate equals 1. For example, buildId 20 against code
        // 18 with forceUpdate 0 goes to the else branch.
        if (profileResultBean?.versionInfo != null
            && profileResultBean.versionInfo?.buildId!! > PackageUtils.getVersionCode()
            && profileResultBean.versionInfo?.forceUpdate == 1
        ) {
            //有新版本
            cl_root.postDelayed({
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }, showLaunchTime)
        } else {

            cl_root.postDelayed({
                // A blank token sends the user to login. Any other token opens the main screen.
                if (MMKVConfig.token.isBlank()) {
                    startActivity(
                        Intent(this, LoginActivity::class.java)
                    )
                } else {
                    startActivity(
                        Intent(this, MainActivity::class.java)
                    )
                }
                // The splash finishes after starting either target, so it does not stay in the
                // back stack.
                finish()
            }, showLaunchTime)
        }
    }

    override fun onBackPressed() {
        // Back is overridden to move the task to the background instead of finishing this
        // activity.
        moveTaskToBack(true)
    }
}

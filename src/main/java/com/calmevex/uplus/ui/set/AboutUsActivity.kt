/*
 * Shows the about screen: the installed version name, a back button and two agreement entries.
 * Each entry opens WebActivity, passing a page title and url as intent extras. Each time the
 * screen resumes, it reapplies the status bar styling with rlTitle as the title bar.
 */
package com.calmevex.uplus.ui.set

import androidx.core.os.bundleOf
import com.gyf.immersionbar.ImmersionBar
import com.calmevex.uplus.R
import com.calmevex.uplus.ui.h5.WebActivity
import com.melledor.base.base.UPlusBaseActivity
import com.melledor.utils.PackageUtils
import com.melledor.utils.setOnClickWithTrigger
import android.content.Intent
import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsActivity : UPlusBaseActivity() {
    override fun bindLayout(): Int {
        return R.layout.activity_about_us
    }

    override fun initData() {

    }

    override fun initView() {
        tvTitle.text = "关于我们"
        // The version name is read once, when the view is set up, so the text always matches the
        // installed build.
        tv_app_version.text = "版本号：${PackageUtils.getVersionName()}"

        ivBack.setOnClickWithTrigger {
            finish()
        }
        tv_server_use_agreement.setOnClickWithTrigger {
            // WebActivity gets its page from the "title" and "url" extras. Both agreement handlers
            // use these same two keys.
            val bundle = bundleOf(
                "title" to "服务使用协议",
                "url" to "https://client.app-host.example/h5/Serviceuse"
            )
            startActivity(Intent(this, WebActivity::class.java).apply {
                putExtras(bundle)
            })
        }
        tv_privacy_agreement.setOnClickWithTrigger {
            val bundle = bundleOf(
                "title" to "隐私协议",
                "url" to "https://client.app-host.example/h5/privacy3"
            )
            startActivity(Intent(this, WebActivity::class.java).apply {
                putExtras(bundle)
            })
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs in onResume rather than initView. As a result, the dark status bar font and
        // the title bar offset are applied again whenever the screen comes back to the foreground.
        ImmersionBar
            .with(this)
            .titleBar(rlTitle)
            .statusBarDarkFont(true)
            .navigationBarEnable(false)
            .init()
    }
}

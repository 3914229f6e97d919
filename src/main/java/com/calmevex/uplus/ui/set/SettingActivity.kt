/*
 * Provides the settings screen with three actions: back, a link to the about screen, and logout.
 * Logout asks for confirmation in a CommonDialog. On confirm, the stored token is removed and
 * LoginActivity starts in a cleared task, so no earlier screen is left to go back to. Like the
 * about screen, it reapplies the status bar styling in onResume.
 */
package com.calmevex.uplus.ui.set

import android.content.Intent
import android.view.View
import com.gyf.immersionbar.ImmersionBar
import com.calmevex.uplus.R
import com.calmevex.uplus.ui.login.view.LoginActivity
import com.melledor.base.base.UPlusBaseActivity
import com.melledor.base.constans.mmkv.MMKVConfig
import com.melledor.base.constans.mmkv.MMKVKey
import com.melledor.base.dialog.CommonDialog
import com.melledor.mvx.dialog.BaseDialogFragment
import com.melledor.utils.setOnClickWithTrigger
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : UPlusBaseActivity() {
    override fun bindLayout(): Int {
        return R.layout.activity_setting
    }

    override fun initData() {

    }

    override fun initView() {
        tvTitle.text = "设置"
        ivBack.setOnClickWithTrigger {
            finish()
        }
        tv_about_us.setOnClickWithTrigger {
            startActivity(Intent(this, AboutUsActivity::class.java))
        }
        tv_logout.setOnClickWithTrigger {
            // A new dialog is built on every tap. It is shown through supportFragmentManager, so
            // it is managed as a fragment of this activity.
            CommonDialog.Builder()
                .setTitle("退出登录")
                .setContent("你确定要退出当前登录吗？")
                .setLeftButton(
                    "取消",
                    object : CommonDialog.Builder.OnButtonClickListener {
                        override fun onButtonClick(
                            view: View,
                            dialogFragment: BaseDialogFragment
                        ) {
                            // Cancel only closes the dialog. The token and the current screen are
                            // left as they are.
                            dialogFragment.dismissDialog()
                        }
                    }
                )
                .setRightButton("退出", object : CommonDialog.Builder.OnButtonClickListener {
                    override fun onButtonClick(
                        view: View, dialogFragment: BaseDialogFragment
                    ) {
                        dialogFragment.dismissDialog()
                        // The token is removed before the login screen starts, so the stored
                        // session is already gone when login appears.
                        MMKVConfig.remove(MMKVKey.KEY_TOKEN)
                        val intent = Intent(this@SettingActivity, LoginActivity::class.java)
                        // FLAG_ACTIVITY_CLEAR_TASK together with FLAG_ACTIVITY_NEW_TASK removes
                        // every activity in the task, including this one. Back from login
                        // therefore cannot return to logged-in screens, and no explicit finish is
                        // needed here.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(intent)
                    }
                })
                .build().show(supportFragmentManager)
        }
    }

    override fun onResume() {
        super.onResume()
        ImmersionBar
            .with(this)
            .titleBar(rlTitle)
            .statusBarDarkFont(true)
            .navigationBarEnable(false)
            .init()
    }
}

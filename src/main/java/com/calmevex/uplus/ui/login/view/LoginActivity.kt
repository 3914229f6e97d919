/*
 * Runs phone login with an SMS code. Taps go to LoginViewModel, whose LiveData results drive the
 * screen: error text, a 60-second resend countdown, or MainActivity on success. A stored debug
 * code typed into both fields opens a debug dialog instead of logging in. The agreement line
 * carries three links to WebActivity, and initData may offer an update from stored version info.
 */
package com.calmevex.uplus.ui.login.view

import android.content.Intent
import android.graphics.Color
import android.os.CountDownTimer
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.calmevex.uplus.R
import com.calmevex.uplus.ui.MainActivity
import com.calmevex.uplus.ui.dialog.DebugDialog
import com.calmevex.uplus.ui.dialog.UpdateAppDialog
import com.calmevex.uplus.ui.h5.WebActivity
import com.calmevex.uplus.ui.login.viewmodel.LoginViewModel
import com.melledor.base.base.UPlusBaseVMActivity
import com.melledor.base.bean.ProfileResultBean
import com.melledor.base.constans.mmkv.MMKVConfig
import com.melledor.utils.DateUtils
import com.melledor.utils.PackageUtils
import com.melledor.utils.SpanUtils
import com.melledor.utils.setOnClickWithTrigger
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : UPlusBaseVMActivity<LoginViewModel>() {
    override fun bindLayout(): Int {
        return R.layout.activity_login
    }

    override fun provideViewModel(): Class<LoginViewModel> {
        return LoginViewModel::class.java
    }

    override fun initView() {
        tv_get_sms_code.setOnClickWithTrigger {
            // A successful send comes back through getSmsCodeLiveData, which disables this button
            // and starts the countdown.
            mViewModel.getSmsCode(et_phone.text.toString(), 0, 1)
        }
        tv_login.setOnClickWithTrigger {
            val phone = et_phone.text.toString().trim()
            val code = et_sms_code.text.toString().trim()
            // The debug path needs a non-null debugCode equal to both the trimmed phone and the
            // trimmed code. If debugCode is null, both comparisons are false and the normal login
            // runs.
            if (MMKVConfig.debugCode?.equals(phone) == true &&
                MMKVConfig.debugCode?.equals(code) == true
            ) {
                val debugDialog = DebugDialog(this)
                // A dialog shown for a finishing activity has no valid window, so the show is
                // skipped in that case.
                if (!isFinishing) {
                    debugDialog.show()
                }
            } else {
                mViewModel.login(et_phone.text.toString(), et_sms_code.text.toString())
            }
        }
        // LinkMovementMethod routes taps to the ClickableSpans below. The transparent highlight
        // color hides the press highlight on the tapped link.
        tv_agreement.movementMethod = LinkMovementMethod.getInstance()
        tv_agreement.highlightColor = ContextCompat.getColor(mContext, R.color.color_transparent)
        tv_agreement.text = SpanUtils()
            .append("注册即代表您已阅读并同意\n")
            .setForegroundColor(Color.parseColor("#999999"))
            .append("《服务使用协议》")
            .setClickSpan(object : ClickableSpan() {
                // Each link is drawn in the link color with no underline. The three spans differ
                // only in the title and URL passed to WebActivity.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#38c8ff")
                    ds.isUnderlineText = false
                }

                override fun onClick(widget: View) {
                    val intent = Intent(this@LoginActivity, WebActivity::class.java)
                    intent.putExtra("title", "服务使用协议")
                    intent.putExtra("url", "https://h5host.example/h5/Serviceuse")
                    startActivity(intent)
                }
            })
            .append(" 《隐私协议》")
            .setClickSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#38c8ff")
                    ds.isUnderlineText = false
                }

                override fun onClick(widget: View) {
                    val intent = Intent(this@LoginActivity, WebActivity::class.java)
                    intent.putExtra("title", "隐私协议")
                    intent.putExtra("url", "https://h5host.example/h5/privacy3")
                    startActivity(intent)
                }
            })
            .append(" 《安全声明》")
            .setClickSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#38c8ff")
                    ds.isUnderlineText = false
                }

                override fun onClick(widget: View) {
                    val intent = Intent(this@LoginActivity, WebActivity::class.java)
                    intent.putExtra("title", "安全声明")
                    intent.putExtra("url", "https://h5host.example/h5/VRsafe")
                    startActivity(intent)
                }
            }).create()
    }

    override fun initData() {
        // Gson returns null when the stored JSON is null, and the let below then skips the update
        // check.
        val versionInfo = Gson().fromJson(MMKVConfig.versionInfo, ProfileResultBean.VersionInfo::class.java)
        versionInfo?.let {
            // An update is offered only when the stored buildId exceeds the installed version
            // code. For example, buildId 12 against installed 11 shows the dialog, while equal
            // values show nothing.
            if (it.buildId > PackageUtils.getVersionCode()) {
                if (it.forceUpdate == 1) {
                    // 强制升级
                    UpdateAppDialog.newInstance(it, true).show(supportFragmentManager)
                } else {
                    // The optional prompt appears only if the start of today is later than
                    // lastShowUpdateTime. A time stamped earlier today therefore suppresses it
                    // until the next day.
                    if (DateUtils.getTodayZeroPointTimestamps() > MMKVConfig.lastShowUpdateTime) {
                        // 新版本提示，每天最多一次
                        UpdateAppDialog.newInstance(it, false).show(supportFragmentManager)
                    }
                }
            }
        }
    }

    override fun startObserver() {
        super.startObserver()
        mViewModel.dataCheckFailedLiveData.observe(this, Observer {
            tv_error_info.text = it
        })
        mViewModel.getSmsCodeLiveData.observe(this, Observer {
            if (it) {
                tv_get_sms_code.isEnabled = false
                startCountDown()
            }
        })
        mViewModel.loginResultLiveData.observe(this, Observer {
            if (it) {
                // A negative request code means no result is delivered back. finish then removes
                // the login screen from the back stack.
                startActivityForResult(
                    Intent(this, MainActivity::class.java),
                    -1
                )
                finish()
            }

        })
    }

    private var mCountDownTimer: CountDownTimer? = null

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling keeps onTick and onFinish from touching views after the activity is gone.
        mCountDownTimer?.cancel()
    }

    private fun startCountDown() {
        mCountDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                tv_get_sms_code.isEnabled = true
                tv_get_sms_code.text = "获取验证码"
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division floors the remaining seconds, so 59,400 ms left shows 59. A
                // tick comes about once per second until onFinish restores the button.
                tv_get_sms_code.text = "${millisUntilFinished / 1000}秒后重发"
            }
        }.start()
    }
}

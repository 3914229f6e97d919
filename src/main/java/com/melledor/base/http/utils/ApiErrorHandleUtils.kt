/*
 * Reacts to API errors passed to preHandle. An unknown error is shown as a toast on the top
 * activity, and an expired token starts a logout flow. That flow clears the stored token and
 * builds one shared dialog, created once and then reused. The dialog's button opens the login
 * screen in a fresh task. The companion's fields keep this state between calls, the synchronized
 * handler keeps concurrent errors from racing on it, and other codes are ignored.
 */
package com.melledor.base.http.utils

import android.content.Intent
import android.view.View
import com.melledor.base.constans.mmkv.MMKVConfig
import com.melledor.base.dialog.CommonDialog
import com.melledor.base.http.error.ApiErrorCode
import com.melledor.base.http.result.ApiException
import com.melledor.mvx.dialog.BaseDialogFragment
import com.melledor.utils.ActivityManager
import com.melledor.utils.ToastUtils

class ApiErrorHandleUtils {
    companion object {
        private var mTokenExpiredDialog: CommonDialog? = null
        /**
         * While set, a code 102 is ignored by handleTokenExpired until a new token is stored.
         */
        private var mIsTokenExpiredInTheProcessing = false
        fun preHandle(apiException: ApiException) {
            when (apiException.errorCode) {
                //异常需要显示提示的组件
                ApiErrorCode.UNKNOWN -> ToastUtils.show(
                    ActivityManager.getTopActivity(),
                    apiException.errorMsg
                )
                //token过期需处理的特殊逻辑
                ApiErrorCode.TOKEN_EXPIRED -> handleTokenExpired()
                else -> {

                }
            }
        }

        @Synchronized
        private fun handleTokenExpired() {
            // Runs on the first expiry, or again once a new token has been stored, so a burst of
            // failing requests in between shows the dialog only once.
            if (!mIsTokenExpiredInTheProcessing || MMKVConfig.token.isNotBlank()) {
                mIsTokenExpiredInTheProcessing = true
                // Clearing the token is what lets the check above tell a stale session from a
                // fresh login.
                MMKVConfig.token = ""
                if (mTokenExpiredDialog == null) {
                    mTokenExpiredDialog =
                        CommonDialog.Builder().setTitle("登录信息已过期，请重新登录").setRightButton(
                            "确定",
                            object : CommonDialog.Builder.OnButtonClickListener {
                                override fun onButtonClick(
                                    view: View,
                                    dialogFragment: BaseDialogFragment
                                ) {
                                    val intent = Intent("com.calmevex.uplus.ui.login.view.LoginActivity")
                                    // Clearing the task drops the back stack, so the user cannot
                                    // return to screens from the expired session.
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    ActivityManager.getTopActivity().startActivity(intent)
                                }
                            }).build()
                }
                if (mTokenExpiredDialog != null) {
                    mTokenExpiredDialog?.show(ActivityManager.getTopActivity().supportFragmentManager)
                }
            }
        }
    }

}

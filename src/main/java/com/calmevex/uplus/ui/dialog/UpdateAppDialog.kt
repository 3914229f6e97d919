/*
 * Shows an app-update prompt built from a version record and a must-update flag that arrive as
 * fragment arguments, then downloads and installs the APK. A confirm click either installs a file
 * that is already downloaded or goes through the permission chain. That chain asks for storage
 * permissions first and, on Android O and later, the install-unknown-apps permission, which comes
 * back through onActivityResult before the download starts. Download callbacks are posted through
 * mHandler, and onDestroyView clears it, so queued work stops with the view. mApkFile is shared
 * state: once a download succeeds, later clicks install that file instead of downloading again.
 */
package com.calmevex.uplus.ui.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.core.os.bundleOf

import com.calmevex.uplus.R
import com.melledor.base.base.UPlusBaseDialogFragment
import com.melledor.base.bean.ProfileResultBean
import com.melledor.base.constans.mmkv.MMKVConfig
import com.melledor.base.dialog.CommonDialog
import com.melledor.base.util.DownloadUtil
import com.melledor.base.util.RequestPermissionHelper
import com.melledor.mvx.dialog.BaseDialogFragment
import com.melledor.utils.DateUtils
import com.melledor.utils.FileUtil
import com.melledor.utils.SpanUtils
import com.melledor.utils.ToastUtils
import com.melledor.utils.setOnClickWithTrigger

import java.io.File

class UpdateAppDialog : UPlusBaseDialogFragment() {

    /**
     * Set only after a successful download. While it is null, the next confirm click starts the
     * permission and download chain.
     */
    private var mApkFile: File? = null
    private var mVersionInfo: ProfileResultBean.VersionInfo? = null
    /**
     * When true, tv_must_update is shown in place of the rl_down layout, and the download code
     * hides and restores that button instead.
     */
    private var mIsMustUpdate = false
    /**
     * Handler() with no Looper binds to the thread that creates the dialog. Download callbacks
     * post through it, so their view updates run on that thread.
     */
    private val mHandler = MyHandler()

    override fun getOutCancelable(): Boolean {
        return false
    }

    override fun getStyle(): Int {
        return R.style.translucentDialogTheme
    }

    override fun isOffsetY() = true

    override fun getLayoutResId() = R.layout.dialog_update_app

    /**
     * Reads the keys that newInstance writes. If versionInfo is missing or not a VersionInfo, the
     * as? cast gives null, nothing below runs, and no button gets a click listener.
     */
    override fun initView(view: View) {
        arguments?.apply {
            mVersionInfo = getSerializable("versionInfo") as? ProfileResultBean.VersionInfo
            mIsMustUpdate = getBoolean("isMustUpdate", false)
        }
        mVersionInfo?.let {
            if (mIsMustUpdate) {
                requireView().findViewById<RelativeLayout>(R.id.rl_down).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_must_update).visibility =
                    View.VISIBLE
            }
            // Builds a two-colour label from the version number prefixed with v and a fixed
            // suffix. For example, buildVersion 2.1 gives "v2.1" in blue, followed by the suffix
            // in dark grey.
            requireView().findViewById<TextView>(R.id.tv_version).text = SpanUtils()
                .append("v${it.buildVersion}").setForegroundColor(Color.parseColor("#FF00A0FF"))
                .append("版本更新").setForegroundColor(Color.parseColor("#FF333333")).create()
            requireView().findViewById<TextView>(R.id.tv_remark).text = it.remark
            requireView().findViewById<TextView>(R.id.TextView_cancel)
                .setOnClickWithTrigger {
                    // Each button first records the start of today in
                    // MMKVConfig.lastShowUpdateTime, and only then acts.
                    MMKVConfig.lastShowUpdateTime = DateUtils.getTodayZeroPointTimestamps()
                    dismissDialog()
                }
            requireView().findViewById<TextView>(R.id.TextView_sure)
                .setOnClickWithTrigger {
                    MMKVConfig.lastShowUpdateTime = DateUtils.getTodayZeroPointTimestamps()
                    // A click after a finished download reuses the stored file rather than
                    // fetching it again.
                    if (mApkFile != null) {
                        installApk(mContext, mApkFile)
                    } else {
                        checkStoragePermissions()
                    }
                }
            requireView().findViewById<TextView>(R.id.tv_must_update)
                .setOnClickWithTrigger {
                    MMKVConfig.lastShowUpdateTime = DateUtils.getTodayZeroPointTimestamps()
                    if (mApkFile != null) {
                        installApk(mContext, mApkFile)
                    } else {
                        checkStoragePermissions()
                    }
                }
        }
    }

    // Returning from the unknown-sources settings screen
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The settings screen mostly answers RESULT_CANCELED, so the permission itself is asked.
        if (requestCode == INSTALL_PERMISSION_CODE && mContext.packageManager.canRequestPackageInstalls()) {
            if (mApkFile != null) {
                // The delayed install goes through mHandler, so onDestroyView cancels it if the
                // dialog goes away within the 2000 ms.
                mHandler.postDelayed({ installApk(mContext, mApkFile) }, 2000)
            } else {
                downloadApk()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Passing null removes every pending runnable and message, including queued progress
        // updates, the end-of-download update and a delayed install.
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Starts with storage permissions. Only if they are accepted does it move on to the install
     * permission or the download.
     */
    private fun checkStoragePermissions() {
        requestPermissionHelper.requestPermission(arrayOf(
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
        ), object : RequestPermissionHelper.Accepted {
            override fun run() {
                // Before Android O there is no per-app install permission to check, so the
                // download starts directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (mContext.packageManager?.canRequestPackageInstalls() == true) {
                        downloadApk()
                    } else {
                        toInstallPermissionSettingIntent()
                    }
                } else {
                    downloadApk()
                }
            }
        }, object : RequestPermissionHelper.Rejected {
            override fun run(rejected: Array<out String>) {
                // Only when something was denied does it offer a dialog whose right button opens
                // this app's system details page.
                if (rejected.isNotEmpty()) {
                    val commonDialog = CommonDialog.Builder()
                        .setContent("您已经禁止了读写权限,是否现在去开启")
                        .setLeftButton("取消", object : CommonDialog.Builder.OnButtonClickListener {
                            override fun onButtonClick(
                                view: View,
                                dialog: BaseDialogFragment
                            ) {
                                dialog.dismissDialog()
                            }
                        }).setRightButton("好的", object : CommonDialog.Builder.OnButtonClickListener {
                            override fun onButtonClick(
                                view: View,
                                dialog: BaseDialogFragment
                            ) {
                                dialog.dismissDialog()
                                val intent = Intent().apply {
                                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                    data = Uri.parse("package:${mContext.packageName}")
                                    addCategory(Intent.CATEGORY_DEFAULT)
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                }
                                startActivity(intent)
                            }
                        }).build()
                    commonDialog.show(childFragmentManager)
                }
            }
        })
    }

    /**
     * Hides whichever button is active and shows the progress layout, then downloads it.url into
     * the cache directory. The it.url!! throws if the url is null.
     */
    private fun downloadApk() {
        mVersionInfo?.let {
            if (mIsMustUpdate) {
                requireView().findViewById<TextView>(R.id.tv_must_update).visibility = View.GONE
            } else {
                requireView().findViewById<RelativeLayout>(R.id.rl_down).visibility = View.GONE
            }
            requireView().findViewById<LinearLayout>(R.id.ll_progress).visibility = View.VISIBLE
            DownloadUtil.downloadFile(FileUtil.getCacheDir(), it.url!!) {
                doOnDownloading { _, progress ->
                    mHandler.post {
                        // Skips zero progress and updates that arrive when the fragment has no
                        // view. For example, progress 42 sets the bar to 42 and a label containing
                        // 42%.
                        if (progress > 0 && view?.findViewById<ProgressBar>(R.id.fileSeekBar) != null) {
                            requireView().findViewById<ProgressBar>(R.id.fileSeekBar).progress = progress
                            requireView().findViewById<TextView>(R.id.tv_progress).text =
                                "正在下载$progress%"
                        }
                    }
                }
                doOnDownloadSuccess { file ->
                    onDownloadEnd(true, file)
                }
                doOnDownloadFailed { _, _ ->
                    onDownloadEnd(false, null)
                }
            }
        }
    }

    /**
     * Both outcomes pass through mHandler. On success it stores the file, relabels the active
     * button and launches the install. Either way it restores the hidden button and hides the
     * progress layout, so a failed download can be retried with another click.
     */
    private fun onDownloadEnd(success: Boolean, file: File?) {
        mHandler.post {
            if (success) {
                mApkFile = file
                if (context != null) {
                    ToastUtils.show(context!!, "下载成功")
                }
                // If success comes with a null file, mApkFile is set to null and the next click
                // downloads again.
                file?.let {
                    if (mIsMustUpdate) {
                        view?.findViewById<TextView>(R.id.tv_must_update)?.text = "立即安装"
                    } else {
                        view?.findViewById<TextView>(R.id.TextView_sure)?.text = "立即安装"
                    }
                    installApk(mContext, it)
                }
            } else if (context != null) {
                ToastUtils.show(context!!, "下载失败！")
            }
            if (mIsMustUpdate) {
                view?.findViewById<TextView>(R.id.tv_must_update)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<RelativeLayout>(R.id.rl_down)?.visibility = View.VISIBLE
            }
            view?.findViewById<LinearLayout>(R.id.ll_progress)?.visibility = View.GONE
        }
    }

    /**
     * Opens the system unknown-sources page for this package. Its result returns to
     * onActivityResult under INSTALL_PERMISSION_CODE.
     */
    private fun toInstallPermissionSettingIntent() {
        val packageURI = Uri.parse("package:${mContext.packageName}")
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
        startActivityForResult(intent, INSTALL_PERMISSION_CODE)
    }

    /**
     * Does nothing for a null file.
     */
    private fun installApk(context: Context, file: File?) {
        file?.let {
            // Makes the file readable by every user, which the plain file URI used before Android
            // N depends on.
            it.setReadable(true, false)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The string comes from File.toString, which is the file's path.
            var uriData: Uri? = Uri.parse("file://$file")
            // From Android N a file URI given to another app throws FileUriExposedException, so a
            // FileProvider content URI with a read grant is used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val fileProviderName = "com.calmevex.uplus.fileProvider"
                // getUriForFile throws IllegalArgumentException if no provider with this authority
                // is declared or if the file lies outside that provider's configured paths.
                uriData = FileProvider.getUriForFile(context, fileProviderName, it)
            }
            intent.setDataAndType(uriData, "application/vnd.android.package-archive")
            context.startActivity(intent)
        }
    }

    companion object {
        /**
         * Ties the startActivityForResult call to the check in onActivityResult.
         */
        private const val INSTALL_PERMISSION_CODE = 1000

        @JvmStatic
        fun newInstance(
            versionInfo: ProfileResultBean.VersionInfo, isMustUpdate: Boolean
        ): UpdateAppDialog {
            val dialog = UpdateAppDialog()
            // These keys must match the strings read in initView.
            dialog.arguments = bundleOf(
                "versionInfo" to versionInfo,
                "isMustUpdate" to isMustUpdate
            )
            return dialog
        }
    }

    /**
     * handleMessage only calls the base class. The handler is used just for posted runnables and
     * never for messages.
     */
    internal class MyHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
        }
    }
}

/*
 * Drives UpdateAppDialog through LoginActivity. offer writes a version 2.0.0 offer both to the
 * server and into MMKVConfig.versionInfo. dialog builds a LoginActivity, drains the looper and
 * returns the dialog found under its tag, or null when none is shown. The tests cover the forced
 * and optional layouts and the cancel that stores today's midnight. They also cover a download
 * from the server into the cache folder followed by a FileProvider install intent, a download that
 * ends after dismissal, the unknown-sources settings path, an empty URL, and denied storage
 * permissions leading to app settings. Permissions are set on the shadows before the click.
 */
package com.calmevex.uplus

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.calmevex.uplus.stubs.ApiServer
import com.calmevex.uplus.ui.dialog.UpdateAppDialog
import com.calmevex.uplus.ui.login.view.LoginActivity
import com.google.gson.Gson
import com.melledor.base.bean.ProfileResultBean
import com.melledor.base.constans.mmkv.MMKVConfig
import com.melledor.utils.DateUtils
import com.melledor.utils.FileUtil
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.ServerSocket
import java.net.URL

/** UpdateAppDialog as LoginActivity shows it from the versionInfo the splash stores. */
@RunWith(RobolectricTestRunner::class)
class UpdateAppDialogTest {
    private lateinit var server: ApiServer
    private lateinit var login: LoginActivity
    /**
     * Read on each use because Robolectric provides a new application for each test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = useServer()
        // Each test gets new temporary folders, so FileProvider's cached roots must be cleared
        // before an install URI is built.
        forgetFileProviderRoots()
    }

    /**
     * The APK's address on the shared server, built from its port and apkPath().
     */
    private val apkUrl get() = "http://127.0.0.1:${server.port}${server.apkPath()}"

    private fun offer(force: Int, url: String? = null) {
        server.setVersionInfo(2, "2.0.0", force, "remark")
        // The dialog is shown from this stored JSON. Passing url replaces the download link, for
        // example "" for an invalid link or a socket the test holds open.
        MMKVConfig.versionInfo = Gson().toJson(ProfileResultBean.VersionInfo(2, force, "2.0.0", "remark", url ?: apkUrl))
    }

    private fun dialog(): UpdateAppDialog? {
        login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Drains posted work so a dialog shown through a fragment transaction has been added
        // before the lookup.
        shadowOf(Looper.getMainLooper()).idle()
        // Casting to the nullable type makes a missing tag give null instead of failing.
        return login.supportFragmentManager.findFragmentByTag("UpdateAppDialog") as UpdateAppDialog?
    }

    private fun UpdateAppDialog.view(id: Int): TextView = requireView().findViewById(id)

    private fun UpdateAppDialog.shown(id: Int) = requireView().findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun forcedShowsOnlyUpdateEvenAfterCancelToday() {
        // Records a cancel already made today; a forced offer must still show.
        MMKVConfig.lastShowUpdateTime = DateUtils.getTodayZeroPointTimestamps()
        offer(1)
        val d = dialog()!!
        assertTrue(d.shown(R.id.tv_must_update))
        assertFalse(d.shown(R.id.rl_down))
        // Not cancelable, so back or an outside touch cannot close the forced dialog.
        assertFalse(d.isCancelable)
        assertEquals("v2.0.0版本更新", d.view(R.id.tv_version).text.toString())
        assertEquals("remark", d.view(R.id.tv_remark).text)
    }

    @Test
    fun optionalCancelKeepsItAwayForTheDay() {
        offer(0)
        val d = dialog()!!
        assertTrue(d.shown(R.id.rl_down))
        assertFalse(d.shown(R.id.tv_must_update))
        d.view(R.id.TextView_cancel).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Cancel stores today's midnight as lastShowUpdateTime, so the second dialog() call below
        // finds no dialog on the same day.
        assertEquals(DateUtils.getTodayZeroPointTimestamps(), MMKVConfig.lastShowUpdateTime)
        assertFalse(d.isAdded)
        assertNull(dialog())
    }

    @Test
    fun grantedDownloadLandsInCacheAndInstalls() {
        // Storage and install permissions are both granted, so the click goes straight to the
        // download.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        offer(0)
        val d = dialog()!!
        d.view(R.id.TextView_sure).performClick()
        assertTrue(d.shown(R.id.ll_progress))
        // Waits for the success toast because the download runs off the main thread.
        waitFor("the download") { ShadowToast.getTextOfLatestToast() == "下载成功" }
        // The progress text must still hold a percentage from the last update even though the
        // progress row is hidden afterwards.
        assertTrue(d.view(R.id.tv_progress).text.matches(Regex("正在下载\\d+%")))
        assertEquals("立即安装", d.view(R.id.TextView_sure).text)
        assertFalse(d.shown(R.id.ll_progress))
        // The file name is formed from the offered version, and its bytes must equal a fresh fetch
        // of the same URL.
        val file = File(FileUtil.getCacheDir(), "uplus-2.0.0.apk")
        assertArrayEquals(URL(apkUrl).readBytes(), file.readBytes())
        val install = shadowOf(login).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content", install.data!!.scheme)
        // The install intent must carry a content URI under the app's FileProvider authority.
        assertEquals("com.calmevex.uplus.fileProvider", install.data!!.authority)
    }

    @Test
    fun downloadEndingAfterTheDialogClosedStillInstalls() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // A bare socket on a free port accepts the request but answers only when the test writes,
        // which holds the download open while the dialog is dismissed; soTimeout limits accept to
        // 10 s.
        val held = ServerSocket(0).apply { soTimeout = 10000 }
        offer(0, "http://127.0.0.1:${held.localPort}/a.apk")
        val d = dialog()!!
        d.view(R.id.TextView_sure).performClick()
        held.accept().use { asked ->
            d.dismissDialog()
            shadowOf(Looper.getMainLooper()).idle()
            // A minimal HTTP response with a three-byte body; closing the socket at the end of use
            // ends the stream.
            asked.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 3\r\n\r\napk".toByteArray())
        }
        // peek leaves the intent queued for the assertion below.
        waitFor("the install") { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(Intent.ACTION_VIEW, shadowOf(login).nextStartedActivity.action)
    }

    @Test
    fun installsNotAllowedOpensUnknownSourcesSettings() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        // Install requests are not allowed, so tapping update must lead to the unknown-sources
        // settings page instead of a download.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        offer(1)
        dialog()!!.view(R.id.tv_must_update).performClick()
        // Started for a result, so it is read from the for-result queue.
        val intent = shadowOf(login).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, intent.action)
        assertEquals("package:com.calmevex.uplus", intent.dataString)
    }

    @Test
    fun badUrlReportsFailureAndBringsButtonsBack() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // With an empty URL the download fails at once, so one looper drain is enough before the
        // toast and the restored buttons are checked.
        offer(0, "")
        val d = dialog()!!
        d.view(R.id.TextView_sure).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("下载失败！", ShadowToast.getTextOfLatestToast())
        assertTrue(d.shown(R.id.rl_down))
        assertFalse(d.shown(R.id.ll_progress))
    }

    @Test
    fun deniedPermissionOffersAppSettings() {
        // No permissions are granted here, so the click must prompt for both.
        offer(0)
        val d = dialog()!!
        d.view(R.id.TextView_sure).performClick()
        val asked = shadowOf(login).lastRequestedPermission
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        // The denial is delivered by hand through the activity's callback, as the system would do
        // after the prompt.
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PERMISSION_DENIED, PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        // The explanation dialog is a child of UpdateAppDialog, not of the activity.
        val common = d.childFragmentManager.findFragmentByTag("CommonDialog") as DialogFragment
        assertEquals("您已经禁止了读写权限,是否现在去开启", common.requireView().findViewById<TextView>(R.id.tv_content).text)
        common.requireView().findViewById<TextView>(R.id.tv_right).performClick()
        val settings = shadowOf(login).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.calmevex.uplus", settings.dataString)
    }
}

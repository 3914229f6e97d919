/*
 * Robolectric checks of the manifest wiring. The built application is UPlusApplication, and both
 * UPlusApplication.application and Utils.getApplication return it. The launcher intent names
 * LaunchActivity, and the login screen resolves by its action string. A second test writes a file
 * into FileUtil's cache folder and reads it back through the fileProvider authority.
 */
package com.calmevex.uplus

import android.content.Intent
import androidx.core.content.FileProvider
import com.calmevex.uplus.ui.login.view.LoginActivity
import com.calmevex.uplus.ui.start.LaunchActivity
import com.melledor.base.UPlusApplication
import com.melledor.utils.FileUtil
import com.melledor.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun appStartsFromItsManifest() {
        assertTrue(app is UPlusApplication)
        assertSame(app, UPlusApplication.application)
        assertSame(app, Utils.getApplication())
        // The !! fails the test if the package has no launcher entry.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LaunchActivity::class.java.name, launch.component!!.className)
        // ApiErrorHandleUtils opens the login screen by its action.
        val byAction = app.packageManager.resolveActivity(Intent("com.calmevex.uplus.ui.login.view.LoginActivity"), 0)!!
        assertEquals(LoginActivity::class.java.name, byAction.activityInfo.name)
    }

    @Test
    fun fileProviderCoversTheDownloadFolder() {
        forgetFileProviderRoots()
        val apk = File(FileUtil.getCacheDir(), "a.apk").apply { writeText("apk") }
        val uri = FileProvider.getUriForFile(app, "com.calmevex.uplus.fileProvider", apk)
        assertEquals("content", uri.scheme)
        // Reading through the content resolver checks that the provider both maps the file to a
        // content uri and serves its bytes.
        assertEquals("apk", app.contentResolver.openInputStream(uri)!!.reader().readText())
    }
}

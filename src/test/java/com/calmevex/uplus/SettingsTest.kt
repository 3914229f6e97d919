/*
 * Checks the settings screen under Robolectric. The about-us row opens AboutUsActivity, whose
 * version label and two agreement links open WebActivity with fixed titles and URLs. The logout
 * row opens a CommonDialog whose cancel, recreation and confirm paths either keep or drop the
 * stored token. tap clicks a view and then drains the main looper, so started activities and
 * fragment changes are visible to the next assertion. logoutDialog stores a token before opening
 * the dialog so each logout test can tell whether it was cleared.
 */
package com.calmevex.uplus

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.calmevex.uplus.ui.h5.WebActivity
import com.calmevex.uplus.ui.login.view.LoginActivity
import com.calmevex.uplus.ui.set.AboutUsActivity
import com.calmevex.uplus.ui.set.SettingActivity
import com.melledor.base.constans.mmkv.MMKVConfig
import com.melledor.base.dialog.CommonDialog
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * JUnit creates a new instance for each test, so every test gets its own set-up activity, and
     * the recreate in one test does not reach the others.
     */
    private val controller = Robolectric.buildActivity(SettingActivity::class.java).setup()
    private val settings = controller.get()

    /**
     * Searches the activity's window by default; pass a dialog fragment's view to reach buttons
     * that are not in the activity layout.
     */
    private fun tap(id: Int, on: View = settings.window.decorView) {
        on.findViewById<View>(id).performClick()
        // Draining the looper lets posted clicks, fragment transactions and activity starts finish
        // before the caller asserts.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun aboutUsShowsTheVersionAndOpensBothAgreements() {
        tap(R.id.tv_about_us)
        val next = shadowOf(settings).nextStartedActivity
        assertEquals(AboutUsActivity::class.java.name, next.component!!.className)
        // The started intent is passed in so the activity is built with the same intent the system
        // would deliver.
        val about = Robolectric.buildActivity(AboutUsActivity::class.java, next).setup().get()
        assertEquals("版本号：1.0.0", about.findViewById<TextView>(R.id.tv_app_version).text.toString())
        // Each tap's intent is consumed by nextStartedActivity, so the pairs come out in click
        // order: the service agreement first, then privacy.
        val pages = listOf(R.id.tv_server_use_agreement, R.id.tv_privacy_agreement).map {
            tap(it, about.window.decorView)
            shadowOf(about).nextStartedActivity.run {
                assertEquals(WebActivity::class.java.name, component!!.className)
                getStringExtra("title") to getStringExtra("url")
            }
        }
        assertEquals(listOf("服务使用协议" to "https://client.app-host.example/h5/Serviceuse",
            "隐私协议" to "https://client.app-host.example/h5/privacy3"), pages)
    }

    private fun logoutDialog(): View {
        // A non-empty token is stored first so the tests can tell whether logout cleared it.
        MMKVConfig.token = "t"
        tap(R.id.tv_logout)
        // The cast fails the test if the tag is missing or belongs to another kind of fragment.
        return (settings.supportFragmentManager.findFragmentByTag("CommonDialog") as CommonDialog).requireView()
    }

    @Test
    fun cancellingLogoutOnlyClosesTheDialog() {
        tap(R.id.tv_left, logoutDialog())
        assertNull(settings.supportFragmentManager.findFragmentByTag("CommonDialog"))
        // The unchanged token and the absence of a started activity show that cancelling did
        // nothing beyond closing the dialog.
        assertEquals("t", MMKVConfig.token)
        assertNull(shadowOf(settings).nextStartedActivity)
    }

    // The system recreates the fragment from its class; the builder's listeners are gone with the
    // old one, so the recreated dialog closes and nothing is logged out.
    @Test
    fun recreatingTheScreenClosesTheOpenDialog() {
        logoutDialog()
        // recreate destroys the activity and builds a new one from its saved state, so the
        // assertions must use the new instance.
        val again = controller.recreate().get()
        ShadowLooper.idleMainLooper()
        assertNull(again.supportFragmentManager.findFragmentByTag("CommonDialog"))
        assertEquals("t", MMKVConfig.token)
    }

    @Test
    fun confirmingLogoutDropsTheTokenAndRestartsAtLogin() {
        tap(R.id.tv_right, logoutDialog())
        assertEquals("", MMKVConfig.token)
        val next = shadowOf(settings).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Masking with the two flags checks that both are set while allowing any other flags the
        // launch adds.
        assertEquals(flags, next.flags and flags)
    }
}

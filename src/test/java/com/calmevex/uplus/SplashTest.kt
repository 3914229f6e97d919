package com.calmevex.uplus

import android.content.Intent
import com.calmevex.uplus.stubs.ApiServer
import com.calmevex.uplus.ui.MainActivity
import com.calmevex.uplus.ui.login.view.LoginActivity
import com.calmevex.uplus.ui.start.LaunchActivity
import com.melledor.base.constans.mmkv.MMKVConfig
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit.MILLISECONDS

/** The splash: profile stored, token refreshed, then login or main, never before 2 s. */
@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() { server = useServer() }

    /**
     * Starts the splash as the launcher does and returns the screen it opens. The splash counts its
     * 2 s by the wall clock (real time here) while its delay runs on the looper's clock, so the time
     * from the start is the real time spent waiting for the server plus the looper's time after it.
     */
    private fun next(): String {
        val start = System.currentTimeMillis()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("com.calmevex.uplus", LaunchActivity::class.java.name)
        val splash = Robolectric.buildActivity(LaunchActivity::class.java, launcher).setup().get()
        waitFor("the profile") { MMKVConfig.debugCode != null }
        val waited = (System.currentTimeMillis() - start).coerceAtMost(1999)
        ShadowLooper.idleMainLooper(1999 - waited, MILLISECONDS)
        if (waited < 1999) assertNull(shadowOf(splash).nextStartedActivity)
        ShadowLooper.idleMainLooper(waited + 1, MILLISECONDS)
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test
    fun storesProfileAndOpensLoginWithoutToken() {
        server.setDebugCode("13512345678")
        server.setVersionInfo(1, "1.0.1", 0, "fixes")
        assertEquals(LoginActivity::class.java.name, next())
        assertEquals("13512345678", MMKVConfig.debugCode)
        assertTrue(MMKVConfig.versionInfo.contains("\"buildVersion\":\"1.0.1\""))
    }

    @Test
    fun refreshesStoredTokenAndOpensMain() {
        val old = server.issueToken("13800000001")
        MMKVConfig.token = old
        assertEquals(MainActivity::class.java.name, next())
        assertNotEquals(old, MMKVConfig.token)
        assertEquals("13800000001", MMKVConfig.phone)
        assertEquals(old, server.requests.single { it.path == "/ac-common/oauth/refresh" }.header("access-token"))
    }

    @Test
    fun expiredStoredTokenStillLeavesForLogin() {
        MMKVConfig.token = "expired"
        val controller = Robolectric.buildActivity(LaunchActivity::class.java).setup()
        val splash = controller.get()
        waitFor("the splash to move on") { ShadowLooper.idleMainLooper(100, MILLISECONDS); splash.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertEquals("", MMKVConfig.token)
        controller.pause().stop().destroy()
    }

    @Test
    fun forcedNewerBuildOpensLoginEvenWithToken() {
        server.setVersionInfo(2, "2.0.0", 1, "must update")
        MMKVConfig.token = server.issueToken("13800000001")
        assertEquals(LoginActivity::class.java.name, next())
    }
}

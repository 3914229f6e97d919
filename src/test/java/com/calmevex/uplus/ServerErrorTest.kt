/*
 * Checks the app's shared handling of server errors under Robolectric. A 101 given to a view
 * model's unifiedProcessException must show its message as a toast. A stored token the server does
 * not know must empty MMKVConfig.token and show a CommonDialog whose confirm button starts
 * LoginActivity in a new, cleared task. A success with null data must throw for a typed result but
 * give a plain object for Any. setUp resets the shared server before each test so requests and
 * settings from earlier tests do not carry over.
 */
package com.calmevex.uplus

import android.content.Intent
import android.widget.TextView
import com.calmevex.uplus.ui.MainActivity
import com.calmevex.uplus.ui.login.view.LoginActivity
import com.melledor.base.constans.mmkv.MMKVConfig
import com.melledor.base.dialog.CommonDialog
import com.melledor.base.bean.BuyStatusBean
import com.melledor.base.http.result.ApiException
import com.melledor.base.http.result.BaseResult
import com.melledor.base.http.result.handleHttpResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The shared handling of server errors 101 (a toast) and 102 (login expired), and of results without data. */
@RunWith(RobolectricTestRunner::class)
class ServerErrorTest {
    /**
     * Runs before every test so MMKVConfig.server already points at the reset server when the
     * first activity starts a request.
     */
    @Before
    fun setUp() { useServer() }

    // The server refuses only phones that the app's own check already refuses, so the 101 goes
    // through the view model's shared error handling directly.
    @Test
    fun error101ShowsItsMessage() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The exception is handed straight to the view model, so no request is made, and the toast
        // must carry the message exactly as given.
        login.mViewModel.unifiedProcessException(ApiException(101, "手机号格式错误"))
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast())
    }

    // Logged in again, a second expiry in the same process is handled as the first.
    @Test
    fun error102ClearsTokenAndLeadsToLoginEachTime() {
        repeat(2) {
            // Set again each round because the handling empties it, and an unknown token is what
            // makes MainActivity's first request come back expired.
            MMKVConfig.token = "unknown"
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            val main = controller.get()
            val tag = CommonDialog::class.java.simpleName
            // The dialog is tagged with its class's simple name, and waiting for its view rather
            // than the fragment ensures the layout is inflated before its texts are read.
            waitFor("the expired dialog") { main.supportFragmentManager.findFragmentByTag(tag)?.view != null }
            assertEquals("", MMKVConfig.token)
            val view = main.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
            assertEquals("登录信息已过期，请重新登录", view.findViewById<TextView>(R.id.tv_title)!!.text.toString())
            view.findViewById<TextView>(R.id.tv_right)!!.performClick()
            val next = shadowOf(main).nextStartedActivity
            assertEquals("com.calmevex.uplus.ui.login.view.LoginActivity", next.action)
            // An exact match, so no other flag may be set on the intent.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
            // Finishing and destroying the activity leaves nothing behind, so the next round
            // starts from a fresh MainActivity.
            main.finish()
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun successWithoutDataIsNoTypedResult() {
        // Code 0 with null data: the typed call must throw IllegalStateException rather than put
        // null into a non-null BuyStatusBean.
        val typed = BaseResult<BuyStatusBean>(0, "success", null)
        assertThrows(IllegalStateException::class.java) { runBlocking { val bean: BuyStatusBean = handleHttpResult(typed) } }
        // For Any the same empty success is accepted and yields an object whose class is exactly
        // Any.
        assertEquals(Any::class.java, runBlocking { handleHttpResult(BaseResult<Any>(0, "success", null)) }.javaClass)
    }
}

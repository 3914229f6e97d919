/*
 * Drives LoginActivity against the ApiServer stub. Entering the stored debug code as both phone
 * and SMS code opens DebugDialog. Its confirmed settings land in MMKVConfig, and the next real
 * login sends debug=1. Any other phone with the same code goes on to a normal login request.
 */
package com.calmevex.uplus

import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import com.calmevex.uplus.stubs.ApiServer
import com.calmevex.uplus.ui.dialog.DebugDialog
import com.calmevex.uplus.ui.login.view.LoginActivity
import com.melledor.base.constans.mmkv.MMKVConfig
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Issue 6: the debug code typed on the login screen opens DebugDialog instead of logging in. */
@RunWith(RobolectricTestRunner::class)
class DebugDialogTest {
    private lateinit var server: ApiServer
    private lateinit var login: LoginActivity
    private var clicked = 0L
    /**
     * Eleven digits starting with 1, so it passes the phone format check.
     */
    private val code = "13900000009"

    @Before
    fun setUp() {
        server = useServer()
        MMKVConfig.debugCode = code // as the splash stores it; a phone, so a wrongful login would reach the server
        login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    /**
     * Only requests to the login path; the list stays empty while no login was sent.
     */
    private fun logins() = server.requests.filter { it.path == "/ac-common/oauth/sms/stu" }

    private fun typeAndLogin(phone: String, code: String) {
        login.findViewById<EditText>(R.id.et_phone).setText(phone)
        login.findViewById<EditText>(R.id.et_sms_code).setText(code)
        // tv_login drops a click within 500 ms (real time) of the last one
        Thread.sleep(maxOf(0L, clicked + 501 - System.currentTimeMillis()))
        // Recorded before the click, so the next wait is measured from this click.
        clicked = System.currentTimeMillis()
        login.findViewById<View>(R.id.tv_login).performClick()
    }

    @Test
    fun debugCodeOpensTheDialogWhoseSettingsTheNextLoginSends() {
        typeAndLogin(code, code)
        val dialog = ShadowDialog.getLatestDialog() as DebugDialog
        // DebugDialog checks rb_dev for any stored server outside 1 to 4, as well as for 1.
        assertTrue(dialog.findViewById<RadioButton>(R.id.rb_dev).isChecked)
        // Selects test, turns both switches on from off, then confirms; confirm must come last
        // because it reads the views and dismisses.
        for (id in listOf(R.id.rb_test, R.id.sw_debug, R.id.sw_log_print, R.id.tv_confirm)) {
            dialog.findViewById<View>(id).performClick()
        }
        assertFalse(dialog.isShowing)
        // rb_test is index 1 in mServerIds, stored as 1 + 1 = 2.
        assertEquals(2, MMKVConfig.server)
        assertTrue(MMKVConfig.debug && MMKVConfig.logPrint)

        val phone = "13800000002"
        login.findViewById<EditText>(R.id.et_phone).setText(phone)
        login.findViewById<View>(R.id.tv_get_sms_code).performClick()
        waitFor("the SMS code") { server.getSmsCode(phone) != null }
        // Getting the SMS code sent no login request.
        assertEquals(listOf<Any>(), logins())
        typeAndLogin(phone, server.getSmsCode(phone))
        waitFor("the login") { logins().isNotEmpty() }
        // single() also checks that exactly one login was sent.
        assertEquals(1, JSONObject(logins().single().body).getInt("debug"))
    }

    @Test
    fun anyOtherPhoneFallsThroughToLogin() {
        typeAndLogin("13800000003", code)
        waitFor("the login") { logins().isNotEmpty() }
        // No dialog of any kind was shown during this test.
        assertNull(ShadowDialog.getLatestDialog())
    }
}

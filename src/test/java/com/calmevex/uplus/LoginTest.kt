/*
 * Each test builds a fresh LoginActivity against the ApiServer stub and drives it through click.
 * click fills both fields, waits out the click lock and idles the main looper before reading
 * tv_error_info. The tests pin the order of the field checks and the 60 second countdown on the
 * SMS button. A wrong code leaves the token empty, while a right code stores phone and token and
 * opens MainActivity.
 */
package com.calmevex.uplus

import android.widget.TextView
import com.calmevex.uplus.stubs.ApiServer
import com.calmevex.uplus.ui.MainActivity
import com.calmevex.uplus.ui.login.view.LoginActivity
import com.melledor.base.constans.mmkv.MMKVConfig
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit.SECONDS

/** Getting an SMS code and logging in on LoginActivity against the server. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private lateinit var server: ApiServer
    private lateinit var login: LoginActivity
    private val phone = "13800000002"

    @Before
    fun setUp() {
        server = useServer()
        login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    /**
     * The !! fails fast if the layout lacks the view; the getters below look the view up again on
     * every access.
     */
    private fun v(id: Int) = login.findViewById<TextView>(id)!!
    private val et_phone get() = v(R.id.et_phone)
    private val et_sms_code get() = v(R.id.et_sms_code)
    private val tv_error_info get() = v(R.id.tv_error_info)
    private val tv_get_sms_code get() = v(R.id.tv_get_sms_code)
    private val tv_login get() = v(R.id.tv_login)

    private var lastClick = 0L

    /**
     * Types phone and code, clicks the view once the app's 500 ms click lock (by the wall clock)
     * has passed, and returns the error line.
     */
    private fun click(view: TextView, phone: String, code: String = ""): String {
        et_phone.setText(phone)
        et_sms_code.setText(code)
        // Sleeps until 500 ms after the last click; coerceAtLeast makes it zero once that time has
        // passed.
        Thread.sleep((lastClick + 500 - System.currentTimeMillis()).coerceAtLeast(0))
        view.performClick()
        lastClick = System.currentTimeMillis()
        // Runs posted main-thread work so the error line is current when read.
        ShadowLooper.idleMainLooper()
        return tv_error_info.text.toString()
    }

    private fun getCode(): String {
        click(tv_get_sms_code, phone)
        // The button turns disabled once the code request is under way, after which the stub holds
        // the code.
        waitFor("the SMS code") { !tv_get_sms_code.isEnabled }
        return server.getSmsCode(phone)!!
    }

    @Test
    fun smsCodeChecksPhoneThenCountsDown() {
        assertEquals("账户名不能为空", click(tv_get_sms_code, ""))
        assertEquals("请输入正确的手机号", click(tv_get_sms_code, "1380000000"))
        // Both bad phones were refused locally, so nothing reached the server.
        assertTrue(server.requests.isEmpty())
        getCode()
        // One second after the code: 60 - 1 = 59 seconds left.
        ShadowLooper.idleMainLooper(1, SECONDS)
        assertEquals("59秒后重发", tv_get_sms_code.text.toString())
        // Fifty-nine more seconds end the countdown, restoring the label and re-enabling the
        // button.
        ShadowLooper.idleMainLooper(59, SECONDS)
        assertEquals("获取验证码", tv_get_sms_code.text.toString())
        assertTrue(tv_get_sms_code.isEnabled)
    }

    @Test
    fun loginChecksFieldsInOrder() {
        assertEquals("账户名不能为空", click(tv_login, "", "123456"))
        // "138" is a malformed phone, yet the empty-code error is shown, so the code is checked
        // before the phone's format.
        assertEquals("验证码不能为空", click(tv_login, "138", ""))
        // Eleven digits but starting with 2, so only the format check refuses it.
        assertEquals("请输入正确的手机号", click(tv_login, "23800000002", "123456"))
        assertTrue(server.requests.isEmpty())
    }

    @Test
    fun wrongCodeIsRefusedAndRightCodeOpensMain() {
        click(tv_login, phone, "123456")
        waitFor("the refusal") { tv_error_info.text.toString() == "验证码错误" }
        // A refused login leaves the token empty.
        assertEquals("", MMKVConfig.token)
        click(tv_login, phone, getCode())
        waitFor("main") { shadowOf(login).nextStartedActivity?.component?.className == MainActivity::class.java.name }
        // The login screen finishes itself after starting MainActivity.
        assertTrue(login.isFinishing)
        assertEquals(phone, MMKVConfig.phone)
        assertTrue(MMKVConfig.token.isNotBlank())
    }
}

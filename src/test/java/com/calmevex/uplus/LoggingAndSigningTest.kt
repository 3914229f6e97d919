/*
 * Checks logging and signing end to end. Logger always writes to logs/log.txt but reaches logcat
 * only once MMKVConfig.logPrint is on. Calls through UPlusRetrofitClient.apiService log their JSON
 * bodies to that file. Each call carries nonce, timestamp and signature headers that
 * SecurityUtil.getSVRequestString recomputes. The login screen's agreement text holds three
 * clickable spans, and each opens WebActivity with a title and url.
 */
package com.calmevex.uplus

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import com.calmevex.uplus.stubs.ApiServer
import com.calmevex.uplus.ui.h5.WebActivity
import com.calmevex.uplus.ui.login.view.LoginActivity
import com.melledor.base.constans.mmkv.MMKVConfig
import com.melledor.base.http.UPlusRetrofitClient
import com.melledor.base.http.toRequestBody
import com.melledor.utils.SecurityUtil
import com.melledor.utils.logger.Logger
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Issue 3: Logger to file and logcat, HTTP logging and signing, the login agreement links. */
@RunWith(RobolectricTestRunner::class)
class LoggingAndSigningTest {
    private lateinit var server: ApiServer
    /**
     * The same file that FileLogFormatStrategy appends to under the app's files folder.
     */
    private fun log() = File(RuntimeEnvironment.getApplication().filesDir, "logs/log.txt").readText()
    private fun inLogcat(text: String) = ShadowLog.getLogs().any { text in it.msg }

    @Before
    fun setUp() {
        server = useServer()
    }

    @Test
    fun loggerWritesTheFileAlwaysAndLogcatOnlyWithLogPrint() {
        Logger.i("quiet message")
        MMKVConfig.logPrint = true
        Logger.e("loud message")
        // The default FILE_LOGGER tag would fail here, since the line's tag must contain "_PANDA".
        val line = log().lines().first { it.endsWith("quiet message") }
        assertTrue(line, "_PANDA" in line && "loud message" in log())
        // The quiet message was logged before logPrint was set, and Logger asks each adapter's
        // isLoggable on every call, so it never reached logcat.
        assertFalse(inLogcat("quiet message"))
        assertTrue(inLogcat("loud message"))
    }

    @Test
    fun requestsAreSignedLoggedWithBodiesAndParsed() {
        val phone = "13800000001"
        val api = UPlusRetrofitClient.apiService
        // Sent before any token is stored, so it goes without an access token.
        runBlocking { api.getSMSCode(mapOf("phone" to phone, "mode" to 0, "type" to 1).toRequestBody()) }
        server.setBuyStatus(phone, 2)
        // The stub issues the token, so the next call is accepted for this phone.
        MMKVConfig.token = server.issueToken(phone)
        // The stub sends status as the number 2, which parses into BuyStatusBean as the string
        // "2".
        assertEquals("2", runBlocking { api.getBuyStatus(7) }.data?.status)
        assertTrue(log(), "\"phone\":\"$phone\"" in log() && "\"status\":2" in log())

        val sms = server.requests.single { it.path == "/ac-common/ms-code" }
        // Without a token the header is absent, not empty.
        assertNull(sms.header("access-token"))
        val buy = server.requests.single { it.header("access-token") == MMKVConfig.token }
        val body = JSONObject(sms.body)
        // Every body field, read as a string, is part of the signed params.
        assertSigned(sms, body.keys().asSequence().associateWith { body.getString(it) })
        // getBuyStatus(7) is signed with qkType "7".
        val params = assertSigned(buy, mapOf("qkType" to "7"))
        val sign = buy.header("x-ca-signature")
        // Reversing the param order keeps the signature, because getSVRequestString sorts keys
        // before joining.
        assertEquals(sign, SecurityUtil.getSVRequestString(buy.path, params.toList().reversed().toMap()))
        // Changing one value, qkType 7 to 8, changes the signature.
        assertNotEquals(sign, SecurityUtil.getSVRequestString(buy.path, params + ("qkType" to "8")))
    }

    private fun assertSigned(r: ApiServer.Recorded, params: Map<String, String>): Map<String, String> {
        val nonce = r.header("x-ca-nonce")
        // The nonce must be exactly 32 upper-case hex digits.
        assertTrue(nonce, nonce.matches(Regex("[0-9A-F]{32}")))
        // The signed set is the request's params plus timestamp and nonce, both taken from the
        // request's own headers.
        val all = params + mapOf("timestamp" to r.header("x-ca-timestamp"), "nonce" to nonce)
        assertEquals(SecurityUtil.getSVRequestString(r.path, all), r.header("x-ca-signature"))
        return all
    }

    @Test
    fun agreementLinksOpenWebActivityWithTitleAndUrl() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val view = login.findViewById<TextView>(R.id.tv_agreement)
        val text = view.text as Spanned
        // For each clickable span: click it, check that the started activity is WebActivity, and
        // record the span's text with the title and url extras.
        val opened = text.getSpans(0, text.length, ClickableSpan::class.java).map { span ->
            span.onClick(view)
            val next = shadowOf(login).nextStartedActivity
            assertEquals(WebActivity::class.java.name, next.component?.className)
            val link = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).trim()
            "$link ${next.getStringExtra("title")} ${next.getStringExtra("url")}"
        }
        // Each title equals its link text without the surrounding brackets, and each url points to
        // its own page.
        assertEquals(listOf(
            "《服务使用协议》 服务使用协议 https://h5host.example/h5/Serviceuse",
            "《隐私协议》 隐私协议 https://h5host.example/h5/privacy3",
            "《安全声明》 安全声明 https://h5host.example/h5/VRsafe"), opened)
    }
}

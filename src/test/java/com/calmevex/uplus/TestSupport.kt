package com.calmevex.uplus

import android.os.Looper
import com.calmevex.uplus.stubs.ApiServer
import com.melledor.base.constans.mmkv.MMKVConfig
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * One server stand-in for the whole test run, reached the way the README's start does: server 1
 * (dev, plain http) and the JVM's http proxy pointed at it.
 */
object TestServer {
    val server: ApiServer by lazy {
        ApiServer().apply {
            start()
            System.setProperty("http.proxyHost", "127.0.0.1")
            System.setProperty("http.proxyPort", port.toString())
        }
    }
}

/** Points the app at a freshly reset server; call it before anything reaches the network. */
fun useServer(): ApiServer {
    MMKVConfig.server = 1
    return TestServer.server.apply { reset() }
}

/** Runs the main looper until cond holds, while the app's network threads answer. */
fun waitFor(what: String, timeoutMs: Long = 10000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        Thread.sleep(20)
    }
    fail("timed out waiting for $what")
}

/**
 * FileProvider keeps the folders it serves in a static cache, so within one JVM it would keep the
 * first test's temporary folders; a real process has one data folder. Call before using it.
 */
fun forgetFileProviderRoots() {
    (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache")
        .apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}

/*
 * Calls DownloadUtil.downloadFile with listeners set in its block and records what it reports. A
 * blank URL and an ftp URL must each report only a failure with an IllegalArgumentException,
 * before the call returns. An http URL that the server answers with 404 must report the status as
 * a failure and leave an existing file of the same name unchanged.
 */
package com.melledor.base.util

import com.calmevex.uplus.useServer
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** DownloadUtil turns away a URL that is blank or not http before it starts anything, and an error status. */
@RunWith(RobolectricTestRunner::class)
class DownloadUtilTest {
    @Test
    fun aUrlThatIsNotHttpFailsAtOnceWithoutStarting() {
        // A plain list is enough because both failures must arrive before downloadFile returns.
        val events = mutableListOf<String>()
        listOf("", "ftp://files.test/a.apk").forEach { url ->
            DownloadUtil.downloadFile("build/dl", url) {
                doOnStart { events += "start $it" }
                doOnDownloadFailed { u, e -> events += "failed '$u' ${e.javaClass.simpleName} ${e.message}" }
            }
        }
        assertEquals(listOf("failed '' IllegalArgumentException url格式错误", "failed 'ftp://files.test/a.apk' IllegalArgumentException url格式错误"), events)
    }

    @Test
    fun anErrorStatusFailsAndLeavesTheFileAlone() {
        useServer()
        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "dl").apply { mkdirs() }
        File(dir, "a.apk").writeText("kept")
        // A blocking queue because the result arrives on another thread; poll waits up to 10 s and
        // gives null on timeout, which fails the comparison.
        val events = LinkedBlockingQueue<String>()
        // The host is reached through the JVM http proxy that the shared server sets up.
        DownloadUtil.downloadFile(dir.path, "http://files.test/missing/a.apk") {
            doOnDownloadSuccess { events += "success" }
            doOnDownloadFailed { _, e -> events += "failed ${e.message}" }
        }
        assertEquals("failed response code 404", events.poll(10, TimeUnit.SECONDS))
        assertEquals("kept", File(dir, "a.apk").readText())
    }
}

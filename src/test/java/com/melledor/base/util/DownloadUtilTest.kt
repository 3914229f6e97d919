package com.melledor.base.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** DownloadUtil turns away a URL that is blank or not http before it starts anything. */
@RunWith(RobolectricTestRunner::class)
class DownloadUtilTest {
    @Test
    fun aUrlThatIsNotHttpFailsAtOnceWithoutStarting() {
        val events = mutableListOf<String>()
        listOf("", "ftp://files.test/a.apk").forEach { url ->
            DownloadUtil.downloadFile("build/dl", url) {
                doOnStart { events += "start $it" }
                doOnDownloadFailed { u, e -> events += "failed '$u' ${e.javaClass.simpleName} ${e.message}" }
            }
        }
        assertEquals(listOf("failed '' IllegalArgumentException url格式错误", "failed 'ftp://files.test/a.apk' IllegalArgumentException url格式错误"), events)
    }
}

package com.melledor.utils

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** MediaPlayerManager plays its URLs one after another on Robolectric's MediaPlayer and reports each state. */
@RunWith(RobolectricTestRunner::class)
class MediaPlayerManagerTest {
    @Test
    fun playsTheUrlsInOrderAndReportsEachState() {
        val urls = arrayOf("http://media.test/1.mp3", "http://media.test/2.mp3")
        urls.forEachIndexed { i, url -> ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(1000 * (i + 1), 100)) }
        val reports = mutableListOf<String>()
        val player = MediaPlayerManager().apply { addOnPlayStatusChangeListener { state, index -> reports += "$state $index" } }
        player.setUrls(*urls)
        player.startPlay()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(listOf("INITIALIZE 0", "PREPARING 0", "PREPARED 0", "PLAYING 0", "PREPARING 1", "PREPARED 1", "PLAYING 1", "COMPLETE 1"), reports)
        assertEquals(2000, player.duration)
        assertFalse(player.isPlaying)
    }
}

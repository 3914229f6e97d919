/*
 * Drives MediaPlayerManager on Robolectric's ShadowMediaPlayer. Each test registers, for each data
 * source, either a duration with a 100 ms preparation delay or an exception. It collects every
 * listener report as "STATE index", starts playback and advances the main looper's simulated clock
 * so that delays and tracks elapse at once. It then compares the whole report list. The
 * registrations are keyed by DataSource, so they only apply if the manager sets each source in the
 * same form.
 */
package com.melledor.utils

import android.net.Uri
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.FileNotFoundException
import java.time.Duration

/** MediaPlayerManager plays its URLs one after another on Robolectric's MediaPlayer and reports each state. */
@RunWith(RobolectricTestRunner::class)
class MediaPlayerManagerTest {
    @Test
    fun playsTheUrlsInOrderAndReportsEachState() {
        val urls = arrayOf("http://media.test/1.mp3", "http://media.test/2.mp3")
        // Track i lasts 1000 × (i + 1) ms, so 1000 ms and then 2000 ms, each after 100 ms of
        // preparation.
        urls.forEachIndexed { i, url -> ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(1000 * (i + 1), 100)) }
        val reports = mutableListOf<String>()
        val player = MediaPlayerManager().apply { addOnPlayStatusChangeListener { state, index -> reports += "$state $index" } }
        player.setUrls(*urls)
        player.startPlay()
        // 4 s covers 100 + 1000 + 100 + 2000 = 3200 ms of playback, so the last track finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // INITIALIZE comes only for the first track, and only the last track reports COMPLETE.
        assertEquals(listOf("INITIALIZE 0", "PREPARING 0", "PREPARED 0", "PLAYING 0", "PREPARING 1", "PREPARED 1", "PLAYING 1", "COMPLETE 1"), reports)
        // 2000 is the last track's length, not the 3000 ms sum.
        assertEquals(2000, player.duration)
        assertFalse(player.isPlaying)
    }

    @Test
    fun aPauseBeforePlaybackHoldsTheTrackUntilStartPlay() {
        val url = "http://media.test/1.mp3"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(1000, 100))
        val reports = mutableListOf<String>()
        val player = MediaPlayerManager().apply { addOnPlayStatusChangeListener { state, index -> reports += "$state $index" } }
        player.setUrls(url)
        player.pausePlay() // nothing is playing yet
        player.startPlay()
        // The expected list has no report for the earlier pause and no PREPARED or PLAYING after
        // this one, even though preparation finishes within the idle time.
        player.pausePlay() // while the track is preparing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(listOf("INITIALIZE 0", "PREPARING 0", "PAUSE 0"), reports)
        assertFalse(player.isPlaying)
        player.startPlay()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // Resuming goes straight to PLAYING, with no second PREPARING or PREPARED.
        assertEquals(listOf("INITIALIZE 0", "PREPARING 0", "PAUSE 0", "PLAYING 0", "COMPLETE 0"), reports)
    }

    @Test
    fun aMissingNextFileIsReportedAsAnError() {
        val app = Utils.getApplication()
        val files = listOf(File(app.cacheDir, "1.mp3").apply { writeText("mp3") }, File(app.cacheDir, "gone.mp3"))
        // Keyed as a context-and-URI source, which matches only a setDataSource(Context, Uri)
        // call.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(files[0])), ShadowMediaPlayer.MediaInfo(1000, 100))
        // setDataSource throws this exception for the second file, which is never created.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.fromFile(files[1])), FileNotFoundException(files[1].path))
        val reports = mutableListOf<String>()
        val player = MediaPlayerManager().apply { addOnPlayStatusChangeListener { state, index -> reports += "$state $index" } }
        player.setFiles(files.toMutableList())
        player.startPlay()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // The error comes at index 1 with no PREPARING 1 before it and no COMPLETE 0.
        assertEquals(listOf("INITIALIZE 0", "PREPARING 0", "PREPARED 0", "PLAYING 0", "ERROR 1"), reports)
    }
}

/*
 * Drives PlaybackService with intent actions over a three-ringtone queue that lives in the
 * playback repository, and checks the queue's index and playing state after each action.
 * ShadowMediaPlayer can only prepare URLs registered with addMediaInfo, so each URL gets 1,000 ms
 * of audio with no preparation delay before it is queued. The service is created in @Before, after
 * the queue is filled.
 */
package com.melretix.entertainment.ringsfree

import android.content.Intent
import com.melretix.entertainment.ringsfree.audio.PlaybackService
import com.melretix.entertainment.ringsfree.data.db.entity.Ringtone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    private val queue get() = MainApplication.appComponent.getPlaybackRepository()
    private val service = Robolectric.buildService(PlaybackService::class.java)

    @Before
    fun fillTheQueue() {
        listOf("r01", "r02", "r03").forEach {
            val url = "https://cdn.ringsfree.example/audio/$it.wav"
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(1_000, 0))
            queue.queue += Ringtone(id = it, url = url)
        }
        service.create()
    }

    private fun send(action: String) {
        // Each action arrives as a start command with flags 0 and start id 1.
        service.withIntent(Intent(action)).startCommand(0, 1)
        idleUntil { true }
    }

    @Test
    fun actionsPlayMoveThroughTheQueuePauseAndClose() {
        send("actionPlayPause")
        assertTrue(queue.isPlaying())
        send("actionPlayNext")
        assertEquals(1 to true, queue.index to queue.isPlaying())
        send("actionPlayPrevious")
        assertEquals(0 to true, queue.index to queue.isPlaying())
        send("actionPlayPause")
        assertFalse(queue.isPlaying())
        send("actionCloseNotify")
        // After the notification is closed, play starts again from index 0.
        send("actionPlayPause")
        assertEquals(0 to true, queue.index to queue.isPlaying())

        val binder = service.get().onBind(Intent()) as PlaybackService.LocalBinder
        assertSame(service.get(), binder.getService())
        service.destroy()
        // Destroying the service stops playback.
        assertFalse(queue.isPlaying())
    }

    @Test
    fun closingWhilePlayingKeepsThePlayer() {
        send("actionPlayPause")
        send("actionCloseNotify")
        // Closing the notification while playing stops the foreground state but keeps the player
        // running.
        assertTrue(queue.isPlaying())
        assertTrue(shadowOf(service.get()).isForegroundStopped)
    }
}

/*
 * Plays the queue entry that the playback repository marks as current, with one MediaPlayer at a
 * time. Each play releases the old player, builds a new one and starts it once asynchronous
 * preparation finishes. Play state goes to both the repository and the optional callback through
 * one helper. Turning the controller inactive stops playback and blocks new plays.
 */
package player

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.PowerManager
import com.melretix.entertainment.ringsfree.audio.PlaybackRepository
import utils.AppLogger

/** Plays the playback queue's current ringtone with Android's MediaPlayer. */
class PlayerController(private val context: Context, private val repository: PlaybackRepository) {
    private var player: MediaPlayer? = null
    private var prepared = false
    private var active = true
    private var callback: ((Boolean) -> Unit)? = null

    fun setCallback(callback: ((Boolean) -> Unit)?) { this.callback = callback }

    fun setActive(active: Boolean) {
        this.active = active
        if (!active) stop()
    }

    fun togglePlayPause() {
        val current = player
        when {
            // Until preparation ends the player cannot be paused or resumed, so a toggle at that
            // point restarts the current ringtone from scratch.
            current == null || !prepared -> play()
            current.isPlaying -> { current.pause(); setPlaying(false) }
            else -> { current.start(); setPlaying(true) }
        }
    }

    fun skip(next: Boolean) {
        if (repository.queue.isEmpty()) return
        // mod wraps in both directions: with 3 items, next from index 2 gives 0 and back from
        // index 0 gives 2.
        repository.index = (repository.index + if (next) 1 else -1).mod(repository.queue.size)
        play()
    }

    fun stop() {
        player?.release()
        player = null
        prepared = false
        setPlaying(false)
    }

    private fun play() {
        val ringtone = repository.current() ?: return
        if (!active) return
        stop()
        try {
            player = MediaPlayer().apply {
                setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK)
                setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build())
                // A null or empty url falls back to the local path.
                setDataSource(ringtone.url?.takeIf { it.isNotEmpty() } ?: ringtone.path)
                setOnPreparedListener { prepared = true; it.start(); setPlaying(true) }
                setOnCompletionListener { setPlaying(false) }
                prepareAsync()
            }
        } catch (e: Exception) {
            AppLogger.error("play ${ringtone.name}: ${e.message}")
            stop()
        }
    }

    private fun setPlaying(playing: Boolean) {
        repository.playing = playing
        callback?.invoke(playing)
    }
}

/*
 * Runs playback as an Android service that can be both bound and started. onCreate builds a
 * PlayerController around the app's playback repository and prepares a partial wake lock. Bound
 * clients reach the service through LocalBinder, and start intents go through handleIntent to the
 * controller. onDestroy detaches and deactivates the controller, then releases the media session
 * and wake lock.
 */
package com.melretix.entertainment.ringsfree.audio

import player.PlayerController
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.os.PowerManager
import android.support.v4.media.session.MediaSessionCompat
import androidx.core.content.ContextCompat
import com.melretix.entertainment.ringsfree.MainApplication

class PlaybackService : Service() {

    private var playerController: PlayerController? = null
    private val binder = LocalBinder()
    private var mediaSession: MediaSessionCompat? = null
    private lateinit var wakeLock: PowerManager.WakeLock

    /**
     * Routes the intent's action string to a controller call. A null intent or action returns at
     * once, an unknown action does nothing, and exceptions are printed instead of thrown.
     */
    private fun handleIntent(intent: Intent?): Boolean {
        try {
            when (intent?.action ?: return false) {
                "actionCloseNotify" -> {
                    // Stops the controller only when the repository reports nothing playing, so
                    // closing the notification during playback only leaves foreground.
                    if (!MainApplication.appComponent.getPlaybackRepository().isPlaying()) {
                        playerController?.stop()
                    }
                    stopForeground(true)
                }
                "actionPlayPause" -> playerController?.togglePlayPause()
                "actionPlayNext" -> playerController?.skip(true)
                "actionPlayPrevious" -> playerController?.skip(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    private fun releaseWakeLock() {
        // The lateinit check is needed because wakeLock is assigned only when the PowerManager
        // lookup in onCreate succeeds.
        if (this::wakeLock.isInitialized && wakeLock.isHeld) wakeLock.release()
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        playerController = PlayerController(this, MainApplication.appComponent.getPlaybackRepository())
        if (!this::wakeLock.isInitialized) {
            ContextCompat.getSystemService(this, PowerManager::class.java)
                ?.let {
                    wakeLock = it.newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK, PlaybackService::class.java.name
                    )
                    // Without reference counting, one release frees the lock no matter how many
                    // times it was acquired.
                    wakeLock.setReferenceCounted(false)
                }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The callback is cleared before the controller is dropped, so it stops calling into the
        // destroyed service.
        playerController?.setCallback(null)
        playerController?.setActive(false)
        playerController = null
        mediaSession?.release()
        mediaSession = null
        releaseWakeLock()
        stopForeground(true)
        stopSelf()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            handleIntent(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The system does not recreate the service after killing it.
        return Service.START_NOT_STICKY
    }

    inner class LocalBinder : Binder() {
        /**
         * Returns the outer service so in-process clients can call it directly.
         */
        fun getService() : PlaybackService = this@PlaybackService
    }
}

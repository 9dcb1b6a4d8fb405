package com.melretix.entertainment.ringsfree.audio

import com.melretix.entertainment.ringsfree.data.db.entity.Ringtone

/** The playback queue the screens fill, and whether its current ringtone is playing. */
class PlaybackRepository {
    val queue = mutableListOf<Ringtone>()
    var index = 0
    var playing = false

    fun isPlaying() = playing

    fun current(): Ringtone? = queue.getOrNull(index)
}

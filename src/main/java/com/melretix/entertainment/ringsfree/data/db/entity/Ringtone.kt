package com.melretix.entertainment.ringsfree.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.tp.tracking.event.SetRingType

@Entity(tableName = "ringtone")
data class Ringtone(
    @PrimaryKey var id: String = "",
    var name: String = "",
    var url: String? = null,
    var path: String? = null,
    var categoryId: String = "",
    var hashtags: String = "",
    var downloads: Int = 0,
    var date: String = "",
    var file: String? = null,
    var onlineRing: Int = 1,
    var waitingTimeDown: Int = 0,
    var setRingType: SetRingType? = null,
    var favorite: Boolean = false,
    var downloaded: Boolean = false,
    var savedAt: Long = 0
)

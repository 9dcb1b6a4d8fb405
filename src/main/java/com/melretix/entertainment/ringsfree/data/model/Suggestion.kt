package com.melretix.entertainment.ringsfree.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A search suggestion from the server, and a row of the search history. */
@Entity(tableName = "suggestion")
data class Suggestion(
    @PrimaryKey(autoGenerate = true) var id: Long = 0,
    var searchkey: String = "",
    var name: String = "",
    var type: String = "",
    var time: Long = 0
)

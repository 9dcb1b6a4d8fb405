package com.melretix.entertainment.ringsfree.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.melretix.entertainment.ringsfree.data.db.entity.Ringtone
import com.melretix.entertainment.ringsfree.data.model.Suggestion
import dao.RingDao

@Database(entities = [Ringtone::class, Suggestion::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun ringDao(): RingDao
}

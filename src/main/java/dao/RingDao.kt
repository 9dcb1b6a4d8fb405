/*
 * Room data access for saved ringtones and the search-suggestion history.
 */
package dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.melretix.entertainment.ringsfree.data.db.entity.Ringtone
import com.melretix.entertainment.ringsfree.data.model.Suggestion

@Dao
interface RingDao {
    @Query("SELECT * FROM ringtone WHERE id = :id")
    fun find(id: String): Ringtone?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(ringtone: Ringtone)

    /**
     * Pages through the ringtones that are favourite or downloaded, with the newest savedAt first.
     * An offset of 20 with a limit of 20 gives the second page.
     */
    @Query("SELECT * FROM ringtone WHERE favorite = 1 OR downloaded = 1 ORDER BY savedAt DESC LIMIT :limit OFFSET :offset")
    fun myList(offset: Int, limit: Int): List<Ringtone>

    @Insert
    fun saveSuggestion(suggestion: Suggestion)

    @Query("SELECT * FROM suggestion ORDER BY time DESC, id DESC")
    fun history(): List<Suggestion>

    /**
     * The name is wrapped in % on both sides, so it matches anywhere in the text; rows with equal
     * time fall back to the higher id first.
     */
    @Query("SELECT * FROM suggestion WHERE name LIKE '%' || :name || '%' ORDER BY time DESC, id DESC")
    fun historyByName(name: String): List<Suggestion>

    @Delete
    fun deleteSuggestion(suggestion: Suggestion): Int
}

package utils

import java.util.Locale

object StringHelper {
    /** Trims the typed text and folds inner runs of white space to single spaces. */
    fun toSearchQuery(keyword: String): String = keyword.trim().replace(Regex("\\s+"), " ")

    fun formatKeyword(keyword: String): String = toSearchQuery(keyword).lowercase(Locale.ROOT)
}

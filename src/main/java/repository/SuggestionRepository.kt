/*
 * Serves the search screen from two sources. Server calls through the api client emit their result
 * and report through callbacks. History queries on the DAO each run on the IO dispatcher through
 * one helper. The companion fields hold a selected suggestion and a cached list that every
 * instance shares.
 */
package repository

import com.melretix.entertainment.ringsfree.data.model.Keyword
import com.melretix.entertainment.ringsfree.data.model.Suggestion
import com.melretix.entertainment.ringsfree.data.network.ApiClient
import dao.RingDao
import network.ApiError
import network.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

/** Trending keywords and suggestions from the server; the search history in the database. */
class SuggestionRepository(private val api: ApiClient, private val dao: RingDao) {

    fun fetchKeywordSearch(onSuccess: () -> Unit, onError: () -> Unit) = flow {
        when (val result = api.get<List<Keyword>>(api.url("keywords"))) {
            is ApiResult.Success -> { onSuccess(); emit(result.value as List<Keyword>) }
            is ApiError -> onError()
        }
    }

    /** onError gets the HTTP status when the server refused, onStringError the reason when it was not reached. */
    fun fetchSuggestion(keyword: String, onError: (Int) -> Unit, onStringError: (String) -> Unit) = flow {
        // A code of 0 means the call got no HTTP answer, so it goes to onStringError, while any
        // positive status goes to onError. Neither error path emits.
        when (val result = api.get<List<Suggestion>>(api.url("suggestions", "q" to keyword))) {
            is ApiResult.Success -> emit(result.value as List<Suggestion>)
            is ApiError -> if (result.code > 0) onError(result.code) else onStringError(result.message)
        }
    }

    fun findSuggestionsByName(name: String) = flow { emit(io { dao.historyByName(name) }) }

    fun getSearchHistory() = flow { emit(io { dao.history() }) }

    /**
     * Emits true when at least one row was deleted, and false when no row matched.
     */
    fun deleteSuggestion(suggestion: Suggestion) = flow { emit(io { dao.deleteSuggestion(suggestion) } > 0) }

    suspend fun saveSuggestionHistory(searchKey: String, name: String, type: String) = io {
        // time is the current epoch milliseconds, which is what orders the history newest first.
        dao.saveSuggestion(Suggestion(searchkey = searchKey, name = name, type = type, time = System.currentTimeMillis()))
    }

    private suspend fun <T> io(query: () -> T) = withContext(Dispatchers.IO) { query() }

    companion object {
        var selectedSuggestion: Suggestion? = null
        var suggestions: List<Suggestion>? = null

        fun cacheSuggestions(list: List<Suggestion>) { suggestions = list }
    }
}

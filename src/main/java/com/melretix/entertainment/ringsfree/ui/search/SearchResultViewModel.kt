/*
 * Runs ringtone searches for a results screen and pages through their results, choosing among new
 * ringtones, top downloads, a collection by hashtag, a category suggestion or a plain keyword.
 * setUpData decides the path and starts a coroutine that collects repository flows into ringtones,
 * while repository callbacks update loadingState, resultCount, searchPage and hasMore. A call with
 * isReloading false starts a new search, and a reload fetches the next page using the state that
 * search left. Each new search also records a history entry, and the first page of a search sends
 * a tracking event.
 */
package com.melretix.entertainment.ringsfree.ui.search

import android.text.TextUtils
import androidx.databinding.ObservableInt
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import com.melretix.entertainment.ringsfree.data.db.entity.Ringtone
import com.melretix.entertainment.ringsfree.data.model.Suggestion
import com.tp.tracking.event.SearchFrom
import com.tp.tracking.event.SearchType
import com.tp.tracking.event.StatusType
import com.tp.tracking.model.TrackingSearch
import preferences.AppPreferencesHelper
import repository.CategoryDetailRepository
import repository.SuggestionRepository as SuggestRepository
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import utils.AppLogger
import common.AppSessionManager
import utils.StringHelper
import tracking.EventTrackingManager

class SearchResultViewModel @Inject constructor(
    private val categoryDetailRepository: CategoryDetailRepository,
    private val suggestRepository: SuggestRepository,
    private val appSession: AppSessionManager,
    private val preferences: AppPreferencesHelper,
    private val eventTrackingManager: EventTrackingManager
) : BaseViewModel(){
    /**
     * Set by the caller before setUpData, and replaced by the suggestion's searchkey whenever a
     * suggestion is found.
     */
    var keyword = ""
    /**
     * Reset to "keyword" on every setUpData call; only the category path sets it to "category",
     * before tracking reads it.
     */
    var searchType = "keyword"

    val ringtones = MutableLiveData<List<Ringtone>>()
    /**
     * Start time of the latest launched search, which sendSearchTracking uses to measure elapsed
     * time.
     */
    private var lastSearchTime = 0L
    var hasMore = true
    val loadingState = MutableLiveData<Boolean>()
    val resultCount = ObservableInt(0)
    /**
     * One-based page to request next; advances only after a non-empty page arrives.
     */
    var searchPage = 1
    val selectedPosition = ObservableInt(-1)
    val pageState = MutableStateFlow(0)
    // Set once a hashtag/collection search has been started; later calls are ignored
    private var searchCancelled = false
    /**
     * Set and then cleared within the same non-reloading call, so history is recorded once per new
     * search and never on reloads.
     */
    private var pendingSuggestion = false
    /**
     * The callback is passed to the repository on the collection, category and keyword paths only;
     * the newringtone and topdown paths never invoke it.
     */
    fun setUpData(isReloading: Boolean = false, callback : () -> Unit) {
        if (!isReloading) {
            searchPage = 1
            pendingSuggestion = true
            searchCancelled = false
            hasMore = true
        }
        var suggestion: Suggestion? = null
        searchType = "keyword"
        // Read from the repository type rather than the injected instance. A suggestion selected
        // there takes precedence over a name match on the typed keyword.
        suggestion = SuggestRepository.selectedSuggestion
        if(suggestion == null && !isReloading) {
            suggestion = findSuggestionByKeyword(keyword)
        }
        if(pendingSuggestion && !isReloading) {
            pendingSuggestion  = false
            // Runs before keyword is replaced at the next step, so a plain keyword entry is saved
            // as typed.
            recordSuggestionSelection(suggestion)
        }
        if (suggestion != null) {
            keyword = suggestion.searchkey
        }
        viewModelScope.launch {
            lastSearchTime = System.currentTimeMillis()
            if (keyword == "newringtone") {
                categoryDetailRepository.loadNewRingtones(
                    {
                        loadingState.postValue(false)
                    },
                    {
                        loadingState.postValue(false)
                    }
                ).collect { ringtone ->
                    ringtones.postValue(ringtone)
                }
            }else if(keyword == "topdown") {
                categoryDetailRepository.loadTopDownloads(
                    { _, _, result ->
                        loadingState.postValue(
                            false
                        )
                        if (result.isNotEmpty()) {
                            // Replaces resultCount with the size of the first result's templist
                            // rather than adding to it.
                            resultCount.set(result[0].templist.size)
                        }
                    },
                    {
                        loadingState.postValue(false)
                    }
                ).collect { ringtone ->
                    ringtones.postValue(ringtone)
                }
            } else {
                var collectionKey = keyword
                var isCollectionSearch = false
                // A pending hashtag, a known collection hashtag or a collection suggestion is searched as a collection
                if(appSession.pendingHashtag.isNotEmpty() && appSession.pendingHashtag.contains("#")) {
                    // Every '#' is removed, so "#summer" becomes "summer". The hashtag is cleared
                    // so it applies to only one search.
                    collectionKey = appSession.pendingHashtag.replace("#", "", false)
                    appSession.pendingHashtag = ""
                    isCollectionSearch = true
                } else {
                    // Compares against the known collection hashtags with '#' stripped from the
                    // keyword, so "#love" matches a collection hashtag "love".
                    if(appSession.collections.map { it.hashtag }.contains(keyword.replace("#", "", false))) {
                        collectionKey = keyword.replace("#", "", false)
                        isCollectionSearch = true
                    } else if (suggestion?.searchkey?.isNotEmpty() == true && suggestion.type == "collection") {
                        collectionKey = suggestion.searchkey
                        // Blanking the searchkey means the isNotEmpty check above fails for this
                        // same suggestion object on later calls.
                        suggestion.searchkey =""
                        isCollectionSearch = true
                    }
                }


                // The flag is checked before isCollectionSearch, so a hashtag or collection search runs
                // at most once. Only a call with isReloading false clears it, and hasMore with it.
                if (searchCancelled) {
                    return@launch
                }
                if (isCollectionSearch) {
                    searchCancelled = true
                    hasMore = false
                    // The first lambda only invokes callback; the second also ends the loading
                    // state before invoking it.
                    categoryDetailRepository.searchByHashtag(collectionKey, CollectionChoiceCallback(this@SearchResultViewModel), {
                        callback()
                    }, {
                        loadingState.postValue(false)
                        callback()
                    }).collect { ringtone ->
                        ringtones.postValue(ringtone)
                    }
                    return@launch
                }

                if(suggestion != null && suggestion.type == "category") {
                    // hasMore follows the repository's loading callback. Once it is false, a
                    // reload only ends the loading state; a new search sets it again.
                    if (!hasMore) {
                        loadingState.postValue(false)
                        return@launch
                    }
                    // The suggestion's searchkey is passed both as the query and as the second
                    // key.
                    categoryDetailRepository.searchRingtones(suggestion.searchkey,
                        suggestion.searchkey,
                        { size ->
                            searchType = "category"
                            sendSearchTracking(size)
                            loadingState.postValue(false)
                            if (size > 0) {
                                // Tracking runs before this increment, so it sees searchPage 1 on
                                // the first page. With pages of 20 and then 15 results,
                                // resultCount reaches 35 and searchPage 3.
                                searchPage++
                                resultCount.set(resultCount.get() + size)
                            }
                        }, { increaseSearch -> }, { more ->
                            AppLogger.log("jdoeSearch 1 $more")
                            hasMore = more
                        }, searchPage, {
                            loadingState.postValue(false)
                            callback()
                        }
                    ).collect { ringtone ->
                        AppLogger.log("jdoe search result "+ringtone)
                        ringtones.postValue(ringtone)
                    }

                    return@launch
                }


                if (!hasMore) {
                    loadingState.postValue(false)
                    return@launch
                }

                // The keyword goes through StringHelper.toSearchQuery, and "-1" takes the place of
                // the key that the category path passes.
                categoryDetailRepository.searchRingtones(
                    StringHelper.toSearchQuery(keyword),
                    "-1",
                    { size ->
                        sendSearchTracking(size)
                        loadingState.postValue(false)
                        if (size > 0) {
                            searchPage++
                            resultCount.set(resultCount.get() + size)
                        }
                    }, { increaseSearch -> }, { more ->
                        hasMore = more
                    }, searchPage, {
                        loadingState.postValue(false)
                        callback()
                    }
                ).collect { ringtone ->
                    ringtones.postValue(ringtone)
                }
            }
        }
    }

    /**
     * Leaves hasMore and searchCancelled alone; only setUpData with isReloading false resets
     * those.
     */
    fun resetSearch() {
        searchPage = 1
        loadingState.postValue(false)
        resultCount.set(0)
        pageState.value = 0
    }

    /**
     * Collection and category suggestions are saved under their own key, name and type. Anything
     * else falls back to the non-empty keyword, saved as both key and name with type "keyword".
     */
    private fun recordSuggestionSelection(suggestion: Suggestion?) {
        if(suggestion != null && ("collection" == suggestion.type ||
                    "category" == suggestion.type)) {
            saveSuggestionHistoryToDb(suggestion.searchkey, suggestion.name, suggestion.type)
        } else if (keyword.isNotEmpty()) {
            saveSuggestionHistoryToDb(keyword, keyword, "keyword")
        }
    }

    private fun saveSuggestionHistoryToDb(searchKey: String, name: String, type: String) {
        // Runs on the IO dispatcher and is not awaited, so the search starts without waiting for
        // the save.
        viewModelScope.launch(Dispatchers.IO) {
            suggestRepository.saveSuggestionHistory(searchKey, name, type)
        }
    }

    /**
     * Returns the first suggestion in list order whose name matches, ignoring case; a null list or
     * no match gives null.
     */
    private fun findSuggestionByKeyword(keyword: String): Suggestion? {
        SuggestRepository.suggestions?.let { suggestions ->
            for (suggestion in suggestions) {
                if (keyword.lowercase(Locale.ROOT).equals(suggestion.name.lowercase(Locale.ROOT), ignoreCase = true)) {
                    return suggestion
                }
            }
        }
        return null
    }

    // Only the first page of a search is tracked
    internal fun  sendSearchTracking(size : Int) {
        // Callbacks run before searchPage is incremented, so only the callback for page 1 gets
        // past this check.
        if(searchPage > 1) return
        // Also skipped when tracking is disabled, when the keyword is empty, or when
        // appSession.searchFrom is empty.
        if(preferences.isTrackingEnabled && !TextUtils.isEmpty(keyword)) {
            if (!TextUtils.isEmpty(appSession.searchFrom)) {
                val trackingSearch = TrackingSearch()
                trackingSearch.setKeyword(StringHelper.formatKeyword(keyword))
                trackingSearch.setSize(size)
                if (searchType == "category") {
                    trackingSearch.setSearchType(SearchType.CATEGORY)
                } else if (searchType == "collection") {
                    trackingSearch.setSearchType(SearchType.COLLECTION)
                } else {
                    trackingSearch.setSearchType(SearchType.KEYWORD)
                }
                // Any searchFrom other than "search_trend" or "suggestion" is reported as KEYWORD.
                if (appSession.searchFrom == "search_trend") {
                    trackingSearch.setSearchFrom(SearchFrom.SEARCH_TREND)
                } else if (appSession.searchFrom == "suggestion") {
                    trackingSearch.setSearchFrom(SearchFrom.SUGGESTION)
                } else {
                    trackingSearch.setSearchFrom(SearchFrom.KEYWORD)
                }
                // Milliseconds since lastSearchTime was set when the coroutine launched; a launch
                // at 1000 and a callback at 1350 gives 350.
                trackingSearch.setSearchTime((System.currentTimeMillis() - lastSearchTime).toInt())
                // OK is reported only for a response code of exactly 200; any other value is NOK.
                if (appSession.searchResponseCode == 200) {
                    eventTrackingManager.trackSearch(trackingSearch, StatusType.OK)
                } else {
                    eventTrackingManager.trackSearch(trackingSearch, StatusType.NOK)
                }
            }
        }
    }

    /**
     * Uses the keyword argument, not the field. The local searchType shadows the field, which
     * supplies the category or collection choice, and any exception during tracking is discarded.
     */
    fun sendSearchEvent(keyword: String) {
        try {
            var searchType = SearchType.KEYWORD
            if (this.searchType=="category") {
                searchType = SearchType.CATEGORY
            }else if (this.searchType=="collection") {
                searchType = SearchType.COLLECTION
            }else {
                searchType = SearchType.KEYWORD
            }
            eventTrackingManager.trackSearchKeyword(StringHelper.formatKeyword(keyword), searchType)
        } catch (e: Exception) {
        }
    }
}

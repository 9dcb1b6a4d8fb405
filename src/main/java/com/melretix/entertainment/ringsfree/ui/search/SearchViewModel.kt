/*
 * Exposes search data to the UI by launching coroutines in viewModelScope that collect flows from
 * SuggestionRepository. Each public call wraps its flow in a private FlowCollector that holds this
 * view model and the caller's callback; the collector updates this view model's LiveData and then
 * passes the result on. Keyword loading starts once, at construction. The two error adapters clear
 * loading when fetchSuggestion fails.
 */
package com.melretix.entertainment.ringsfree.ui.search

import androidx.databinding.ObservableBoolean
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import com.melretix.entertainment.ringsfree.data.model.Keyword
import com.melretix.entertainment.ringsfree.data.model.Suggestion
import repository.SuggestionRepository
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import utils.AppLogger
import javax.inject.Inject

class SearchViewModel @Inject constructor(
    private val repository: SuggestionRepository
) : BaseViewModel() {

    val loading = ObservableBoolean(false)
    val keywords = MutableLiveData<List<Keyword>>()
    val suggestions = MutableLiveData<List<Suggestion>>()
    val status = MutableLiveData<Int>()

    /**
     * Read-only view of status for observers; the collectors write through status itself.
     */
    val statusObservable: LiveData<Int> = status

    init {
        // Keywords load without any caller asking, and the empty lambdas drop this call's errors.
        viewModelScope.launch {
            repository.fetchKeywordSearch({}, {})
                .collect(KeywordsEmitter(this@SearchViewModel))
        }
    }

   fun fetchSuggestion(keyword: String, onResult: (List<Suggestion>)-> Unit) {
       viewModelScope.launch {
           // Either error callback clears loading, whether the failure reports a code or a
           // message; results go through SuggestionsEmitter.
           repository.fetchSuggestion(keyword, HideLoadingOnError(this@SearchViewModel), HideLoadingOnStringError(this@SearchViewModel))
               .collect(SuggestionsEmitter(this@SearchViewModel, onResult))
       }
   }

    fun findSuggestionsByName(name: String, onResult: (List<Suggestion>) -> Unit) {
        viewModelScope.launch {
            repository.findSuggestionsByName(name)
                .collect(FoundSuggestionsEmitter(this@SearchViewModel, onResult))
        }
    }

    fun getSearchHistory(onResult: (List<Suggestion>) -> Unit) {
        viewModelScope.launch {
            repository.getSearchHistory()
                .collect(HistoryEmitter(this@SearchViewModel, onResult))
        }
    }

    fun deleteSuggestion(suggestion: Suggestion, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
                // Each Boolean the repository emits is passed straight to onResult.
                repository.deleteSuggestion(suggestion)
                .collect(LoadingEmitter(onResult))
        }
    }

    private class KeywordsEmitter(
        private val model: SearchViewModel
    ) : FlowCollector<List<Keyword>> {
        override suspend fun emit(value: List<Keyword>) {
            AppLogger.log("SearchViewModel fetchKeywordSearch $value")
            // postValue hands the list to the main thread, so this emit works from any dispatcher.
            model.keywords.postValue(value)
        }
    }

    private class LoadingEmitter(
        private val onResult: (Boolean) -> Unit
    ) : FlowCollector<Boolean> {
        override suspend fun emit(value: Boolean) {
            onResult(value)
        }

    }

    private class SuggestionsEmitter(
        private val model: SearchViewModel,
        private val onResult: (List<Suggestion>) -> Unit
    ) : FlowCollector<List<Suggestion>> {
        override suspend fun emit(value: List<Suggestion>) {
            // Caching comes before the status change and callback, so the cache already holds the
            // list when the caller reacts.
            SuggestionRepository.cacheSuggestions(value)
            AppLogger.log("kim roe 1 $value")
            // Assigning value directly is allowed by LiveData only on the main thread;
            // viewModelScope's dispatcher is the main one, and collect runs emit in that
            // coroutine.
            model.status.value = 3
            onResult.invoke(value)
        }
    }

    private class FoundSuggestionsEmitter(
        private val model: SearchViewModel,
        private val onResult: (List<Suggestion>) -> Unit
    ) : FlowCollector<List<Suggestion>> {
        override suspend fun emit(value: List<Suggestion>) {
            AppLogger.log("kim roe 2 $value")
            // Name lookups and history both set status to 2, while fetchSuggestion sets 3.
            model.status.value = 2
            onResult.invoke(value)
        }
    }

    private class HistoryEmitter(
        private val model: SearchViewModel,
        private val onResult: (List<Suggestion>) -> Unit
    ) : FlowCollector<List<Suggestion>> {
        override suspend fun emit(value: List<Suggestion>) {
            AppLogger.log("kim roe 4 $value")
            model.status.value = 2
            onResult.invoke(value)
        }
    }

    /**
     * Adapts the repository's Int error callback to clearing loading; the code itself is ignored.
     */
    private class HideLoadingOnError(
        private val model: SearchViewModel
    ) : (Int) -> Unit {
        override fun invoke(code: Int) {
            model.loading.set(false)
        }
    }

    /**
     * Same as HideLoadingOnError for errors reported as a String; the message is ignored.
     */
    private class HideLoadingOnStringError(
        private val model:  SearchViewModel
    ) : (String) -> Unit {
        override fun invoke(message: String) {
            model.loading.set(false)
        }
    }
}

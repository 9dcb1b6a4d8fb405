/*
 * Pages through the ringtones of categoryId, which must be set before fetching. Each success posts
 * the returned list to ringtones and advances page. The first page clears loadingState, and later
 * pages clear loadMoreState.
 */
package com.melretix.entertainment.ringsfree.ui.category.detail

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import com.melretix.entertainment.ringsfree.data.db.entity.Ringtone
import com.melretix.entertainment.ringsfree.data.repository.CategoryRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import utils.AppLogger
import utils.LoadingLiveData

class CategoryDetailViewModel @Inject constructor(
    private val categoryRepository: CategoryRepository
) : BaseViewModel() {

    /**
     * Number of the next page to request. It only increases on success, so after a failure the
     * same page is requested again.
     */
    private var page = 1
    /**
     * Once the repository reports no more pages, loadMoreRingtone returns early.
     */
    private var hasMore = true
    private var isLoadingMore = false

    var categoryId = ""
    val loadingState = LoadingLiveData<Boolean>()
    val loadMoreState = LoadingLiveData<Boolean>()

    val ringtones = MutableLiveData<List<Ringtone>>()

    fun fetchRingtoneById() {
        // With no id, no request is made.
        if (categoryId.isEmpty()) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            categoryRepository.fetchRingtones(
                categoryId, page, { ringData, more ->
                    hasMore = more
                    // page still holds the number just fetched. For example, after page 1 succeeds
                    // page becomes 2, and the next success clears loadMoreState instead of
                    // loadingState.
                    if (page > 1) {
                        isLoadingMore = false
                        loadMoreState.postValue(false)
                    } else {
                        updateLoading(false)
                    }
                    page++
                    ringtones.postValue(ringData)
                    AppLogger.log("CollectionViewModel fetchRingtoneById onSuccess: size = ${ringData.size}")
                }, { error ->
                    isLoadingMore = false
                    loadMoreState.postValue(false)
                    updateLoading(false)
                    AppLogger.log("CollectionViewModel fetchRingtoneById error: $error")
                }
            )
        }
    }

    private fun updateLoading(loading: Boolean) {
        viewModelScope.launch {
            // Waits 500 ms before the loading state is posted.
            delay(500)
            loadingState.postValue(loading)
        }
    }

    fun loadMoreRingtone() {
        if (!hasMore || isLoadingMore) {
            return
        }
        // Set before the delayed fetch, so repeated calls return at the guard until either fetch
        // callback clears it.
        isLoadingMore = true
        loadMoreState.postValue(true)
        viewModelScope.launch {
            delay(300)
            fetchRingtoneById()
        }

    }
}

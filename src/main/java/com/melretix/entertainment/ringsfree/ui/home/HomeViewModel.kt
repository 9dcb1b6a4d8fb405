/*
 * Holds home-screen state. getCollections fetches collections whose callbacks fill
 * collectionsLiveData, loadMoreHomeRingtones pages more ringtones into the session's homePage, and
 * fetchRingtoneInfo relays info to a caller. Paging state lives in the repository and is cleared
 * by reset. The session's loadingMore flag is set here and cleared by LoadMoreSuccessCallback, so
 * a second load-more is skipped while one is in progress.
 */
package com.melretix.entertainment.ringsfree.ui.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import com.melretix.entertainment.ringsfree.data.model.HomeRingtoneInfo
import com.melretix.entertainment.ringsfree.data.model.ObjectCollection
import com.melretix.entertainment.ringsfree.data.repository.RingtoneRepository
import common.AppSessionManager
import javax.inject.Inject
import kotlinx.coroutines.launch
import preferences.AppPreferencesHelper

class HomeViewModel @Inject constructor(
    private val ringtoneRepository: RingtoneRepository,
    val appPreferencesHelper: AppPreferencesHelper,
    internal val appSessionMng: AppSessionManager
) : BaseViewModel() {
    val collectionsLiveData = MutableLiveData<List<ObjectCollection.Collection>>()
    val loadingLiveData = MutableLiveData<Boolean>()
    fun getCollections() {
        viewModelScope.launch {
            ringtoneRepository.fetchCollections(CollectionsSuccessCallback(this@HomeViewModel),
                CollectionsErrorCallback(this@HomeViewModel))
        }
    }
    fun loadMoreHomeRingtones() {
        // Checked before launching, so no coroutine starts when canLoadMore is false.
        if (!appSessionMng.canLoadMore) return
        viewModelScope.launch {
            // A next page of 0 ends the load without touching the loading flag.
            if (ringtoneRepository.nextPage() == 0) return@launch
            // Stops paging once the stored home ringtone count reaches 400.
            if (appPreferencesHelper.homeRingtoneCount >= 400) return@launch
            if (appSessionMng.loadingMore.value != null && appSessionMng.loadingMore.value == true) return@launch
            appSessionMng.loadingMore.postValue(true)
            ringtoneRepository.fetchMoreHomeRingtones(LoadMoreSuccessCallback(this@HomeViewModel))
        }
    }
    fun fetchRingtoneInfo(callback: ((HomeRingtoneInfo) -> Unit)?) {
        ringtoneRepository.fetchHomeRingtoneInfo(RingtoneInfoCallback(callback))
    }
    fun reset() {
        // Clears the repository's page number, page token and end flag so paging starts over on
        // the next load.
        ringtoneRepository.setPage(0)
        ringtoneRepository.setPageToken("")
        ringtoneRepository.setEndReached(false)
    }
}

/*
 * Loads the ringtones that carry a given tag through the repository's callback API on the IO
 * dispatcher and publishes them through LiveData. Both callbacks post false to loading; nothing in
 * this class ever sets it to true.
 */
package com.melretix.entertainment.ringsfree.ui.home.collection

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import com.melretix.entertainment.ringsfree.data.db.entity.Ringtone
import com.melretix.entertainment.ringsfree.data.repository.RingtoneRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import utils.AppLogger
import utils.LoadingLiveData
import javax.inject.Inject

class CollectionDetailViewModel @Inject constructor(private val ringtoneRepository: RingtoneRepository) : BaseViewModel() {

    val loading = LoadingLiveData<Boolean>()

    val tracks = MutableLiveData<List<Ringtone>>()


    /**
     * The work runs on an IO thread, so results go out through postValue rather than setValue. On
     * error only the loading flag changes, so tracks keeps whatever list it held before.
     */
    fun fetchCollectionRingtones(tag: String) {
        viewModelScope.launch(Dispatchers.IO) {
            ringtoneRepository.getRingtonesByTag(tag, onSuccess = {
                tracks.postValue(it)
                loading.postValue(false)
                AppLogger.log("CollectionViewModel fetchCollectionTag onSuccess: size = ${it.size}")
            }, onError = {
                loading.postValue(false)
                AppLogger.log("CollectionViewModel fetchCollectionTag error: $it")
            })
        }
    }

}

package com.melretix.entertainment.ringsfree.ui.home.collection

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import b3.BaseViewModel
import com.melretix.entertainment.ringsfree.data.db.entity.Ringtone
import com.melretix.entertainment.ringsfree.data.repository.RingtoneRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import n4.AppLogger
import n4.LoadingLiveData
import javax.inject.Inject

class CollectionDetailViewModel @Inject constructor(private val ringtoneRepository: RingtoneRepository) : BaseViewModel() {

    val loading = LoadingLiveData<Boolean>()

    val tracks = MutableLiveData<List<Ringtone>>()


    fun fetchCollectionRingtones(tag: String) {
        // Repository callbacks run on the IO dispatcher, so LiveData is updated with postValue
        // rather than setValue.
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

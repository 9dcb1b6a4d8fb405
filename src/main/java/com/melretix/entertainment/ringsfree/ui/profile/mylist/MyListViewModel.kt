/*
 * Loads the user's ringtone list one offset at a time. A loading flag is shown while the load
 * runs. fetchRingTone raises the loading flag and pauses briefly. It then takes a flow from
 * ProfileRepository, whose two callbacks both clear the flag, and copies every emitted list into
 * ringtones.
 */
package com.melretix.entertainment.ringsfree.ui.profile.mylist

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import base.BaseViewModel

import com.melretix.entertainment.ringsfree.data.db.entity.Ringtone

import repository.ProfileRepository

import javax.inject.Inject

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import utils.AppLogger

class MyListViewModel @Inject constructor(private val profileRepository: ProfileRepository) :
    BaseViewModel() {

    private var _ringtones = MutableLiveData<List<Ringtone>>()
    val ringtones: MutableLiveData<List<Ringtone>>
        get() = _ringtones

    private var _loading = MutableLiveData<Boolean>()
    val loading: MutableLiveData<Boolean>
        get() = _loading

    /**
     * Each call launches its own coroutine, and earlier collections are not cancelled here.
     */
    fun fetchRingTone(offset: Int) {
        viewModelScope.launch {

            // viewModelScope launches on the main dispatcher by default, so setting .value
            // directly is allowed.
            loading.value = true

            delay(300)

            // Both callbacks clear loading, so the indicator hides whichever one the repository
            // invokes.
            val flow = profileRepository.fetchRingtones(offset, {
                loading.value = false
            }, {
                loading.value = false
            })

            // Each emitted list replaces ringtones outright rather than being appended to the
            // previous one.
            flow.collect {
                AppLogger.log("jdoe fetch my list $it")
                ringtones.value = it
            }
        }
    }
}

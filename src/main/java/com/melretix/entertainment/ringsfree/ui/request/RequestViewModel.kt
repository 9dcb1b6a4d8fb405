/*
 * Sends a ringtone request to the backend and remembers the requester's email. submitRequest
 * ignores a null model. Otherwise it serialises the model with Gson and posts it to a URL built
 * from the configured base URL, a security token and the app id. The request's email is saved to
 * preferences whether the call succeeds or fails. successState then receives true or false.
 * storedValue reads the saved email back.
 */
package com.melretix.entertainment.ringsfree.ui.request

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import base.BaseViewModel

import config.ConfigManager

import com.melretix.entertainment.ringsfree.data.model.RequestRingModel
import com.melretix.entertainment.ringsfree.data.network.ApiClient
import com.melretix.entertainment.ringsfree.model.CommonInfo
import com.google.firebase.SecurityToken
import com.google.gson.Gson

import config.AppEnvironment

import preferences.AppPreferencesHelper

import javax.inject.Inject

import kotlinx.coroutines.launch

import network.ApiError
import network.ApiResult

import utils.AppLogger

class RequestViewModel @Inject constructor(
    private val apiClient: ApiClient,
    private val storage: AppPreferencesHelper,
    private val configManager: ConfigManager<CommonInfo>,
) : BaseViewModel() {

    /**
     * If getEmail returns null, toString() yields the text "null" rather than an empty string.
     */
    val storedValue: String get() = storage.getEmail().toString()

    private val _successState = MutableLiveData<Boolean>()
    val successState: MutableLiveData<Boolean>
        get() = _successState

    fun setEmail(value: String) {
        storage.setEmail(value)
    }

    /**
     * A null model sends nothing and leaves successState unchanged.
     */
    fun submitRequest(requestRingtone: RequestRingModel?) {
        requestRingtone?.let { buildRingtoneRequest(requestRingtone) }
    }

    private fun buildRingtoneRequest(
        requestRingtone: RequestRingModel,
    ) {
        // The base URL is joined directly to "requirering", so it must end with a slash. Neither
        // the token nor the app id is URL-encoded.
        val baseUrl = AppEnvironment.instance.config().baseUrl()
        val stringUrl = "${baseUrl}requirering?token=${SecurityToken.d()}&appid=${
            configManager.getAppId()
        }"

        // The URL is built on the caller's thread before the coroutine starts.
        viewModelScope.launch {
            val json = Gson().toJson(requestRingtone)
            when (val result = apiClient.requestRingtone(stringUrl, json)) {
                is ApiResult.Success -> {
                    // A null email is stored as an empty string, which overwrites any earlier
                    // address.
                    setEmail(requestRingtone.email ?: "")
                    // postValue delivers on the main thread later, and several posts before
                    // delivery collapse to the last one.
                    successState.postValue(true)
                }

                is ApiError -> {
                    // The email is saved even on failure, so it is still available for the next
                    // attempt.
                    setEmail(requestRingtone.email ?: "")
                    successState.postValue(false)
                    AppLogger.log("error buildRingtoneRequest", result.message)
                }
            }
        }
    }
}

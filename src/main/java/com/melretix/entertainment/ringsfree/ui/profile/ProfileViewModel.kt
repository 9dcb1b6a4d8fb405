/*
 * Checks a user's details through the billing layer and reports whether that check succeeded.
 * checkInformationUser builds an InformationRequest from the given email, the token held in app
 * storage and the current device info. It hands that request to BillingManager on an IO coroutine.
 * userChecked becomes true when the success callback runs.
 */
package com.melretix.entertainment.ringsfree.ui.profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import base.BaseViewModel

import com.melretix.entertainment.ringsfree.MainApplication
import com.melretix.entertainment.ringsfree.data.network.ApiClient

import billing.BillingManager

import network.InformationRequest

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import utils.AppLogger

import utils.DeviceInfo

class ProfileViewModel @Inject constructor(
    private val mobileId: String,
    private val apiClient: ApiClient,
) : BaseViewModel() {

    companion object {
        /**
         * Log tag shared by the success and error log calls below.
         */
        private const val TAG = "BaseViewModel"
    }

    /**
     * Starts at false, so observers see false until a check succeeds. Nothing shown here sets it
     * back to false.
     */
    private val _userChecked = MutableLiveData(false)
    val userChecked: LiveData<Boolean>
        get() = _userChecked

    fun checkInformationUser(
        billingManager: BillingManager,
        email: String
    ) {
        // Runs on Dispatchers.IO, so the storage read and device-info gathering happen off the
        // main thread. The work is cancelled when the view model is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                billingManager.checkUserInformation(
                    information = InformationRequest(
                        email = email,
                        token = MainApplication.instance.appStorage().getToken(),
                        deviceInfo = DeviceInfo.create(MainApplication.instance)
                    ),
                    onSuccess = {
                        _userChecked.value = true
                        AppLogger.log(TAG, "=============> checkInformationUserSuccess")
                    },
                )
            } catch (e: Exception) {
                // An exception thrown while building the request or calling checkUserInformation
                // is logged and swallowed, and userChecked keeps its current value.
                AppLogger.logError(TAG, "Error checkInformationUser: ${e.message}")
            }
        }
    }
}

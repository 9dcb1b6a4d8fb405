package com.melretix.entertainment.ringsfree.ui.detail

import com.melretix.entertainment.ringsfree.model.SetRingtoneResult
import utils.AppLogger

/**
 * On success the result goes to setRingtoneResult, on failure to setRingtoneResultEvent; both
 * receive the same result object.
 */
internal class SetRingtoneCallback(
    private val model: DetailViewModel
) : (Boolean, SetRingtoneResult) -> Unit {
    fun onRingtoneResult(success: Boolean, ringResult: SetRingtoneResult) {
        if (success) {
            model.setRingtoneResult.postValue(ringResult)
            AppLogger.log(">>>>>>>Set Ringtone Success: ringtone: $ringResult")
        } else {
            model.setRingtoneResultEvent.postValue(ringResult)
            AppLogger.log(">>>>>>>>>>>>>Set Ringtone Failure")
        }
    }
    override fun invoke(success: Boolean, ringResult: SetRingtoneResult) { onRingtoneResult(success, ringResult) }
}

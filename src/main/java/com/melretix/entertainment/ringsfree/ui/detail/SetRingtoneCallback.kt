package com.melretix.entertainment.ringsfree.ui.detail

import com.melretix.entertainment.ringsfree.model.SetRingtoneResult
import common.AppLogger

/**
 * On success the result goes to setRingtoneResult, on failure to setRingtoneResultAlt; both
 * receive the same result object.
 */
internal class SetRingtoneCallback(
    private val model: DetailViewModel
) : (Boolean, SetRingtoneResult) -> Unit {
    fun onRingtoneResult(success: Boolean, ringResult: SetRingtoneResult) {
        if (success) {
            model.setRingtoneResult.m(ringResult)
            AppLogger.log(">>>>>>>Set Ringtone Success: ringtone: $ringResult")
        } else {
            model.setRingtoneResultAlt.m(ringResult)
            AppLogger.log(">>>>>>>>>>>>>Set Ringtone Failure")
        }
    }
    override fun invoke(p1: Boolean, p2: SetRingtoneResult) { onRingtoneResult(p1, p2) }
}

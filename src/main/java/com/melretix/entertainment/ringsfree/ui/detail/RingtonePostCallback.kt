/*
 * Forwards each received ringtone to the detail view model's cachedRingtone LiveData through
 * postValue, which may be called off the main thread.
 */
package com.melretix.entertainment.ringsfree.ui.detail

import com.melretix.entertainment.ringsfree.data.db.entity.Ringtone

internal class RingtonePostCallback(
    private val model: DetailViewModel
) : (Ringtone) -> Unit {
    fun onRingtoneSelected(it: Ringtone) { model.cachedRingtone.postValue(it) }
    override fun invoke(ringtone: Ringtone) { onRingtoneSelected(ringtone) }
}

/*
 * Adapts a nullable caller callback to the repository's non-null function type; with a null
 * callback, received info is discarded.
 */
package com.melretix.entertainment.ringsfree.ui.home

import com.melretix.entertainment.ringsfree.data.model.HomeRingtoneInfo

internal class RingtoneInfoCallback(
    private val callback: ((HomeRingtoneInfo) -> Unit)?
) : (HomeRingtoneInfo) -> Unit {
    fun onRingtoneInfo(it: HomeRingtoneInfo) { callback?.invoke(it) }
    override fun invoke(info: HomeRingtoneInfo) { onRingtoneInfo(info) }
}

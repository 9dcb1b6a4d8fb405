/*
 * Supplies a shared ringtone callback that ignores every ringtone passed to it.
 */
package com.melretix.entertainment.ringsfree.ui.detail

import com.melretix.entertainment.ringsfree.data.db.entity.Ringtone

internal object NoOpRingtoneCallback : (Ringtone) -> Unit {
    override fun invoke(ringtone: Ringtone) { }
}

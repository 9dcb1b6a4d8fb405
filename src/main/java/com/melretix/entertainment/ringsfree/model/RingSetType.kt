/*
 * Pairs a ringtone with the slot it was set as; SetRingtoneResult also carries the resulting Uri
 * or an error message, and both are null by default.
 */
package com.melretix.entertainment.ringsfree.model

import android.net.Uri
import com.melretix.entertainment.ringsfree.data.db.entity.Ringtone

data class RingSetType(val type: RingType) {
    enum class RingType { DOWNLOAD, ALARM, NOTIFICATION, RINGTONE, CONTACT }
}

data class SetRingtoneResult(val ringtone: Ringtone, val type: RingSetType, val uri: Uri? = null, val error: String? = null)

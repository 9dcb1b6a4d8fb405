/*
 * Plain settings holder whose fields all have defaults (zero, false, an empty string or an empty
 * list), so it can be built with no arguments.
 */
package com.melretix.entertainment.ringsfree.model

class CommonInfo(
    val activeServer: Int = 0,
    val countrySupportRecordLoadAd: List<String> = emptyList(),
    val isSupportTrackingAds: Boolean = false,
    val priorityCollection: Boolean = false,
    val packageName: String = "",
    val requireSwitchApp: Boolean = false,
    val waitingShowInter: Int = 0,
    val countryLessAds: List<String> = emptyList(),
    val countrySupportDataRingSite: List<String> = emptyList()
)

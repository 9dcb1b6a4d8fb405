/*
 * Models the ads section of the remote config, where each ad format has a list of placement-to-id
 * entries. AdsRemoteConfig holds the parsed config for the whole process once something assigns
 * it.
 */
package com.melretix.entertainment.ringsfree.model

import com.google.gson.annotations.SerializedName

/** The ads part of the remote config: ad unit ids by placement, per ad format. */
class AdConfig(
    val inter: List<AdUnit>? = null,
    val reward: List<AdUnit>? = null,
    @SerializedName("reward_inter") val rewardInter: List<AdUnit>? = null,
    val open: List<AdUnit>? = null
) {
    class AdUnit(val placement: String = "", val id: String? = null)

    fun getInterAdIdByPlacement(placement: String) = find(inter, placement)
    fun getRewardAdIdByPlacement(placement: String) = find(reward, placement)
    fun getRewardInterAdIdByPlacement(placement: String) = find(rewardInter, placement)
    fun getOpenAdIdByPlacement(placement: String) = find(open, placement)

    /**
     * Gives null when the format's list is absent, when no placement matches exactly, or when the
     * matching entry has no id. If two entries share the placement "home", the earlier one wins.
     */
    private fun find(units: List<AdUnit>?, placement: String) = units?.firstOrNull { it.placement == placement }?.id
}

object AdsRemoteConfig {
    var adsConfig: AdConfig? = null
}

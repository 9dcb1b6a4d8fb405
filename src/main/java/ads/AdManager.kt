package ads

/** Holds the ad settings from the config and the ad unit ids; the ad service itself is not part of this code. */
class AdManager {
    var activeServerId = 0
    var isSupportRecordAdsFromConfig = false
    var isSupportTrackingAds = false
    var waitingShowInterMs = 0
    var adUnitIds: Map<String, String> = emptyMap()
        private set

    fun setAdUnitIds(
        interAll: String, interSplash: String, rewardAdId: String, rewardInterAdId: String, openAdId: String,
        interSetRingtone: String, interDetail: String, interSwipeDownloadDetail: String, bannerFile: String
    ) {
        adUnitIds = mapOf(
            "inter_all" to interAll, "inter_splash" to interSplash, "reward" to rewardAdId,
            "reward_inter" to rewardInterAdId, "open" to openAdId, "inter_set_ringtone" to interSetRingtone,
            "inter_detail" to interDetail, "inter_swipe_download_detail" to interSwipeDownloadDetail,
            "banner_file" to bannerFile
        )
    }
}

package adunits

/** The bundled ad unit ids: placeholders, used where the remote config gives none. */
object AdUnitIds {
    const val interAll = "placeholder/inter_all"
    const val interSplash = "placeholder/inter_splash"
    const val reward = "placeholder/reward"
    const val rewardInter = "placeholder/reward_inter"
    const val open = "placeholder/open"
    const val interSetRingtone = "placeholder/inter_set_ringtone"
    const val interDetail = "placeholder/inter_detail"
    const val interSwipeDownloadDetail = "placeholder/inter_swipe_download_detail"
    const val bannerFile = "placeholder/banner_file"
}

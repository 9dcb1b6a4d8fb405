package com.melretix.entertainment.ringsfree.ui.splash

import appconfig.ConfigUtil
import appconfig.RegionInfo
import com.tp.tracking.event.ContentType
import localserver.TPLocalServer
import logging.AppLogger
import preferences.AppPreferences

class SplashViewModel(
    private val adsManager: AdsManager,
    private val appSettings: AppSettings,
    private val configRepository: ConfigRepository,
    private val ringRepository: RingRepository,
    private val trackingManager: TrackingManager,
) : BaseViewModel(adsManager) {

    // Called once the user's country is known.
    private fun loadCountry() {
        trackingManager.getUserCountryCode(configRepository.countryCode)
        TPLocalServer.getInstance().updateCountry(configRepository.countryCode)
        AppPreferences.getInstance().saveLifeTimeAutoHomeShow(if (configRepository.countryCode == "US") 1 else 0)
        AppLogger.log("SplashActivity ---> Country: ${configRepository.countryCode} , applyLifeTimeAutoHome = ${AppPreferences.getInstance().canLifeTimeAutoHomeShow()}")
        AppLogger.log("RT-587 ---> load country success:  ${configRepository.countryCode}")
    }

    private fun logServerInfo() {
        TPLocalServer.getInstance().requestDefaultIPWithTopServer()
        AppLogger.log("SplashActivity ---> server: ${TPLocalServer.getInstance().defaultIP}, storage: ${TPLocalServer.getInstance().getServerResponse()}")
    }

    // Applies the fetched common config to the ads, settings and tracking state.
    private fun applyConfig(root: String) {
        val regionInfo = RegionInfo
        regionInfo.setConfigFetched(true)
        adsManager.ActiveServerId = configRepository.commonInfo.activeServer
        adsManager.isSupportRecordAdsFromConfig =
            configRepository.commonInfo.countrySupportRecordLoadAd.contains(regionInfo.countryCode)
        adsManager.isSupportTrackingAds = configRepository.commonInfo.isSupportTrackingAds
        appSettings.setFirstCheckCode(true)
        appSettings.configLoaded.postValue(true)
        appSettings.isSupportPriorityCollection = configRepository.commonInfo.priorityCollection
        appSettings.countryPackageName = configRepository.commonInfo.packageName
        appSettings.setRequireSwitchApp(configRepository.commonInfo.requireSwitchApp)
        appSettings.setConfigApplied(true)
        trackingManager.setActiveServer(configRepository.commonInfo.activeServer)
        adsManager.inter =
            configRepository.commonInfo.waitingShowInter * 1000
        AppLogger.log(
            "RT-1544 ----> support LanguageScreen: ${appSettings.supportLanguageScreen}" +
            ",country: ${regionInfo.countryCode},countryLessAds: ${configRepository.commonInfo.countryLessAds}"
        )
        if (configRepository.commonInfo.countrySupportDataRingSite.contains(
                regionInfo.countryCode
            ).not()
        ) {
            ringRepository.setContentType(ContentType.RING_GLOBAL)
        }
        trackingManager.isTrackingTestMode = ConfigUtil.isTestMode
    }

}

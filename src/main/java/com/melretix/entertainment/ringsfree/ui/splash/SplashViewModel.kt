/*
 * Runs the startup work behind the splash screen. loadConfig reads a bundled default config, asks
 * ConfigManager to fetch the common config under a key tied to the package, and passes callbacks
 * built around this view model. It then starts two Firebase Remote Config fetches: one sets A/B
 * test flags, the other sets ad unit ids. applyConfig, loadCountry and logServerInfo copy the
 * fetched values into AdManager, SettingsStore, EventTrackingManager and the local server
 * singleton. The category, home ringtone and more-apps fetches run on their own and publish their
 * results through AppSessionManager.
 */
package com.melretix.entertainment.ringsfree.ui.splash

import appconfig.ConfigUtil
import appconfig.RegionInfo
import com.tp.tracking.event.ContentType
import localserver.TPLocalServer
import utils.AppLogger
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import base.BaseViewModel

import config.ConfigManager

import com.melretix.entertainment.ringsfree.MainApplication
import com.melretix.entertainment.ringsfree.data.model.AppResponse
import com.melretix.entertainment.ringsfree.data.repository.CategoryRepository
import com.melretix.entertainment.ringsfree.data.repository.RingtoneRepository
import com.melretix.entertainment.ringsfree.model.AdConfig
import com.melretix.entertainment.ringsfree.model.AdsRemoteConfig
import com.melretix.entertainment.ringsfree.model.CommonInfo
import com.tp.config.model.AbTestModel
import com.google.firebase.SecurityToken
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException

import dagger.hilt.android.lifecycle.HiltViewModel

import preferences.AppPreferencesHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import common.AppSessionManager
import common.readRawConfig

import network.ApiResult

import settings.SettingsStore

import ads.AdManager

import tracking.EventTrackingManager

import adunits.AdUnitIds

import javax.inject.Inject

@HiltViewModel
class SplashViewModel @Inject constructor(
    private val configRepository: ConfigManager<CommonInfo>,
    private val appSessionMng: AppSessionManager,
    private val preferencesHelper: AppPreferencesHelper,
    private val adsManager: AdManager,
    private val ringtoneRepository: RingtoneRepository,
    private val categoryRepository: CategoryRepository,
    private val trackingManager: EventTrackingManager,
    private val appSettings: SettingsStore
) : BaseViewModel() {

    private var adsReadyState = MutableLiveData<Boolean>()

    // Called once the user's country is known.
    internal fun loadCountry() {
        // The same configRepository.countryCode goes to tracking, to the local server and into the
        // auto-home flag, so all three agree on one value.
        trackingManager.setUserCountryCode(configRepository.countryCode)
        TPLocalServer.getInstance().updateCountry(configRepository.countryCode)
        // Only the exact code "US" stores 1; every other code stores 0.
        preferencesHelper.saveLifeTimeAutoHomeShow(if (configRepository.countryCode == "US") 1 else 0)
        AppLogger.log("SplashActivity ---> Country: ${configRepository.countryCode} , applyLifeTimeAutoHome = ${preferencesHelper.canLifeTimeAutoHomeShow()}")
        AppLogger.log("RT-587 ---> load country success:  ${configRepository.countryCode}")
    }

    internal fun logServerInfo() {
        TPLocalServer.getInstance().requestDefaultIPWithTopServer()
        AppLogger.log("SplashActivity ---> server: ${TPLocalServer.getInstance().defaultIP}, storage: ${TPLocalServer.getInstance().getServerResponse()}")
    }

    // Applies the fetched common config to the ads, settings and tracking state.
    internal fun applyConfig(root: String) {
        // The fetched flag is set before any of the fields below are copied.
        RegionInfo.setConfigFetched(true)
        adsManager.activeServerId = configRepository.commonInfo.activeServer
        // Matching here uses RegionInfo.countryCode rather than configRepository.countryCode, so
        // the two sources must agree for this flag to follow loadCountry.
        adsManager.isSupportRecordAdsFromConfig =
            configRepository.commonInfo.countrySupportRecordLoadAd.contains(RegionInfo.countryCode)
        adsManager.isSupportTrackingAds = configRepository.commonInfo.isSupportTrackingAds
        appSettings.setFirstCheckCode(true)
        appSettings.configLoaded.postValue(true)
        appSettings.isSupportPriorityCollection = configRepository.commonInfo.priorityCollection
        appSettings.countryPackageName = configRepository.commonInfo.packageName
        appSettings.setRequireSwitchApp(configRepository.commonInfo.requireSwitchApp)
        appSettings.setConfigApplied(true)
        trackingManager.setActiveServer(configRepository.commonInfo.activeServer)
        // The config gives seconds and AdManager takes milliseconds; for example, waitingShowInter
        // 3 becomes 3000.
        adsManager.waitingShowInterMs =
            configRepository.commonInfo.waitingShowInter * 1000
        AppLogger.log(
            "RT-1544 ----> support LanguageScreen: ${appSettings.supportLanguageScreen}" +
            ",country: ${RegionInfo.countryCode},countryLessAds: ${configRepository.commonInfo.countryLessAds}"
        )
        // A country missing from countrySupportDataRingSite switches to RING_GLOBAL content, and a
        // listed country keeps whatever content type the repository already has.
        if (configRepository.commonInfo.countrySupportDataRingSite.contains(
                RegionInfo.countryCode
            ).not()
        ) {
            ringtoneRepository.setContentType(ContentType.RING_GLOBAL)
        }
        trackingManager.isTrackingTestMode = ConfigUtil.isTestMode
    }


    fun loadConfig() {
        // The work runs on the IO dispatcher inside viewModelScope, so it is cancelled when the
        // view model is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            // This is an empty string when the raw resource can't be read.
            val defaultConfig = readDefaultConfig()
            configRepository.apply {
                // The default config is passed both directly and mapped under the same versioned
                // key that is being fetched.
                fetchConfig(
                    versionedKey("configs"),
                    appID = SecurityToken.a(),
                    appVersion = SecurityToken.d(),
                    aifaID = appSessionMng.getAdvertisingId(),
                    channelID = MainApplication.instance.getChannelId(),
                    sub = MainApplication.instance.getSubId(),
                    configCallback = ApplyConfigCallback(this@SplashViewModel),
                    defaultConfig,
                    mapOf(
                        versionedKey("configs") to defaultConfig
                    ),
                    LoadConfigFailureCallback(this@SplashViewModel),
                    NoopConfigCallback
                )
            }
            // Both Remote Config fetches start as soon as the fetchConfig call returns, and
            // neither waits for the other.
            startAbTestFetch()
            startAdsFetch()
        }
    }

    /**
     * Only five placements can be overridden remotely; the remaining four always use the bundled
     * AdUnitIds. For example, a remote "inter_all" of "" fails takeUnless, becomes null and falls
     * back to AdUnitIds.interAll.
     */
    private fun applyAdUnitIds() {
        // Remote placement ids win; missing or empty ones fall back to the bundled defaults
        adsManager.setAdUnitIds(
            interAll = AdsRemoteConfig.adsConfig?.getInterAdIdByPlacement("inter_all")
                ?.takeUnless { it.isNullOrEmpty() } ?: AdUnitIds.interAll,
            interSplash = AdsRemoteConfig.adsConfig?.getInterAdIdByPlacement("inter_splash")
                ?.takeUnless { it.isNullOrEmpty() } ?: AdUnitIds.interSplash,
            rewardAdId = AdsRemoteConfig.adsConfig?.getRewardAdIdByPlacement("reward")
                ?.takeUnless { it.isNullOrEmpty() } ?: AdUnitIds.reward,
            rewardInterAdId = AdsRemoteConfig.adsConfig?.getRewardInterAdIdByPlacement("reward_inter")
                ?.takeUnless { it.isNullOrEmpty() } ?: AdUnitIds.rewardInter,
            openAdId = AdsRemoteConfig.adsConfig?.getOpenAdIdByPlacement("open")
                ?.takeUnless { it.isNullOrEmpty() } ?: AdUnitIds.open,
            interSetRingtone = AdUnitIds.interSetRingtone,
            interDetail = AdUnitIds.interDetail,
            interSwipeDownloadDetail = AdUnitIds.interSwipeDownloadDetail,
            bannerFile = AdUnitIds.bannerFile
        )
    }

    /**
     * Any exception while reading is swallowed, so the caller gets an empty default instead of a
     * crash.
     */
    private fun readDefaultConfig(): String {
        return try {
            readRawConfig("config_default")
        } catch (ex: Exception) {
            ""
        }
    }

    /**
     * For example, key "configs" with package "a.b.c" gives "configs_a_b_c_v2".
     */
    private fun versionedKey(key: String): String {
        val packageName = MainApplication.instance.packageName
        return "${key}_${packageName.replace(".", "_")}_v2"
    }

    private fun startAbTestFetch() {
        try {
            // fetchAndActivate completes asynchronously. A failed task is ignored, and the
            // previous A/B values stay in place.
            FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val abTestString = FirebaseRemoteConfig.getInstance().getString(abTestConfigKey)
                    // An empty Remote Config value leaves the stored A/B settings untouched.
                    if (abTestString.isEmpty()) {
                        return@addOnCompleteListener
                    }
                    // Gson returns null for JSON "null", which is why the reads below use ?. and
                    // fall back to 0.
                    val abTestModel = Gson().fromJson(
                        abTestString,
                        AbTestModel::class.java
                    )
                    appSettings.setAbTestCtaTrialWork(abTestModel?.abTestCTATrialWork ?: 0)
                    appSessionMng.setAbTestBannerHomeIap(abTestModel?.abTestBannerHomeIap ?: 0)
                    AppLogger.debug("RT-1728 ----> Load AbTest Success:$abTestString")
                }
            }
        } catch (ex: JsonSyntaxException) {
            AppLogger.error("RT-1728 ---->LoadAbTestConfig Error + ${ex.message}")
        } catch (ex: JsonParseException) {
            AppLogger.error("RT-1728 ---->LoadAbTestConfig Error + ${ex.message}")
        } catch (ex: IllegalStateException) {
            AppLogger.error("RT-1728 ---->LoadAbTestConfig Error + ${ex.message}")
        } catch (ex: Exception) {
            AppLogger.error("RT-1728 ---->LoadAbTestConfig Error + ${ex.message}")
        }

    }

    private fun startAdsFetch() {
        try {
            // This is a second, independent fetchAndActivate call, so ad ids may arrive before or
            // after the A/B flags.
            FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val adsString = FirebaseRemoteConfig.getInstance().getString(adsConfigKey)
                    if (adsString.isEmpty()) {
                        return@addOnCompleteListener
                    }
                    // The parsed config must be stored in AdsRemoteConfig before applyAdUnitIds
                    // runs, because that method reads its placements from there.
                    val adsConfig = Gson().fromJson(adsString, AdConfig::class.java)
                    AdsRemoteConfig.adsConfig = adsConfig
                    applyAdUnitIds()
                    AppLogger.debug("RT1649 ----> Load Ads Unit Config Success:$adsString")
                }
            }
        } catch (ex: Exception) {
            AppLogger.warn("RT1649 ----> LoadAbTestConfig Error + ${ex.message}")
        }
    }

    fun fetchCategoryList() {
        // MainScope is not tied to this view model's lifecycle, so the request keeps running after
        // the splash screen is gone. Both callbacks do nothing here.
        MainScope().launch(Dispatchers.IO) {
            categoryRepository.getCategories(
                onSuccess = { },
                onError = { }
            )
        }
    }

    fun fetchHomeRingtone() {
        MainScope().launch(Dispatchers.IO) {
            // Waits 300 ms before requesting the home page.
            delay(300)
            ringtoneRepository.getHomePage(
                onSuccess = {
                    if (it.ringtones.isNullOrEmpty().not()) {
                        appSessionMng.setHasHomeRingtone(true)
                        appSessionMng.homePage.postValue(it)
                    } else {
                        // home page came back without ringtones, load the home ringtone info instead
                        ringtoneRepository.getHomeRingtoneInfo {
                            // The switch to S3 happens only when isS3Ringtones is true; otherwise
                            // the existing API and S3 flags are left as they are.
                            if (it.isS3Ringtones) {
                                appSessionMng.setUseApiRingtone(false)
                                appSessionMng.setUseS3Ringtone(true)
                            }
                            // The flag follows whether the fallback info has ringtones, so an
                            // empty fallback list marks the home ringtone as absent.
                            appSessionMng.setHasHomeRingtone(it.ringtones.isNullOrEmpty().not())
                            appSessionMng.getHomeRingtoneInfoLiveData().postValue(it)

                        }
                    }
                })
        }
    }

    fun getMoreApp() {
        MainScope().launch(Dispatchers.IO) {
            val result = ringtoneRepository.getMoreApps()
            // Only a Success carrying a non-null AppResponse with non-empty data replaces the
            // stored list. Errors and empty lists keep the previous one.
            if (result is ApiResult.Success) {
                (result.value as AppResponse?)?.let {
                    if (it.data.isNotEmpty()) {
                        appSessionMng.setMoreAppList(it.data)
                        AppLogger.debug("RT-1541 ---> moreAppList size: ${appSessionMng.getMoreAppList().size}")
                    }
                }
            }
        }
    }

    companion object {
        /**
         * These are Firebase Remote Config keys, read by startAbTestFetch and startAdsFetch.
         */
        private const val abTestConfigKey = "config_ab_test"
        private const val adsConfigKey = "config_ads"

    }
}

/*
 * Robolectric tests of SplashViewModel.loadConfig: the Backend rule starts the local server before
 * each test, the config load runs, and the assertions read what the app component's ad, tracking
 * and preference objects then hold. Results arrive asynchronously, so each check waits on the main
 * looper with idleUntil. Remote config and AdsRemoteConfig are static state, so they are reset
 * after every test.
 */
package com.melretix.entertainment.ringsfree

import adunits.AdUnitIds
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.melretix.entertainment.ringsfree.model.AdsRemoteConfig
import com.melretix.entertainment.ringsfree.ui.splash.SplashViewModel
import localserver.TPLocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @get:Rule
    val backend = Backend()
    /**
     * A getter, so MainApplication.appComponent is read at each use rather than once when the test
     * class is built.
     */
    private val component get() = MainApplication.appComponent

    @After
    fun forgetRemoteValues() {
        // The remote config instance outlives the test, so the two keys the third test sets are
        // overwritten before the next test runs.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("config_ab_test" to "", "config_ads" to ""))
        AdsRemoteConfig.adsConfig = null
    }

    private fun loadConfig() {
        model(SplashViewModel::class.java).loadConfig()
        // waitingShowInterMs turning nonzero marks the config as applied; if it stays 0 for 5
        // seconds, idleUntil fails the test.
        idleUntil { component.adManager.waitingShowInterMs != 0 }
    }

    @Test
    fun fetchedConfigIsApplied() {
        loadConfig()
        assertEquals(2, component.adManager.activeServerId)
        assertEquals(20_000, component.adManager.waitingShowInterMs)
        assertTrue(component.adManager.isSupportRecordAdsFromConfig)
        assertEquals("VN", component.trackingManager.countryCode)
        idleUntil { TPLocalServer.getInstance().defaultIP == "dl-vn.ringsfree.example" }
        assertEquals(false, component.preferences.canLifeTimeAutoHomeShow())
        component.categoryRepository.let { model(SplashViewModel::class.java).fetchHomeRingtone() }
        // Wait for the request first, because last() throws when no /home request has been
        // recorded.
        idleUntil { backend.server.requests.any { it.startsWith("GET /home?") } }
        assertTrue(backend.server.requests.last { it.startsWith("GET /home?") }.endsWith("type=RING_GLOBAL"))
        assertEquals(emptyMap<String, String>(), component.adManager.adUnitIds)
    }

    @Test
    fun unreachableConfigServerAppliesTheBundledConfig() {
        // Stopping the server first makes the config fetch fail, so the expected 1 and 30000
        // differ from the fetched 2 and 20000.
        backend.server.stop()
        loadConfig()
        assertEquals(1, component.adManager.activeServerId)
        assertEquals(30_000, component.adManager.waitingShowInterMs)
    }

    @Test
    fun remoteAbTestAndAdUnitsFallBackToTheBundledIds() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf(
            "config_ab_test" to """{"abTestCTATrialWork":2,"abTestBannerHomeIap":1}""",
            "config_ads" to """{"inter":[{"placement":"inter_all","id":"remote-inter"},{"placement":"inter_splash","id":""}]}"""
        ))
        loadConfig()
        idleUntil { component.adManager.adUnitIds.isNotEmpty() && component.session.abTestBannerHomeIap == 1 }
        assertEquals(2, component.settingsStore.prefs.getInt("ab_test_cta_trial_work", 0))
        assertEquals("remote-inter", component.adManager.adUnitIds["inter_all"])
        assertEquals(AdUnitIds.interSplash, component.adManager.adUnitIds["inter_splash"])
        assertEquals(AdUnitIds.open, component.adManager.adUnitIds["open"])
    }
}

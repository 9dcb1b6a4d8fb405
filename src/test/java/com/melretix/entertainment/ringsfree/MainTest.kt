/*
 * Tests MainViewModel's location, feedback and profile calls, RequestViewModel's ringtone request,
 * and ProfileViewModel's user check. Results are read from appComponent.preferences, from the
 * session, and from the JSON bodies the local server recorded, which backend.posted returns for
 * one path.
 */
package com.melretix.entertainment.ringsfree

import billing.BillingManager
import com.melretix.entertainment.ringsfree.data.model.ObjectProfile
import com.melretix.entertainment.ringsfree.data.model.RequestRingModel
import com.melretix.entertainment.ringsfree.ui.main.MainViewModel
import com.melretix.entertainment.ringsfree.ui.policy.PolicyViewModel
import com.melretix.entertainment.ringsfree.ui.profile.ProfileViewModel
import com.melretix.entertainment.ringsfree.ui.request.RequestViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainTest {
    @get:Rule
    val backend = Backend()
    private val preferences get() = MainApplication.appComponent.preferences

    @Test
    fun cityComesFromTheLocationAndFallsBackToOt() {
        val model = model(MainViewModel::class.java)
        var done = 0
        // The callback counts its runs, so each call can be shown to finish exactly once.
        model.getCityByInfo { done++ }
        idleUntil { done == 1 }
        // The city comes from the first entry of the catalog's locations.
        assertEquals("Hanoi", preferences.getCity())
        backend.server.catalog.getAsJsonArray("locations")[0].asJsonObject.remove("city")
        model.getCityByInfo { done++ }
        idleUntil { done == 2 }
        // Once that entry has no city field, "OT" is stored instead.
        assertEquals("OT", preferences.getCity())
    }

    @Test
    fun failedLocationSavesNothing() {
        backend.server.stop()
        var done = false
        model(MainViewModel::class.java).getCityByInfo { done = true }
        settle()
        // A failed location request never runs the callback and saves no city.
        assertFalse(done)
        assertNull(preferences.getCity())
    }

    @Test
    fun feedbackIsBuiltAndPosted() {
        val model = model(MainViewModel::class.java)
        val feedback = model.createFeedback("Great", MainApplication.instance, true, "me@example.com")
        model.sendFeedback(feedback, MainApplication.appComponent.apiClient.url("feedback"))
        idleUntil { backend.posted("/feedback").isNotEmpty() }
        val sent = backend.posted("/feedback")[0]
        // The body carries the package name, the stored mobileId, the text, the address given and
        // the type "PostComment".
        assertEquals(listOf(MainApplication.instance.packageName, preferences.mobileId, "Great", "me@example.com", "PostComment"),
            listOf("appId", "mobileId", "content", "email", "type").map { sent[it].asString })
        assert(sent["deviceInfo"].asString.contains("Screen size"))
    }

    @Test
    fun profileAccessStoresTheAnsweredProfile() {
        val model = model(MainViewModel::class.java)
        // A null profile sends nothing, so only the second call is posted.
        model.sendAccessProfileUser(null)
        model.sendAccessProfileUser(ObjectProfile(email = "me@example.com", name = "Me"))
        idleUntil { preferences.getProfile() != null }
        assertEquals(1, backend.posted("/api/platform/profiles/access").size)
        // The answered profile is stored along with a token that starts with "token-".
        assert(preferences.getToken().startsWith("token-"))
    }

    @Test
    fun ringtoneRequestIsPostedAndTheEmailKept() {
        val model = model(RequestViewModel::class.java)
        // storedValue starts as the text "null", not as a null value.
        assertEquals("null", model.storedValue)
        // A null request posts nothing; single() below proves only one body reached /requirering.
        model.submitRequest(null)
        model.submitRequest(RequestRingModel(email = "fan@example.com", name = "Theme", artist = "Band"))
        idleUntil { model.successState.value == true }
        assertEquals("fan@example.com", model.storedValue)
        assertEquals("Theme", backend.posted("/requirering").single()["name"].asString)
        // The request URL ends with token=1.0.0 and the package name as appid.
        assert(backend.server.requests.last().endsWith("token=1.0.0&appid=${MainApplication.instance.packageName}"))

        backend.server.stop()
        model.submitRequest(RequestRingModel(email = "fan@example.com", name = "Other", artist = "Band"))
        // A failed post sets successState to false instead of leaving it unset.
        idleUntil { model.successState.value == false }
    }

    @Test
    fun knownUserIsCheckedAndAnUnknownOneIsNot() {
        model(PolicyViewModel::class.java)
        val model = model(ProfileViewModel::class.java)
        model.checkInformationUser(BillingManager.getInstance(), "nobody@example.com")
        idleUntil { backend.posted("/user/check").size == 1 }
        settle()
        // An unknown address is posted but leaves userChecked false.
        assertEquals(false, model.userChecked.value)
        model.checkInformationUser(BillingManager.getInstance(), "vip@example.com")
        idleUntil { model.userChecked.value == true }
        // The second check posts the known address and sets userChecked true.
        assertEquals("vip@example.com", backend.posted("/user/check")[1]["email"].asString)
    }
}

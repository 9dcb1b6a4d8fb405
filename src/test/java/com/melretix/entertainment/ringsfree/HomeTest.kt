/*
 * Covers HomeViewModel's collections and home paging, CollectionDetailViewModel's ringtones, and
 * the splash screen's home fetch. All of these read and write the shared session in appComponent.
 * homeRequests narrows the recorded requests to GET /home calls, so the paging tests count only
 * those calls.
 */
package com.melretix.entertainment.ringsfree

import com.google.gson.JsonArray
import com.melretix.entertainment.ringsfree.data.model.HomeRingtoneInfo
import com.melretix.entertainment.ringsfree.ui.home.HomeViewModel
import com.melretix.entertainment.ringsfree.ui.home.collection.CollectionDetailViewModel
import com.melretix.entertainment.ringsfree.ui.splash.SplashViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule
    val backend = Backend()
    private val session get() = MainApplication.appComponent.session
    /**
     * Query strings are kept, so tests can match page and token parameters.
     */
    private fun homeRequests() = backend.server.requests.filter { it.startsWith("GET /home?") }

    @Test
    fun collectionsDropTheFixedHashtagsAndPutThePinnedFirst() {
        // Pinned hashtags are given as one comma-separated string, in order.
        session.pinnedHashtags = "retro,party"
        val model = model(HomeViewModel::class.java)
        model.getCollections()
        idleUntil { model.collectionsLiveData.value != null }
        // The pinned "retro" and "party" come first in that order, and only four hashtags reach
        // the live data.
        assertEquals(listOf("retro", "party", "love", "chill"), model.collectionsLiveData.value!!.map { it.hashtag })
        // The session still keeps all 8 collections, so the dropping happens only in what the view
        // sees.
        assertEquals(8, session.collections.size)
    }

    @Test
    fun emptyCollectionsLeaveTheListAndAnErrorEmptiesIt() {
        // An empty collections array in the catalog makes the server answer with no collections.
        backend.server.catalog.add("collections", JsonArray())
        val model = model(HomeViewModel::class.java)
        model.getCollections()
        settle()
        // An empty answer posts nothing, so the live data stays null.
        assertNull(model.collectionsLiveData.value)
        backend.server.stop()
        model.getCollections()
        idleUntil { model.collectionsLiveData.value != null }
        // A failed request posts an empty list instead.
        assertEquals(0, model.collectionsLiveData.value!!.size)
    }

    @Test
    fun loadMoreAppendsTheNextHomePage() {
        val model = model(HomeViewModel::class.java)
        model.loadMoreHomeRingtones()
        idleUntil { session.homePage.value != null }
        assertTrue(session.homePage.value!!.loadMore)
        // The first page holds five ringtones, and the stored homeRingtoneCount grows to 5 with
        // it.
        assertEquals(5, session.homePage.value!!.ringtones!!.size)
        assertEquals(5, MainApplication.appComponent.preferences.homeRingtoneCount)
        model.loadMoreHomeRingtones()
        idleUntil { homeRequests().size == 2 }
        // The second call asks for page 2 and sends back the token "page-1" that came with the
        // first page.
        assertTrue(homeRequests()[1].contains("page=2&token=page-1"))
    }

    @Test
    fun loadMoreGuardsStopTheRequest() {
        val model = model(HomeViewModel::class.java)
        // Each call below meets a different guard: canLoadMore false, the repository's end flag, a
        // stored count of 400, and a load already running. None of them may reach /home.
        session.canLoadMore = false
        model.loadMoreHomeRingtones()
        session.canLoadMore = true
        MainApplication.appComponent.ringtoneRepository.setEndReached(true)
        model.loadMoreHomeRingtones()
        model.reset()
        MainApplication.appComponent.preferences.homeRingtoneCount = 400
        model.loadMoreHomeRingtones()
        MainApplication.appComponent.preferences.homeRingtoneCount = 0
        session.loadingMore.value = true
        model.loadMoreHomeRingtones()
        settle()
        assertEquals(emptyList<String>(), homeRequests())
    }

    @Test
    fun resetStartsPagingAgainAndInfoReachesTheCallback() {
        val model = model(HomeViewModel::class.java)
        model.loadMoreHomeRingtones()
        idleUntil { session.loadingMore.value == false }
        model.reset()
        model.loadMoreHomeRingtones()
        idleUntil { homeRequests().size == 2 }
        // After reset, paging starts again at page 1 with an empty token.
        assertTrue(homeRequests()[1].contains("page=1&token=&"))
        var info: HomeRingtoneInfo? = null
        model.fetchRingtoneInfo { info = it }
        idleUntil { info != null }
        // fetchRingtoneInfo hands its result to the callback instead of the session; here it holds
        // five ringtones.
        assertEquals(5, info!!.ringtones!!.size)
    }

    @Test
    fun collectionRingtonesReachTracks() {
        val model = model(CollectionDetailViewModel::class.java)
        // loading is set by hand first, so its return to false shows that the fetch finished.
        model.loading.value = true
        model.fetchCollectionRingtones("love")
        idleUntil { model.loading.value == false }
        assertEquals(8, model.tracks.value!!.size)
        backend.server.stop()
        model.loading.value = true
        // With the server stopped, the failed fetch must still clear loading.
        model.fetchCollectionRingtones("love")
        idleUntil { model.loading.value == false }
    }

    @Test
    fun splashKeepsTheHomePageAndTheMoreApps() {
        val model = model(SplashViewModel::class.java)
        model.fetchHomeRingtone()
        model.getMoreApp()
        idleUntil { session.homePage.value != null && session.getMoreAppList().isNotEmpty() }
        // A non-empty home page sets hasHomeRingtone, and the extra apps list holds the one
        // catalog entry.
        assertTrue(session.hasHomeRingtone)
        assertEquals(listOf("Wallpapers Free"), session.getMoreAppList().map { it.name })
    }

    @Test
    fun splashLoadsTheHomeInfoWhenTheHomePageIsEmpty() {
        // An empty ringtones array leaves the splash with no home page, so it loads the home info
        // instead.
        backend.server.catalog.add("ringtones", JsonArray())
        model(SplashViewModel::class.java).fetchHomeRingtone()
        idleUntil { session.getHomeRingtoneInfoLiveData().value != null }
        assertNull(session.homePage.value)
        // In that case the session switches from the API source to the S3 source.
        assertTrue(session.useS3Ringtone)
        assertFalse(session.useApiRingtone)
        assertFalse(session.hasHomeRingtone)
    }
}

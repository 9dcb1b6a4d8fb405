/*
 * Checks the category list and the paging of one category's ringtones against the local server
 * that the Backend rule runs. The server records each request as a string, so tests count requests
 * or compare them. Stopping the server makes every later request in that test fail, which is how
 * the error paths are reached.
 */
package com.melretix.entertainment.ringsfree

import com.melretix.entertainment.ringsfree.ui.category.CategoryViewModel
import com.melretix.entertainment.ringsfree.ui.category.detail.CategoryDetailViewModel
import com.melretix.entertainment.ringsfree.ui.splash.SplashViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CategoryTest {
    @get:Rule
    val backend = Backend()

    @Test
    fun categoriesLoadWhenTheModelIsCreated() {
        val model = model(CategoryViewModel::class.java)
        idleUntil { model.categories.value != null }
        assertEquals(listOf("pop", "funny", "classic", "notification"), model.categories.value!!.map { it.id })
    }

    @Test
    fun failedCategoryRequestLeavesCategoriesAsTheyWere() {
        // The server is stopped before the model exists, so the model's first request already
        // fails.
        backend.server.stop()
        val model = model(CategoryViewModel::class.java)
        settle()
        // A failure posts nothing, so categories stay null instead of becoming empty.
        assertNull(model.categories.value)
    }

    @Test
    fun categoryRingtonesPageUntilTheServerHasNoMore() {
        val model = model(CategoryDetailViewModel::class.java)
        model.categoryId = "pop"
        model.fetchRingtoneById()
        idleUntil { model.loadingState.value == false }
        // The first page holds five ids, r01 to r17 in steps of four.
        assertEquals(listOf("r01", "r05", "r09", "r13", "r17"), model.ringtones.value!!.map { it.id })

        model.loadMoreRingtone()
        idleUntil { model.loadMoreState.value != null }
        // loadMoreState turns true while the next page is in flight, then false when it lands.
        assertEquals(true, model.loadMoreState.value)
        idleUntil { model.loadMoreState.value == false }
        // The value holds only the new page's three ids, so load more replaces the list rather
        // than appending to it.
        assertEquals(listOf("r21", "r25", "r29"), model.ringtones.value!!.map { it.id })

        val asked = backend.server.requests.size
        // The short three-item page marked the end, so this call must send no request.
        model.loadMoreRingtone()
        settle()
        assertEquals(asked, backend.server.requests.size)
    }

    @Test
    fun noCategoryFetchesNothing() {
        // No categoryId was set, so fetching must send no request at all.
        model(CategoryDetailViewModel::class.java).fetchRingtoneById()
        settle()
        assertEquals(emptyList<String>(), backend.server.requests)
    }

    @Test
    fun failedPageClearsTheLoadersAndIsAskedAgain() {
        val model = model(CategoryDetailViewModel::class.java)
        model.categoryId = "unknown"
        model.fetchRingtoneById()
        idleUntil { model.loadingState.value == false }
        // After the unknown category fails, the same request is sent again with page=1, so the
        // failure did not move the page on.
        model.fetchRingtoneById()
        idleUntil { backend.server.requests.size == 2 }
        assertNull(model.ringtones.value)
        assertEquals(backend.server.requests[0], backend.server.requests[1])
        assert(backend.server.requests[1].endsWith("page=1"))

        model.categoryId = "pop"
        model.fetchRingtoneById()
        idleUntil { model.ringtones.value != null }
        // Stopping the server mid-paging checks that a failed load more still sets loadMoreState
        // back to false after showing true.
        backend.server.stop()
        model.loadMoreRingtone()
        idleUntil { model.loadMoreState.value == true }
        idleUntil { model.loadMoreState.value == false }
    }

    @Test
    fun splashLoadsTheCategoryList() {
        model(SplashViewModel::class.java).fetchCategoryList()
        // Waits for the exact recorded string "GET /categories".
        idleUntil { "GET /categories" in backend.server.requests }
    }
}

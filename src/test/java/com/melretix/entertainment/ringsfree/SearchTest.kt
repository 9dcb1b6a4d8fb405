/*
 * Tests SearchViewModel's keywords, suggestions and history, and SearchResultViewModel's paging
 * and search tracking. SuggestionRepository keeps selectedSuggestion and suggestions as shared
 * static state, and these change how a search is sent, so the @After method clears them. search()
 * sets loadingState to true before setUpData and waits for false, so a search that has finished
 * can be told apart from one that has not started.
 */
package com.melretix.entertainment.ringsfree

import com.melretix.entertainment.ringsfree.data.model.Suggestion
import com.melretix.entertainment.ringsfree.ui.search.SearchResultViewModel
import com.melretix.entertainment.ringsfree.ui.search.SearchViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import repository.SuggestionRepository

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @get:Rule
    val backend = Backend()
    private val session get() = MainApplication.appComponent.session
    /**
     * Keyword searches and hashtag ringtone requests are counted together, since a search can take
     * either route.
     */
    private fun searches() = backend.server.requests.filter { it.startsWith("GET /search") || it.startsWith("GET /ringtones?hashtag") }
    /**
     * A fresh SearchViewModel reads the history through its callback each time.
     */
    private fun history(): List<Suggestion> {
        var list: List<Suggestion>? = null
        model(SearchViewModel::class.java).getSearchHistory { list = it }
        idleUntil { list != null }
        return list!!
    }

    @After
    fun forgetSuggestion() {
        SuggestionRepository.selectedSuggestion = null
        SuggestionRepository.suggestions = null
    }

    private fun search(keyword: String, reload: Boolean = false, model: SearchResultViewModel = model(SearchResultViewModel::class.java)) =
        model.apply {
            this.keyword = keyword
            loadingState.value = true
            setUpData(reload) { }
            idleUntil { loadingState.value == false }
        }

    @Test
    fun keywordsSuggestionsAndHistory() {
        val model = model(SearchViewModel::class.java)
        idleUntil { model.keywords.value != null }
        // The trending keywords load when the model is created.
        assertEquals(listOf("love", "party", "piano", "alarm"), model.keywords.value!!.map { it.name })

        var found: List<Suggestion>? = null
        model.fetchSuggestion("pop") { found = it }
        idleUntil { found != null }
        assertEquals(Suggestion(searchkey = "pop", name = "Pop", type = "category"), found!![0])
        // status reads 3 after fetchSuggestion and 2 after findSuggestionsByName.
        assertEquals(3, model.status.value)
        // The fetched suggestions are also kept in SuggestionRepository.
        assertEquals(found, SuggestionRepository.suggestions)

        // Searching "Piano" saves it to the history, so the prefix "pia" finds it.
        search("Piano")
        var byName: List<Suggestion>? = null
        model.findSuggestionsByName("pia") { byName = it }
        idleUntil { byName != null }
        assertEquals(listOf("Piano"), byName!!.map { it.name })
        assertEquals(2, model.status.value)
        var deleted: Boolean? = null
        model.deleteSuggestion(byName!![0]) { deleted = it }
        idleUntil { deleted == true }
        // Once the only entry is deleted, the history is empty.
        assertEquals(emptyList<Suggestion>(), history())
    }

    @Test
    fun suggestionErrorsClearLoading() {
        backend.server.stop()
        val model = model(SearchViewModel::class.java)
        // loading is set by hand, so its return to false shows that the error path clears it.
        model.loading.set(true)
        model.fetchSuggestion("pop") { }
        idleUntil { !model.loading.get() }
    }

    @Test
    fun fixedKeywordsLoadNewAndTopRingtones() {
        val newest = search("newringtone")
        idleUntil { newest.ringtones.value != null }
        // "newringtone" and "topdown" load fixed lists of 20 instead of searching the keyword.
        assertEquals(20, newest.ringtones.value!!.size)
        val top = search("topdown")
        idleUntil { top.ringtones.value != null }
        assertEquals(20, top.resultCount.get())
        assertEquals("r28", top.ringtones.value!![0].id)
    }

    @Test
    fun collectionsAreSearchedOnceAndTrackedAsCollections() {
        session.searchFrom = "suggestion"
        // A pending hashtag takes the place of the typed keyword.
        session.pendingHashtag = "#love"
        val model = search("anything")
        assertEquals(8, model.ringtones.value!!.size)
        // The pending hashtag is cleared to "" once it has been used.
        assertEquals("", session.pendingHashtag)
        model.setUpData(true) { }
        settle()
        // Reloading a collection sends no further request, so only one search was made.
        assertEquals(1, searches().size)
        assertEquals("COLLECTION", backend.posted("/tracking/search").single()["searchType"].asString)

        // Loading the collections first lets "#party" and a selected collection suggestion be sent
        // as hashtag requests.
        model(com.melretix.entertainment.ringsfree.ui.home.HomeViewModel::class.java).getCollections()
        idleUntil { session.collections.isNotEmpty() }
        search("#party")
        SuggestionRepository.selectedSuggestion = Suggestion(searchkey = "chill", name = "Chill", type = "collection")
        search("Chill")
        assertEquals(listOf("GET /ringtones?hashtag=party", "GET /ringtones?hashtag=chill"), searches().drop(1))
        // The history lists the newest search first.
        assertEquals(listOf("chill", "#party", "anything"), history().map { it.searchkey })
    }

    @Test
    fun categoriesAndKeywordsArePagedUntilTheEnd() {
        SuggestionRepository.selectedSuggestion = Suggestion(searchkey = "pop", name = "Pop", type = "category")
        val model = search("Pop")
        search("Pop", reload = true, model = model)
        // Paging "Pop" as a category took two requests to reach 8 results, left the page at 3, and
        // set hasMore false.
        assertEquals(8, model.resultCount.get())
        assertEquals(3, model.searchPage)
        assertFalse(model.hasMore)
        search("Pop", reload = true, model = model)
        // A third reload sends nothing once hasMore is false.
        assertEquals(2, searches().size)
        assertEquals(listOf("category"), history().map { it.type })

        SuggestionRepository.selectedSuggestion = null
        val plain = search("  Love ", model = model)
        // A plain keyword is trimmed to "Love" and searched with category=-1 from page 1.
        assertEquals(listOf("r01", "r05", "r09", "r11", "r13"), plain.ringtones.value!!.map { it.id })
        assertEquals("GET /search?q=Love&category=-1&page=1", searches().last())
        plain.resetSearch()
        // resetSearch returns to page 1 and a count of 0.
        assertEquals(1, plain.searchPage)
        assertEquals(0, plain.resultCount.get())
    }

    @Test
    fun onlyTheFirstPageIsTrackedAndOnlyWhenAllowed() {
        session.searchFrom = "search_trend"
        val model = search("love")
        search("love", reload = true, model = model)
        // Only the first page is tracked, so the reload adds no second body.
        val tracked = backend.posted("/tracking/search").single()
        assertEquals(listOf("love", "KEYWORD", "SEARCH_TREND"), listOf("keyword", "searchType", "searchFrom").map { tracked[it].asString })
        assert(backend.server.requests.any { it.startsWith("POST /tracking/search?") && it.endsWith("status=OK") })

        session.searchFrom = ""
        search("love")
        MainApplication.appComponent.preferences.isTrackingEnabled = false
        session.searchFrom = "search_trend"
        search("love")
        search("")
        settle()
        // An empty searchFrom, tracking turned off, and an empty keyword each skip tracking, so
        // one body remains.
        assertEquals(1, backend.posted("/tracking/search").size)

        model.sendSearchEvent(" Love")
        idleUntil { backend.posted("/tracking/keyword").isNotEmpty() }
        // The keyword event trims and lowercases " Love" to "love".
        assertEquals("love", backend.posted("/tracking/keyword")[0]["keyword"].asString)
    }
}

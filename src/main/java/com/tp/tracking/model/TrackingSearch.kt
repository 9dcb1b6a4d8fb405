/*
 * Collects one search's tracking fields through setters. EventTrackingManager turns the whole
 * object into JSON with Gson, so these private fields, under their own names, become the request
 * body.
 */
package com.tp.tracking.model

import com.tp.tracking.event.SearchFrom
import com.tp.tracking.event.SearchType

class TrackingSearch {
    private var keyword = ""
    private var size = 0
    private var searchType = SearchType.KEYWORD
    private var searchFrom = SearchFrom.KEYWORD
    private var searchTime = 0

    fun setKeyword(value: String) { keyword = value }
    fun setSize(value: Int) { size = value }
    fun setSearchType(value: SearchType) { searchType = value }
    fun setSearchFrom(value: SearchFrom) { searchFrom = value }
    fun setSearchTime(value: Int) { searchTime = value }
}

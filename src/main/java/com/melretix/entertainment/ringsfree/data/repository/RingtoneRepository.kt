package com.melretix.entertainment.ringsfree.data.repository

import com.melretix.entertainment.ringsfree.data.db.entity.Ringtone
import com.melretix.entertainment.ringsfree.data.model.AppResponse
import com.melretix.entertainment.ringsfree.data.model.HomePage
import com.melretix.entertainment.ringsfree.data.model.HomeRingtoneInfo
import com.melretix.entertainment.ringsfree.data.model.ObjectCollection
import com.melretix.entertainment.ringsfree.data.model.RingtonePage
import com.melretix.entertainment.ringsfree.data.network.ApiClient
import com.tp.tracking.event.ContentType
import common.AppSessionManager
import preferences.AppPreferencesHelper
import network.ApiError
import network.ApiResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import utils.AppLogger

class RingtoneRepository(
    private val api: ApiClient,
    private val preferences: AppPreferencesHelper,
    private val session: AppSessionManager
) {
    private val scope = CoroutineScope(Dispatchers.IO)
    private var contentType = ContentType.RING_LOCAL
    private var page = 0
    private var pageToken = ""
    private var endReached = false

    fun setContentType(type: ContentType) { contentType = type }
    fun setPage(page: Int) { this.page = page }
    fun setPageToken(token: String) { pageToken = token }
    fun setEndReached(reached: Boolean) { endReached = reached }

    /** The home page to load next, or 0 once the server has sent the last one. */
    fun nextPage(): Int = if (endReached) 0 else page + 1

    suspend fun fetchCollections(onSuccess: (List<ObjectCollection.Collection>) -> Unit, onError: (String) -> Unit) {
        when (val result = api.get<ObjectCollection>(api.url("collections", "type" to contentType))) {
            is ApiResult.Success -> (result.value as ObjectCollection).data.let {
                session.collections = it
                onSuccess(it)
            }
            is ApiError -> onError(result.message)
        }
    }

    suspend fun getHomePage(onSuccess: (HomePage) -> Unit) {
        val url = api.url("home", "page" to nextPage(), "token" to pageToken, "type" to contentType)
        when (val result = api.get<HomePage>(url)) {
            is ApiResult.Success -> (result.value as HomePage).let {
                page++
                pageToken = it.pageToken
                endReached = it.end
                preferences.homeRingtoneCount += it.ringtones.orEmpty().size
                onSuccess(it)
            }
            is ApiError -> AppLogger.log("getHomePage error: ${result.message}")
        }
    }

    suspend fun fetchMoreHomeRingtones(onSuccess: (HomePage) -> Unit) = getHomePage(onSuccess)

    fun getHomeRingtoneInfo(callback: (HomeRingtoneInfo) -> Unit) {
        scope.launch {
            when (val result = api.get<HomeRingtoneInfo>(api.url("home/info", "type" to contentType))) {
                is ApiResult.Success -> callback(result.value as HomeRingtoneInfo)
                is ApiError -> AppLogger.log("getHomeRingtoneInfo error: ${result.message}")
            }
        }
    }

    fun fetchHomeRingtoneInfo(callback: (HomeRingtoneInfo) -> Unit) = getHomeRingtoneInfo(callback)

    suspend fun getRingtonesByTag(tag: String, onSuccess: (List<Ringtone>) -> Unit, onError: (String) -> Unit) {
        when (val result = api.get<RingtonePage>(api.url("ringtones", "hashtag" to tag))) {
            is ApiResult.Success -> onSuccess((result.value as RingtonePage).data)
            is ApiError -> onError(result.message)
        }
    }

    suspend fun getMoreApps(): ApiResult = api.get<AppResponse>(api.url("moreapps"))
}

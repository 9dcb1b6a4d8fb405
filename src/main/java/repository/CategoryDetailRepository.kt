package repository

import com.melretix.entertainment.ringsfree.data.model.ObjectCollection
import com.melretix.entertainment.ringsfree.data.model.RingtonePage
import com.melretix.entertainment.ringsfree.data.network.ApiClient
import common.AppSessionManager
import network.ApiError
import network.ApiResult
import kotlinx.coroutines.flow.flow

/** The search result loaders: each flow emits the ringtones of one answer and reports through its callbacks. */
class CategoryDetailRepository(private val api: ApiClient, private val session: AppSessionManager) {

    fun loadNewRingtones(onSuccess: () -> Unit, onError: () -> Unit) = flow {
        when (val result = api.get<RingtonePage>(api.url("ringtones", "sort" to "new"))) {
            is ApiResult.Success -> (result.value as RingtonePage).data.let { onSuccess(); emit(it) }
            is ApiError -> onError()
        }
    }

    /** onSuccess gets the page, whether more follow, and the top collections, whose first holds the ringtones. */
    fun loadTopDownloads(
        onSuccess: (Int, Boolean, List<ObjectCollection.Collection>) -> Unit, onError: (String) -> Unit
    ) = flow {
        when (val result = api.get<ObjectCollection>(api.url("collections/top"))) {
            is ApiResult.Success -> (result.value as ObjectCollection).data.let {
                onSuccess(1, false, it)
                emit(it.firstOrNull()?.templist.orEmpty())
            }
            is ApiError -> onError(result.message)
        }
    }

    /** onSuccess gets the number found; onEmpty follows when none was. */
    fun searchByHashtag(keyword: String, onSuccess: (Int) -> Unit, onEmpty: () -> Unit, onError: (String) -> Unit) = flow {
        when (val result = api.get<RingtonePage>(api.url("ringtones", "hashtag" to keyword))) {
            is ApiResult.Success -> (result.value as RingtonePage).data.let {
                onSuccess(it.size)
                if (it.isEmpty()) onEmpty()
                emit(it)
            }
            is ApiError -> onError(result.message)
        }
    }

    /** A category of "-1" searches the names and hashtags for [searchKey]; any other lists that category. */
    fun searchRingtones(
        searchKey: String, categoryId: String, onSuccess: (Int) -> Unit, onIncrease: (Int) -> Unit,
        onHasMore: (Boolean) -> Unit, page: Int, onError: (String) -> Unit
    ) = flow {
        val result = api.get<RingtonePage>(api.url("search", "q" to searchKey, "category" to categoryId, "page" to page))
        session.searchResponseCode = if (result is ApiError) result.code else 200
        when (result) {
            is ApiResult.Success -> (result.value as RingtonePage).let {
                onHasMore(it.more)
                onIncrease(it.total)
                onSuccess(it.data.size)
                emit(it.data)
            }
            is ApiError -> onError(result.message)
        }
    }
}

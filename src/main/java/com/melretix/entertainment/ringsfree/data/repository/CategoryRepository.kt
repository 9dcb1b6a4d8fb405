package com.melretix.entertainment.ringsfree.data.repository

import com.melretix.entertainment.ringsfree.data.db.entity.Ringtone
import com.melretix.entertainment.ringsfree.data.model.RingtonePage
import com.melretix.entertainment.ringsfree.data.network.ApiClient
import com.melretix.entertainment.ringsfree.model.ObjectCateJson
import network.ApiError
import network.ApiResult

class CategoryRepository(private val api: ApiClient) {

    suspend fun getCategories(onSuccess: (List<ObjectCateJson.Category>) -> Unit, onError: (String) -> Unit) {
        when (val result = api.get<ObjectCateJson>(api.url("categories"))) {
            is ApiResult.Success -> onSuccess((result.value as ObjectCateJson).data)
            is ApiError -> onError(result.message)
        }
    }

    suspend fun fetchRingtones(
        categoryId: String, page: Int, onSuccess: (List<Ringtone>, Boolean) -> Unit, onError: (String) -> Unit
    ) {
        when (val result = api.get<RingtonePage>(api.url("ringtones", "category" to categoryId, "page" to page))) {
            is ApiResult.Success -> (result.value as RingtonePage).let { onSuccess(it.data, it.more) }
            is ApiError -> onError(result.message)
        }
    }
}

package com.melretix.entertainment.ringsfree.data.network

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.melretix.entertainment.ringsfree.data.model.RegisterResponse
import config.AppEnvironment
import java.io.IOException
import java.lang.reflect.Type
import network.ApiError
import network.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class ApiClient(private val environment: AppEnvironment = AppEnvironment.instance) {
    val gson = Gson()
    val http: OkHttpClient = OkHttpClient.Builder().addInterceptor { chain ->
        val request = chain.request()
        val server = environment.server?.toHttpUrl()
        chain.proceed(
            if (server == null) request
            else request.newBuilder()
                .url(request.url.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build())
                .build()
        )
    }.build()

    /** The backend URL of [path] with the [query] parameters encoded. */
    fun url(path: String, vararg query: Pair<String, Any?>): String =
        (environment.config().baseUrl() + path).toHttpUrl().newBuilder().apply {
            query.forEach { (name, value) -> addQueryParameter(name, value?.toString()) }
        }.build().toString()

    suspend fun call(request: Request): ApiResult = withContext(Dispatchers.IO) {
        try {
            http.newCall(request).execute().use { response ->
                val body = response.body?.string().orEmpty()
                if (response.isSuccessful) ApiResult.Success(body) else ApiError("HTTP ${response.code} $body", response.code)
            }
        } catch (e: IOException) {
            ApiError(e.message ?: e.toString())
        }
    }

    /** A successful answer's JSON parsed as [type]. */
    suspend fun fetch(request: Request, type: Type): ApiResult = when (val result = call(request)) {
        is ApiResult.Success -> try {
            ApiResult.Success(gson.fromJson<Any>(result.value as String, type))
        } catch (e: JsonParseException) {
            ApiError(e.message ?: "bad JSON")
        }
        is ApiError -> result
    }

    suspend inline fun <reified T> get(url: String): ApiResult =
        fetch(Request.Builder().url(url).build(), object : TypeToken<T>() {}.type)

    suspend inline fun <reified T> post(url: String, json: String): ApiResult =
        fetch(Request.Builder().url(url).post(json.toRequestBody(JSON)).build(), object : TypeToken<T>() {}.type)

    /** The answer's text, empty when the call fails. */
    suspend fun getStringResponse(url: String): String =
        (call(Request.Builder().url(url).build()) as? ApiResult.Success)?.value as? String ?: ""

    suspend fun sendAccessProfileUser(url: String, body: RequestBody): ApiResult =
        fetch(Request.Builder().url(url).post(body).build(), RegisterResponse::class.java)

    suspend fun requestRingtone(url: String, json: String): ApiResult =
        call(Request.Builder().url(url).post(json.toRequestBody(JSON)).build())

    companion object {
        val JSON = "application/json".toMediaType()
    }
}

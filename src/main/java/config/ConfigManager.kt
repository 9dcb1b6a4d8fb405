package config

import appconfig.RegionInfo
import com.google.firebase.SecurityToken
import com.google.gson.JsonObject
import com.melretix.entertainment.ringsfree.data.network.ApiClient
import preferences.AppPreferencesHelper
import java.util.Locale
import network.ApiError
import network.ApiResult
import utils.AppLogger

/** Fetches the app's remote config and keeps it, parsed as [T], in [commonInfo]. */
class ConfigManager<T : Any>(
    private val api: ApiClient,
    private val preferences: AppPreferencesHelper,
    private val type: Class<T>
) {
    lateinit var commonInfo: T
    var countryCode: String = Locale.getDefault().country

    fun getAppId(): String = SecurityToken.a()

    fun getMobileId(): String = preferences.mobileId

    /**
     * Asks the config server for the config under [key]. On an answer, [commonInfo] and the country are
     * set and [configCallback] gets the config JSON; when the server cannot be reached or has no config,
     * [onFailure] gets the default of [key] in [defaults] (else [defaultConfig]), parsed the same way.
     * [onDone] runs last either way.
     */
    suspend fun fetchConfig(
        key: String, appID: String, appVersion: String, aifaID: String, channelID: String, sub: String,
        configCallback: (String) -> Unit, defaultConfig: String, defaults: Map<String, String>,
        onFailure: (String) -> Unit, onDone: (String) -> Unit
    ) {
        val url = api.url("config", "key" to key, "appid" to appID, "version" to appVersion,
            "aifa" to aifaID, "channel" to channelID, "sub" to sub)
        val answer = (api.get<JsonObject>(url) as? ApiResult.Success)?.value as JsonObject?
        val config = answer?.getAsJsonObject("configs")?.get(key)?.asString
        val json = if (config != null) {
            answer.get("country")?.asString?.let { countryCode = it; RegionInfo.countryCode = it }
            config
        } else defaults[key] ?: defaultConfig
        try {
            commonInfo = api.gson.fromJson(json, type)
            if (config != null) configCallback(json) else onFailure(json)
        } catch (e: Exception) {
            AppLogger.error("fetchConfig: ${e.message}")
        }
        onDone(json)
    }
}

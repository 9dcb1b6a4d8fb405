package localserver

import com.google.gson.JsonParser
import com.melretix.entertainment.ringsfree.MainApplication
import java.io.IOException
import utils.AppLogger
import okhttp3.Request

/** Knows the user's country and asks the backend which download server serves it best. */
class TPLocalServer private constructor() {
    var defaultIP = ""
        private set
    private var country = ""
    private var serverResponse = ""

    fun updateCountry(countryCode: String) { country = countryCode }

    fun getServerResponse() = serverResponse

    /** Blocks while the backend answers; call it off the main thread. */
    fun requestDefaultIPWithTopServer() {
        val api = MainApplication.appComponent.apiClient
        try {
            api.http.newCall(Request.Builder().url(api.url("server/default", "country" to country)).build()).execute().use {
                serverResponse = it.body?.string().orEmpty()
                if (it.isSuccessful) defaultIP = JsonParser.parseString(serverResponse).asJsonObject.get("ip").asString
            }
        } catch (e: IOException) {
            AppLogger.warn("requestDefaultIPWithTopServer: ${e.message}")
        }
    }

    companion object {
        private val instance = TPLocalServer()
        fun getInstance() = instance
    }
}

/*
 * Sends tracking events as fire-and-forget JSON posts. Each event becomes a URL under tracking/,
 * with the country, active server and test flag added as query values. The body is the Gson form
 * of the given object. Calls run on a private IO-dispatcher scope, so send returns at once and
 * ignores the result.
 */
package tracking

import com.melretix.entertainment.ringsfree.data.network.ApiClient
import com.tp.tracking.event.SearchType
import com.tp.tracking.event.StatusType
import com.tp.tracking.model.TrackingSearch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** Sends the app's events to the backend's tracking endpoint. */
class EventTrackingManager(private val api: ApiClient) {
    private val scope = CoroutineScope(Dispatchers.IO)
    var isTrackingTestMode = false
    var countryCode = ""
        private set
    private var activeServer = 0

    fun setUserCountryCode(countryCode: String) { this.countryCode = countryCode }
    fun setActiveServer(server: Int) { activeServer = server }

    fun trackSearch(search: TrackingSearch, status: StatusType) = send("search", search, "status" to status)

    fun trackSearchKeyword(keyword: String, type: SearchType) =
        send("keyword", mapOf("keyword" to keyword, "searchType" to type))

    private fun send(event: String, body: Any, vararg query: Pair<String, Any?>) {
        // Extra pairs come after the common ones; trackSearch adds its status pair this way.
        val url = api.url("tracking/$event", "country" to countryCode, "server" to activeServer,
            "test" to isTrackingTestMode, *query)
        val request = Request.Builder().url(url).post(api.gson.toJson(body).toRequestBody(ApiClient.JSON)).build()
        scope.launch { api.call(request) }
    }
}

/*
 * Posts a JSON string to a URL on OkHttp's own threads and reports the outcome as text. Any HTTP
 * answer, error statuses included, gives the status code and body. When no answer came, it gives
 * "failed" with the reason.
 */
package utils

import com.melretix.entertainment.ringsfree.MainApplication
import okhttp3.Call
import okhttp3.Callback as HttpCallback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

/** Posts feedback JSON without blocking the caller and reports the HTTP status. */
object FeedbackSender {
    interface Callback {
        fun onStatus(status: String)
    }

    fun send(url: String, json: String, callback: Callback) {
        val request = Request.Builder().url(url).post(json.toRequestBody("application/json".toMediaType())).build()
        MainApplication.appComponent.apiClient.http.newCall(request).enqueue(object : HttpCallback {
            override fun onFailure(call: Call, e: IOException) = callback.onStatus("failed: ${e.message}")
            // use closes the response after its body is read; this callback runs on an OkHttp
            // thread, not the caller's.
            override fun onResponse(call: Call, response: Response) = response.use { callback.onStatus("${it.code} ${it.body?.string()}") }
        })
    }
}

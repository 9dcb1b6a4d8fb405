package com.melretix.entertainment.ringsfree.data.repository

import android.content.Context
import android.os.Build
import android.os.Environment
import com.melretix.entertainment.ringsfree.data.db.entity.Ringtone
import com.melretix.entertainment.ringsfree.data.network.ApiClient
import com.melretix.entertainment.ringsfree.model.RingSetType
import dao.RingDao
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import utils.FileHelper

class DownloadRepository(private val context: Context, private val api: ApiClient, private val dao: RingDao) {

    /** Downloads the ringtone's audio (its url, else its path) into its cache file. */
    private fun download(ringtone: Ringtone): File? {
        val source = ringtone.url?.takeIf { it.isNotEmpty() } ?: ringtone.path?.takeIf { it.isNotEmpty() } ?: return null
        val target = FileHelper.cachedFile(context, ringtone) ?: return null
        target.parentFile?.mkdirs()
        return try {
            api.http.newCall(Request.Builder().url(source).build()).execute().use { response ->
                val body = response.body
                if (!response.isSuccessful || body == null) return null
                target.outputStream().use { body.byteStream().copyTo(it) }
                target.takeIf { it.length() > 0 }
            }
        } catch (e: IOException) {
            null
        }
    }

    fun downloadCache(ringtone: Ringtone, type: RingSetType, scope: CoroutineScope, callback: (Boolean, File?) -> Unit) {
        scope.launch(Dispatchers.IO) {
            val file = download(ringtone)
            callback(file != null, file)
        }
    }

    /** Downloads again, up to [RETRIES] times, and copies the audio to the public ringtones location. */
    fun downloadWithRetry(ringtone: Ringtone, type: RingSetType, scope: CoroutineScope, callback: (Boolean, Ringtone?) -> Unit) {
        scope.launch(Dispatchers.IO) {
            repeat(RETRIES) { attempt ->
                val published = download(ringtone)?.let {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) FileHelper.copyToMediaStore(context, it, ringtone)
                    else FileHelper.copyToFile(ringtone, it, Environment.DIRECTORY_RINGTONES)
                }
                if (published != null) {
                    ringtone.file = published.absolutePath
                    ringtone.onlineRing = 0
                    return@launch callback(true, ringtone)
                }
                delay(RETRY_DELAY_MS * (attempt + 1))
            }
            callback(false, null)
        }
    }

    suspend fun sendRequestDownloadDone(ringtone: Ringtone) =
        api.call(Request.Builder().url(api.url("download/done", "id" to ringtone.id)).post("".toRequestBody()).build())

    suspend fun setDownload(ringtone: Ringtone, callback: (Boolean, Ringtone?, String?) -> Unit) {
        val stored = dao.find(ringtone.id)
        ringtone.favorite = stored?.favorite ?: ringtone.favorite
        ringtone.downloaded = true
        ringtone.savedAt = System.currentTimeMillis()
        dao.save(ringtone)
        callback(true, ringtone, null)
    }

    /** Turns the stored ringtone's favourite mark on, or off when it is on. */
    suspend fun setFavorite(ringtone: Ringtone, callback: (Boolean, Ringtone?, String?) -> Unit) {
        val stored = dao.find(ringtone.id) ?: ringtone
        stored.favorite = !stored.favorite
        stored.savedAt = System.currentTimeMillis()
        dao.save(stored)
        callback(true, stored, null)
    }

    companion object {
        const val RETRIES = 3
        const val RETRY_DELAY_MS = 500L
    }
}

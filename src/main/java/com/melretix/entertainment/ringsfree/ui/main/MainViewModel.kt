/*
 * Collects device, location and profile data and sends it to remote services, keeping some of the
 * replies in preferences. The network calls run in viewModelScope on the IO dispatcher, so they
 * stop when the ViewModel is cleared. Their exceptions are caught and printed, never passed to the
 * caller. Building the feedback report runs on the caller's thread: it reads Build fields, memory
 * and storage statistics and formats the byte counts with formatSize. The finished Feedback is
 * then serialized with Gson and handed to FeedbackSender.
 */
package com.melretix.entertainment.ringsfree.ui.main

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import config.ConfigManager
import com.melretix.entertainment.ringsfree.data.model.Feedback
import com.melretix.entertainment.ringsfree.data.model.LocationModel
import com.melretix.entertainment.ringsfree.data.model.ObjectProfile
import com.melretix.entertainment.ringsfree.data.model.RegisterResponse
import com.melretix.entertainment.ringsfree.data.network.ApiClient
import com.melretix.entertainment.ringsfree.model.CommonInfo
import com.google.gson.Gson
import config.AppEnvironment
import preferences.AppPreferencesHelper
import network.ApiError
import network.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import utils.AppLogger
import utils.FeedbackSender
import utils.ScreenInfo
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.text.DecimalFormat
import javax.inject.Inject

class MainViewModel @Inject constructor(
    private val configManager: ConfigManager<CommonInfo>,
    private val apiClient: ApiClient,
    private var preferencesHelper: AppPreferencesHelper
) : BaseViewModel() {


    /**
     * Free bytes on the data partition are block size times available blocks. For example, 4096 ×
     * 1,000,000 = 4,096,000,000 bytes, which formatSize turns into "3 GB" after integer division.
     */
    private fun getFreeStorage(): String {
        val availableDirectory = Environment.getDataDirectory().path
        val stat = StatFs(availableDirectory)
        val sectorSize = stat.blockSizeLong
        val availableSectorsCount = stat.availableBlocksLong
        return formatSize(sectorSize * availableSectorsCount)
    }


    private fun buildDeviceInfo(context: Context): String {
        val memoryInfo = ActivityManager.MemoryInfo()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(memoryInfo)
        val totalMemory = memoryInfo.totalMem
        val freeMemory = memoryInfo.availMem
        return StringBuilder().apply {
            append("\nVERSION.RELEASE : ${Build.VERSION.RELEASE}")
            append("\nVERSION.SDK.NUMBER : ${Build.VERSION.SDK_INT}")
            // The ABIs are joined with semicolons. reduce throws on an empty array.
            val abis = Build.SUPPORTED_ABIS.reduce { acc, s -> "$acc;$s" }
            append("\nCPU : $abis")
            append("\nHardware : ${Build.HARDWARE}")
            append("\nModel : ${Build.MODEL}")
            append("\nScreen size : ${ScreenInfo.width()}x${ScreenInfo.height()}")
            append("\nScreen density : ${ScreenInfo.displayMetrics().density}")
            append("\nTotal memory : ${formatSize(totalMemory)}")
            append("\nFree memory : ${formatSize(freeMemory)}")
            append("\nTotal internal storage : ${getTotalStorage()}")
            append("\nFree internal storage : ${getFreeStorage()}")
        }.toString()
    }

    /**
     * Each unit is integer-divided from the one below it, so fractions are dropped and "#.##"
     * never shows decimals here. The tests use strict >1, so exactly one unit falls back to the
     * smaller unit: 1,048,576 bytes gives mb = 1 and prints "1024 KB". Zero or negative input
     * prints in Bytes.
     */
    private fun formatSize(memory: Long): String {
        val num = DecimalFormat("#.##")
        var unit = ""
        val kb = memory / 1024
        val mb = kb / 1024
        val gb = mb / 1024
        val tb = gb / 1024
        return if (tb > 1) {
            unit = "TB"
            "${num.format(tb)} $unit"
        } else if (gb > 1) {
            unit = "GB"
            "${num.format(gb)} $unit"
        } else if (mb > 1) {
            unit = "MB"
            "${num.format(mb)} $unit"
        } else if (kb > 1) {
            unit = "KB"
            "${num.format(kb)} $unit"
        } else {
            unit = "Bytes"
            "${num.format(memory)} $unit"
        }
    }

    /**
     * This differs from getFreeStorage only in using blockCountLong, which counts all blocks
     * rather than only the available ones.
     */
    private fun getTotalStorage(): String {
        val availableDirectory = Environment.getDataDirectory().path
        val stat = StatFs(availableDirectory)
        val sectorSize = stat.blockSizeLong
        val availableSectorsCount = stat.blockCountLong
        return formatSize(sectorSize * availableSectorsCount)
    }

    /**
     * onDone runs only after a non-empty response has been parsed and the city saved. It runs on
     * the IO thread, and it is skipped on an empty response or on any exception, so the caller
     * gets no signal of failure.
     */
    fun getCityByInfo(onDone: () -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val result = apiClient.getStringResponse("https://ipinfo.io/json?lang=en_US")
                if (result.isEmpty()) return@launch
                val data = Gson().fromJson<LocationModel>(result, LocationModel::class.java)
                // A response without a city is stored as "OT".
                preferencesHelper.saveCity(data.city ?: "OT")
                AppLogger.log("getCityCountryByInfo city ${preferencesHelper.getCity()}")
                onDone()
                return@launch
            } catch (exception: Exception) {
                exception.printStackTrace()

            }

        }
    }

    /**
     * The type is "PostComment" when isFromSetting is true and "RateApp" otherwise. The FCM token
     * is always sent blank.
     */
    fun createFeedback(contentFeedback: String, context: Context, isFromSetting: Boolean, email: String): Feedback {
        val feedback = Feedback()
        feedback.setAppId(configManager.getAppId())
            .setCountry(AppEnvironment.instance.getCountry())
            .setMobileId(configManager.getMobileId())
            .setContent(contentFeedback)
            .setDeviceInfo(buildDeviceInfo(context))
            .setEmail(email)
            .setFCMToken("")
            .setType(if (isFromSetting) "PostComment" else "RateApp")
        return feedback

    }

    /**
     * A null profile returns before anything is logged or sent. Otherwise the profile is
     * serialized once for the log and again for the request body.
     */
    fun sendAccessProfileUser(profile: ObjectProfile?) {
        if (profile == null) {
            return
        }
        AppLogger.log("sendAccessProfileUser send ${Gson().toJson(profile)}")

        viewModelScope.launch(Dispatchers.IO) {
            try {
                val jsonString = Gson().toJson(profile)
                val requestBody: RequestBody = jsonString.toRequestBody("application/json".toMediaTypeOrNull())
                val result = apiClient.sendAccessProfileUser("https://profiles.example/api/platform/profiles/access", requestBody)
                // On success only the data field of the RegisterResponse is re-serialized and
                // saved. If data is null, nothing is saved, but "null" is still logged.
                if (result is ApiResult.Success) {
                    val data = (result.value as RegisterResponse?)?.data
                    data?.let {
                        preferencesHelper.saveProfile(Gson().toJson(it))
                    }
                    AppLogger.log("sendAccessProfileUser rev ${Gson().toJson(data)}")
                }
                // An ApiError result is only logged, and preferences are left unchanged.
                if (result is ApiError) {
                    AppLogger.log("sendAccessProfileUser ${result.message}")
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

    /**
     * The call returns nothing to the caller. The callback only logs the status string
     * FeedbackSender reports.
     */
    fun sendFeedback(feedback: Feedback, url: String) {
        FeedbackSender.send(
            url, Gson().toJson(feedback), callback = object : FeedbackSender.Callback {
                override fun onStatus(status: String) {
                    AppLogger.log("MainViewModel send feedback status:\n$status")
                }

            }
        )
    }




}

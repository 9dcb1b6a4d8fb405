/*
 * Manages the ringtone detail screen: it downloads a ringtone into a cache, copies the cached file
 * into shared storage (or retries the download), applies it as alarm, notification, ringtone or
 * contact tone, and records download and favourite actions. The atomic downloading flag links the
 * cache step to the copy step. The flag starts true, so callCopyFileOrRetryDownload waits until
 * downloadCache clears it, either in its callback or on its early return. Work runs on IO
 * coroutines in viewModelScope. Results reach the UI through postValue on the LiveData fields.
 */
package com.melretix.entertainment.ringsfree.ui.detail

import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import com.melretix.entertainment.ringsfree.MainApplication
import com.melretix.entertainment.ringsfree.data.db.entity.Ringtone
import com.melretix.entertainment.ringsfree.data.repository.DownloadRepository
import com.melretix.entertainment.ringsfree.data.repository.SetRingtoneRepository
import com.melretix.entertainment.ringsfree.model.RingSetType
import com.melretix.entertainment.ringsfree.model.SetRingtoneResult
import com.tp.tracking.event.SetRingType
import dagger.hilt.android.lifecycle.HiltViewModel
import dao.RingDao
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import utils.AppLogger
import common.AppSessionManager as AppSession
import utils.FileHelper

@HiltViewModel
class DetailViewModel @Inject constructor(
    private val ringDao: RingDao,
    private val appSession: AppSession,
    private val downloadRepository: DownloadRepository,
    private val setRingtoneRepository: SetRingtoneRepository
) : BaseViewModel() {

    val cachedRingtone = MutableLiveData<Ringtone>()
    /**
     * copiedRingtone and copyFailed are written only from IO coroutines and repository callbacks,
     * so they use postValue rather than setValue.
     */
    val copiedRingtone = MutableLiveData<Ringtone>()
    val copyFailed = MutableLiveData<Boolean>()
    val setRingtoneResult = MutableLiveData<SetRingtoneResult>()
    val setRingtoneResultEvent = MutableLiveData<SetRingtoneResult>()

    /**
     * Starts true so that a copy request made before or during the cache download blocks until
     * downloadCache clears it. It is atomic because it is read and written from different
     * coroutines and callbacks.
     */
    private var downloading = AtomicBoolean(true)
    /**
     * Set when a copy is requested and used to compute waitingTimeDown in milliseconds.
     */
    private var startTime: Long? = null


    var path: String = ""
    var ringtone: Ringtone
    private var ringtoneAction: Int? = null

    init {
        // Starts as the session's current ringtone; downloadCache, onSetRingtone and a successful
        // setFavorite replace it later.
        ringtone = appSession.currentRingtone
    }

    fun getRingDao(): RingDao = ringDao


    /**
     * Copies the cached file to shared storage, or downloads again if there is no usable cache.
     * The outcome is posted to copiedRingtone on success or to copyFailed on failure.
     */
    fun callCopyFileOrRetryDownload(downloadRingtone: Ringtone, nameFolder: String) {
        startTime = System.currentTimeMillis()
        var fileCopyPublic: File? = null

        viewModelScope.launch(Dispatchers.IO) {
            // Wait until the running cache download has finished
            while (downloading.get()) {
                // The loop rechecks every 500 ms, so the copy can start up to half a second after
                // the flag clears.
                delay(500L)
                AppLogger.info(">>>>>>>>>>>await download")
            }

            val filenameCopyPublic = FileHelper.sanitizeName(downloadRingtone.name)
            // This planned path is overwritten in the cache branch before it is read, so it only
            // matters when a retried download fails. Android Q and later use the standard
            // Ringtones directory instead of nameFolder.
            fileCopyPublic = if (!downloadRingtone.file.isNullOrEmpty()) {
                File(downloadRingtone.file!!)
            } else {
                val defaultPublicFolder = FileHelper.publicFolder(
                    Environment.getExternalStorageDirectory(),
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) Environment.DIRECTORY_RINGTONES else
                        nameFolder
                )
                File(defaultPublicFolder, filenameCopyPublic)
            }

            val downCache = FileHelper.cachedFile(MainApplication.context, downloadRingtone)
            // A cache file counts only if it exists and is non-empty; a zero-length leftover falls
            // through to the retry download.
            if (downCache != null && downCache.exists() && (downCache.length() != 0L)) {
                AppLogger.info(">>>>>>>>>>>>finish downCache, start callCopyFile")
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        fileCopyPublic = FileHelper.copyToMediaStore(
                            MainApplication.context, downCache, downloadRingtone
                        )
                        AppLogger.info(
                            ">>>>>>>>>>>>>>>>fileCopyAndroidQ: $fileCopyPublic, fileSize: ${fileCopyPublic?.length()}"
                        )
                    } else {
                        fileCopyPublic = FileHelper.copyToFile(downloadRingtone, downCache, nameFolder)
                        AppLogger.info(
                            ">>>>>>>>>>>>>>>>fileCopy: $fileCopyPublic, fileSize: ${fileCopyPublic?.length()}"
                        )
                    }
                    // Clears the flag a second time, which is harmless because nothing in this
                    // method waits on it after this point.
                    downloading.set(false)

                    // The copy succeeds only if a non-empty file came back. For example, a request
                    // at 1000 ms that finishes at 3500 ms stores waitingTimeDown = 2500.
                    // onlineRing = 0 marks the ringtone as a local file.
                    if (fileCopyPublic != null && fileCopyPublic!!.length() > 0L) {
                        downloadRingtone.file = fileCopyPublic?.absolutePath
                        downloadRingtone.onlineRing = 0
                        downloadRingtone.waitingTimeDown =
                            (System.currentTimeMillis() - startTime!!).toInt()
                        copiedRingtone.postValue(downloadRingtone)
                        AppLogger.info(">>>>>>>>>>>>>>>>Finish CopyFile: $downloadRingtone")
                    } else {
                        copyFailed.postValue(true)
                    }
                } catch (e: Exception) {
                    AppLogger.error("Error File copy failed : ${e.message}")
                    downloading.set(false)
                    copyFailed.postValue(true)
                }
            } else {
                AppLogger.info(">>>>>>>>>>>>finish CopyCacheFile False, start downloadRetry")
                // The repository reports through a callback. On success the ringtone it returns is
                // posted. On failure copyFailed is posted, and the file is still pointed at the
                // planned public path.
                downloadRepository.downloadWithRetry(
                    downloadRingtone,
                    RingSetType(RingSetType.RingType.DOWNLOAD), this
                ) { success, ringtone ->
                    downloading.set(false)
                    if (success) {
                        copiedRingtone.postValue(ringtone)
                        AppLogger.info(">>>>>>>CopyOrDownloadRetrySuccess: ringtone: $ringtone")
                    } else {
                        copyFailed.postValue(true)
                        downloadRingtone.file = fileCopyPublic?.absolutePath
                        downloadRingtone.onlineRing = 0
                        AppLogger.info(">>>>>>>>>>>>>downloadRetryFalse")
                    }
                }
            }
        }

    }


    /**
     * Raises the flag before any early return, so a copy request always sees a consistent state.
     * The URL is preferred and the path is the fallback.
     */
    fun downloadCache(settingRingtone: Ringtone) {
        AppLogger.info(">>>>>>>>>>>>>Download Cache start....")
        downloading.set(true)
        ringtone = settingRingtone
        val filename = if(!settingRingtone.url.isNullOrEmpty()) settingRingtone.url else settingRingtone.path
        AppLogger.info(">>>>>>>>>>>>>Download Cache filename: $filename, settingRingtone: $settingRingtone")
        // With no URL and no path, the method clears the flag and returns without downloading. A
        // waiting copy then finds no cache and goes to the retry branch.
        if (filename.isNullOrEmpty()) return downloading.set(false)
        viewModelScope.launch(Dispatchers.IO) {
            downloadRepository.downloadCache(
                settingRingtone,
                RingSetType(RingSetType.RingType.DOWNLOAD), this
            ) { success, _ ->
                downloading.set(false)
                val status = if (success) {
                    "Success"
                } else
                    "Failed"
                // Either outcome clears the flag, so a waiting copy continues after a failed
                // download as well.
                AppLogger.info(">>>>>>>>>>>>>downloadCache $status")
            }
        }

    }


    /**
     * Type codes map as follows: 0 is alarm, 1 is SMS tracking with the NOTIFICATION set type, 2
     * is ringtone and 3 is contact. Any other value returns without doing anything.
     */
    fun onSetRingtone(type: Int, settingRingtone: Ringtone, uri: Uri?) {
        try {
            ringtone = settingRingtone
            val set = when (type) {
                0 -> {
                    settingRingtone.setRingType = SetRingType.ALARM
                    RingSetType(RingSetType.RingType.ALARM)
                }

                1 -> {
                    settingRingtone.setRingType = SetRingType.SMS
                    RingSetType(RingSetType.RingType.NOTIFICATION)
                }

                2 -> {
                    settingRingtone.setRingType = SetRingType.RINGTONE
                    RingSetType(RingSetType.RingType.RINGTONE)
                }

                3 -> {
                    settingRingtone.setRingType = SetRingType.CONTACT
                    RingSetType(RingSetType.RingType.CONTACT)
                }

                else -> return
            }

            // The surrounding try/catch only covers building the request and launching the
            // coroutine. Exceptions thrown inside the launched coroutine are not caught there.
            viewModelScope.launch(Dispatchers.IO) {
                setRingtoneRepository.setRingtone(
                    settingRingtone, ringType = set, uri = uri,
                    callback = SetRingtoneCallback(this@DetailViewModel)
                )
            }
        } catch (e: Exception) {
            AppLogger.error("Error Set Ringtone: ${e.message}")
        }
    }


    fun sendRequestDownloadDone(ringtone: Ringtone) {
        // Both download actions record code 4, while setFavorite records 5.
        ringtoneAction = 4
        viewModelScope.launch(Dispatchers.IO) {
            downloadRepository.sendRequestDownloadDone(ringtone)
        }

    }

    fun setDownload(ringtone: Ringtone) {
        ringtoneAction = 4

        viewModelScope.launch(Dispatchers.IO) {
            // The result callback is left empty, so the outcome of setDownload is not shown here.
            downloadRepository.setDownload(ringtone) { _, _, _ -> }
        }
    }


    fun setFavorite(ringtone: Ringtone) {
        ringtoneAction = 5
        viewModelScope.launch(Dispatchers.IO) {
            downloadRepository.setFavorite(ringtone) { success, favoriteRingtone, _ ->
                if (success && favoriteRingtone != null) {
                    // The shown ringtone is replaced only when the repository reports success and
                    // returns a non-null ringtone.
                    this@DetailViewModel.ringtone = favoriteRingtone
                }
            }
        }


    }

}

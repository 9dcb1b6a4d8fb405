/*
 * Holds the state that the screens of one app session share, in memory only. It has plain fields,
 * LiveData the screens can observe, and flags that outside code can change only through their
 * setter methods. Nothing is persisted, so a new instance starts again from these defaults.
 */
package common

import androidx.lifecycle.MutableLiveData
import com.melretix.entertainment.ringsfree.data.db.entity.Ringtone
import com.melretix.entertainment.ringsfree.data.model.AppResponse
import com.melretix.entertainment.ringsfree.data.model.HomePage
import com.melretix.entertainment.ringsfree.data.model.HomeRingtoneInfo
import com.melretix.entertainment.ringsfree.data.model.ObjectCollection

/** What the screens of one app session share. */
class AppSessionManager {
    /**
     * lateinit, so reading it before anything assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var currentRingtone: Ringtone
    val homePage = MutableLiveData<HomePage>()
    val loadingMore = MutableLiveData<Boolean>()
    /**
     * Starts true, so loading more is allowed until a caller clears it.
     */
    var canLoadMore = true
    var pinnedHashtags: String? = null
    var pendingHashtag = ""
    var collections: List<ObjectCollection.Collection> = emptyList()
    var searchFrom: String? = null
    var searchResponseCode = 0
    private var advertisingId = ""
    var abTestBannerHomeIap = 0
        private set
    var hasHomeRingtone = false
        private set
    var useApiRingtone = true
        private set
    var useS3Ringtone = false
        private set
    private val homeRingtoneInfo = MutableLiveData<HomeRingtoneInfo>()
    private var moreAppList: List<AppResponse.App> = emptyList()

    fun getAdvertisingId() = advertisingId
    fun setAbTestBannerHomeIap(value: Int) { abTestBannerHomeIap = value }
    fun setHasHomeRingtone(value: Boolean) { hasHomeRingtone = value }
    fun setUseApiRingtone(value: Boolean) { useApiRingtone = value }
    fun setUseS3Ringtone(value: Boolean) { useS3Ringtone = value }
    /**
     * Returns the mutable LiveData itself, so callers can both set values on it and observe it.
     */
    fun getHomeRingtoneInfoLiveData() = homeRingtoneInfo
    fun setMoreAppList(list: List<AppResponse.App>) { moreAppList = list }
    fun getMoreAppList() = moreAppList
}

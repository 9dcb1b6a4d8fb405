package com.melretix.entertainment.ringsfree.data.model

import com.melretix.entertainment.ringsfree.data.db.entity.Ringtone

class HomePage(val ringtones: List<Ringtone>? = null, val pageToken: String = "", val end: Boolean = false) {
    var loadMore = false
}

class HomeRingtoneInfo(val isS3Ringtones: Boolean = false, val ringtones: List<Ringtone>? = null)

class ObjectCollection(val data: List<Collection> = emptyList()) {
    class Collection(val hashtag: String = "", val name: String = "", val templist: List<Ringtone> = emptyList())
}

class AppResponse(val data: List<App> = emptyList()) {
    class App(val name: String = "", val packageName: String = "", val icon: String = "")
}

class Keyword(val name: String = "")

class LocationModel(val city: String? = null, val country: String? = null)

class ObjectProfile(val email: String? = null, val name: String? = null)

class RegisterResponse(val data: Any? = null)

class RequestRingModel(val email: String? = null, val name: String? = null, val artist: String? = null)

class Feedback {
    private var appId = ""
    private var country = ""
    private var mobileId = ""
    private var content = ""
    private var deviceInfo = ""
    private var email = ""
    private var fcmToken = ""
    private var type = ""

    fun setAppId(value: String) = apply { appId = value }
    fun setCountry(value: String) = apply { country = value }
    fun setMobileId(value: String) = apply { mobileId = value }
    fun setContent(value: String) = apply { content = value }
    fun setDeviceInfo(value: String) = apply { deviceInfo = value }
    fun setEmail(value: String) = apply { email = value }
    fun setFCMToken(value: String) = apply { fcmToken = value }
    fun setType(value: String) = apply { type = value }
}

/** One page of ringtones as the server sends it: whether more pages follow, and how many match in all. */
class RingtonePage(val data: List<Ringtone> = emptyList(), val more: Boolean = false, val total: Int = 0)

package config

import appconfig.RegionInfo
import com.melretix.entertainment.ringsfree.MainApplication
import com.melretix.entertainment.ringsfree.R

class AppEnvironment private constructor() {
    /** When set (scheme://host:port), every request keeps its path and query and goes to this server. */
    var server: String? = null
    private val config = Config()

    fun config() = config

    fun getCountry(): String = RegionInfo.countryCode

    class Config {
        fun baseUrl(): String = MainApplication.context.getString(R.string.base_url)
    }

    companion object {
        val instance = AppEnvironment()
    }
}

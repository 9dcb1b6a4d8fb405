package appconfig

object RegionInfo {
    var countryCode = ""
    var configFetched = false
        private set

    fun setConfigFetched(fetched: Boolean) { configFetched = fetched }
}

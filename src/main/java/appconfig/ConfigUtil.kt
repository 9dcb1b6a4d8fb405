package appconfig

object ConfigUtil {
    var isTestMode = false
}

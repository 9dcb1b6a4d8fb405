package com.melretix.entertainment.ringsfree.ui.splash

/** Applies the fetched config, then loads the country and the download server. */
internal class ApplyConfigCallback(
    private val model: SplashViewModel
) : (String) -> Unit {
    override fun invoke(root: String) {
        model.applyConfig(root)
        model.loadCountry()
        model.logServerInfo()
    }
}

/** The config server could not be reached: the bundled default config is applied the same way. */
internal class LoadConfigFailureCallback(
    private val model: SplashViewModel
) : (String) -> Unit {
    override fun invoke(root: String) = ApplyConfigCallback(model).invoke(root)
}

internal object NoopConfigCallback : (String) -> Unit {
    override fun invoke(root: String) { }
}

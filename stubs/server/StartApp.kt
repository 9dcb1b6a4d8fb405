// The start: boots MainApplication from the manifest under Robolectric with the backend stand-in
// running, launches SplashActivity and prints what the splash loads brought back.
// Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package server

import android.os.Looper
import appconfig.RegionInfo
import com.melretix.entertainment.ringsfree.MainApplication
import com.melretix.entertainment.ringsfree.ui.splash.SplashActivity
import config.AppEnvironment
import java.time.Duration
import localserver.TPLocalServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val backend = BackendServer().start()
        AppEnvironment.instance.server = backend.url
        Robolectric.buildActivity(SplashActivity::class.java).setup().use {
            val session = MainApplication.appComponent.session
            val deadline = System.currentTimeMillis() + 10_000
            while ((session.homePage.value == null || session.getMoreAppList().isEmpty() ||
                    TPLocalServer.getInstance().defaultIP.isEmpty()) && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(10)
            }
            val config = MainApplication.appComponent.configManager
            println("country: ${RegionInfo.countryCode}, config: ${MainApplication.appComponent.apiClient.gson.toJson(config.commonInfo)}")
            println("download server: ${TPLocalServer.getInstance().defaultIP}")
            println("home ringtones: ${session.homePage.value?.ringtones?.map { it.name }}")
            println("more apps: ${session.getMoreAppList().map { it.name }}")
            println("requests: ${backend.requests.joinToString("\n  ", "\n  ")}")
        }
        backend.stop()
    }
}

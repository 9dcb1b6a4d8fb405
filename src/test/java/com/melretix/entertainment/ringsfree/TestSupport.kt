package com.melretix.entertainment.ringsfree

import android.os.Looper
import androidx.lifecycle.ViewModel
import config.AppEnvironment
import java.time.Duration
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import server.BackendServer

/** Starts the backend stand-in on a free port, points the app at it, and stops it after the test. */
class Backend : ExternalResource() {
    lateinit var server: BackendServer

    override fun before() {
        server = BackendServer().start()
        AppEnvironment.instance.server = server.url
    }

    override fun after() {
        server.stop()
        AppEnvironment.instance.server = null
    }

    fun posted(path: String) = server.posted[path].orEmpty().map { it.asJsonObject }
}

fun <T : ViewModel> model(type: Class<T>): T = MainApplication.appComponent.viewModelFactory.create(type)

/** Runs the main looper, its clock moving on, until [condition] holds. */
fun idleUntil(timeoutMs: Long = 5_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (condition()) return
        check(System.currentTimeMillis() < deadline) { "condition not met within $timeoutMs ms" }
        Thread.sleep(5)
    }
}

/** Lets work already started finish: what it has not done by then it will not do. */
fun settle() {
    repeat(40) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}

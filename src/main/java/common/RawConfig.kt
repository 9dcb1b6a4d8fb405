package common

import com.melretix.entertainment.ringsfree.MainApplication

/** The text of the raw resource [name] (res/raw/[name].json). */
fun readRawConfig(name: String): String = MainApplication.context.resources.run {
    openRawResource(getIdentifier(name, "raw", MainApplication.context.packageName)).bufferedReader().use { it.readText() }
}

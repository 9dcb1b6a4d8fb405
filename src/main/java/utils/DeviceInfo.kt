/*
 * Snapshot of the device model, the Android release, the SDK level and the app's package name,
 * taken from Build when create is called.
 */
package utils

import android.content.Context
import android.os.Build

data class DeviceInfo(val model: String, val osVersion: String, val sdk: Int, val packageName: String) {
    companion object {
        fun create(context: Context) = DeviceInfo(Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT, context.packageName)
    }
}

/*
 * Reads the device's full screen size in pixels from the system Resources' display metrics, so it
 * needs no Context.
 */
package utils

import android.content.res.Resources
import android.util.DisplayMetrics

object ScreenInfo {
    fun displayMetrics(): DisplayMetrics = Resources.getSystem().displayMetrics
    fun width() = displayMetrics().widthPixels
    fun height() = displayMetrics().heightPixels
}

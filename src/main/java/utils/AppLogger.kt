/*
 * Thin wrappers over android.util.Log, most of them under one fixed tag; a null message is logged
 * as the text null.
 */
package utils

import android.util.Log

object AppLogger {
    private const val TAG = "RingsFree"

    fun log(msg: String) = log(TAG, msg)
    fun log(tag: String, msg: String?) { Log.d(tag, msg ?: "null") }
    fun logError(tag: String, msg: String) { Log.e(tag, msg) }
    fun info(msg: String) { Log.i(TAG, msg) }
    fun error(msg: String) = logError(TAG, msg)
    fun debug(msg: String) = log(TAG, msg)
    fun warn(msg: String) { Log.w(TAG, msg) }
}

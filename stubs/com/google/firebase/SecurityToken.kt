// Stand-in for the app's native token library: the app id and the app version of the running app.
package com.google.firebase

import android.app.ActivityThread

object SecurityToken {
    private val app get() = ActivityThread.currentApplication()

    /** The app id: the package name. */
    fun a(): String = app.packageName

    /** The app version name. */
    fun d(): String = app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
}

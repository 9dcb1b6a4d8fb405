package com.melretix.entertainment.ringsfree

import android.app.Application
import android.content.Context
import preferences.AppPreferencesHelper

class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        appComponent = AppComponent(this)
    }

    fun getChannelId(): String = getString(R.string.channel_id)

    fun getSubId(): String = getString(R.string.sub_id)

    fun appStorage(): AppPreferencesHelper = appComponent.preferences

    companion object {
        lateinit var instance: MainApplication
        val context: Context get() = instance
        lateinit var appComponent: AppComponent
    }
}

/*
 * Launcher activity that gets its SplashViewModel from the app component's factory when it is
 * created. It then starts four loads on that view model: the config, the category list, the home
 * ringtones and the more-apps list.
 */
package com.melretix.entertainment.ringsfree.ui.splash

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.melretix.entertainment.ringsfree.MainApplication

/** The launcher: starts the splash loads. */
class SplashActivity : AppCompatActivity() {
    lateinit var viewModel: SplashViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this, MainApplication.appComponent.viewModelFactory)[SplashViewModel::class.java]
        viewModel.loadConfig()
        viewModel.fetchCategoryList()
        viewModel.fetchHomeRingtone()
        viewModel.getMoreApp()
    }
}

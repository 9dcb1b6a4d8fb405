package com.melretix.entertainment.ringsfree

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.room.Room
import ads.AdManager
import config.ConfigManager
import com.melretix.entertainment.ringsfree.audio.PlaybackRepository
import com.melretix.entertainment.ringsfree.data.db.AppDatabase
import com.melretix.entertainment.ringsfree.data.network.ApiClient
import com.melretix.entertainment.ringsfree.data.repository.CategoryRepository
import com.melretix.entertainment.ringsfree.data.repository.DownloadRepository
import com.melretix.entertainment.ringsfree.data.repository.RingtoneRepository
import com.melretix.entertainment.ringsfree.data.repository.SetRingtoneRepository
import com.melretix.entertainment.ringsfree.model.CommonInfo
import com.melretix.entertainment.ringsfree.ui.category.CategoryViewModel
import com.melretix.entertainment.ringsfree.ui.category.detail.CategoryDetailViewModel
import com.melretix.entertainment.ringsfree.ui.detail.DetailViewModel
import com.melretix.entertainment.ringsfree.ui.home.HomeViewModel
import com.melretix.entertainment.ringsfree.ui.home.collection.CollectionDetailViewModel
import com.melretix.entertainment.ringsfree.ui.main.MainViewModel
import com.melretix.entertainment.ringsfree.ui.policy.PolicyViewModel
import com.melretix.entertainment.ringsfree.ui.profile.ProfileViewModel
import com.melretix.entertainment.ringsfree.ui.profile.mylist.MyListViewModel
import com.melretix.entertainment.ringsfree.ui.request.RequestViewModel
import com.melretix.entertainment.ringsfree.ui.search.SearchResultViewModel
import com.melretix.entertainment.ringsfree.ui.search.SearchViewModel
import com.melretix.entertainment.ringsfree.ui.splash.SplashViewModel
import common.AppSessionManager
import repository.ProfileRepository
import preferences.AppPreferencesHelper
import repository.CategoryDetailRepository
import repository.SuggestionRepository
import settings.SettingsStore
import tracking.EventTrackingManager

/** The app's wiring: each singleton made once, and the factory of every ViewModel. */
class AppComponent(app: MainApplication) {
    val preferences = AppPreferencesHelper(app)
    val session = AppSessionManager()
    val apiClient = ApiClient()
    val database = Room.databaseBuilder(app, AppDatabase::class.java, "ringsfree.db").build()
    val configManager = ConfigManager(apiClient, preferences, CommonInfo::class.java)
    val ringtoneRepository = RingtoneRepository(apiClient, preferences, session)
    val categoryRepository = CategoryRepository(apiClient)
    val categoryDetailRepository = CategoryDetailRepository(apiClient, session)
    val suggestionRepository = SuggestionRepository(apiClient, database.ringDao())
    val downloadRepository = DownloadRepository(app, apiClient, database.ringDao())
    val setRingtoneRepository = SetRingtoneRepository(app)
    val profileRepository = ProfileRepository(database.ringDao())
    val trackingManager = EventTrackingManager(apiClient)
    val adManager = AdManager()
    val settingsStore = SettingsStore(app)
    private val playbackRepository = PlaybackRepository()

    fun getPlaybackRepository() = playbackRepository

    val viewModelFactory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
            CategoryViewModel::class.java -> CategoryViewModel(categoryRepository)
            CategoryDetailViewModel::class.java -> CategoryDetailViewModel(categoryRepository)
            DetailViewModel::class.java -> DetailViewModel(database.ringDao(), session, downloadRepository, setRingtoneRepository)
            HomeViewModel::class.java -> HomeViewModel(ringtoneRepository, preferences, session)
            CollectionDetailViewModel::class.java -> CollectionDetailViewModel(ringtoneRepository)
            MainViewModel::class.java -> MainViewModel(configManager, apiClient, preferences)
            PolicyViewModel::class.java -> PolicyViewModel()
            ProfileViewModel::class.java -> ProfileViewModel(configManager.getMobileId(), apiClient)
            MyListViewModel::class.java -> MyListViewModel(profileRepository)
            RequestViewModel::class.java -> RequestViewModel(apiClient, preferences, configManager)
            SearchViewModel::class.java -> SearchViewModel(suggestionRepository)
            SearchResultViewModel::class.java ->
                SearchResultViewModel(categoryDetailRepository, suggestionRepository, session, preferences, trackingManager)
            SplashViewModel::class.java -> SplashViewModel(configManager, session, preferences, adManager,
                ringtoneRepository, categoryRepository, trackingManager, settingsStore)
            else -> throw IllegalArgumentException("unknown ViewModel $modelClass")
        } as T
    }
}

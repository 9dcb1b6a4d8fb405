/*
 * Mixes flags written with apply to a private preferences file with in-memory state: a LiveData
 * for config loading and two plain fields that reset with each instance.
 */
package settings

import android.content.Context
import androidx.lifecycle.MutableLiveData

class SettingsStore(context: Context) {
    val prefs = context.getSharedPreferences("settings_store", Context.MODE_PRIVATE)
    val configLoaded = MutableLiveData<Boolean>()
    var isSupportPriorityCollection = false
    var countryPackageName = ""
    /**
     * Reads the stored value on every access and counts as true until something stores false.
     */
    val supportLanguageScreen get() = prefs.getBoolean("support_language_screen", true)

    fun setFirstCheckCode(value: Boolean) = prefs.edit().putBoolean("first_check_code", value).apply()
    fun setRequireSwitchApp(value: Boolean) = prefs.edit().putBoolean("require_switch_app", value).apply()
    fun setConfigApplied(value: Boolean) = prefs.edit().putBoolean("config_applied", value).apply()
    fun setAbTestCtaTrialWork(value: Int) = prefs.edit().putInt("ab_test_cta_trial_work", value).apply()
}

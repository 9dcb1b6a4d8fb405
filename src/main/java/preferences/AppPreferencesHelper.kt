/*
 * Wraps one private SharedPreferences file with typed accessors. Writes use apply, so they return
 * before the disk write ends. The token is read from the stored profile JSON rather than kept
 * under its own key.
 */
package preferences

import android.content.Context
import com.google.gson.JsonParser
import java.util.UUID

class AppPreferencesHelper(context: Context) {
    private val prefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)

    var homeRingtoneCount: Int
        get() = prefs.getInt("home_ringtone_count", 0)
        set(value) = prefs.edit().putInt("home_ringtone_count", value).apply()

    /**
     * Tracking counts as on until something stores false.
     */
    var isTrackingEnabled: Boolean
        get() = prefs.getBoolean("tracking_enabled", true)
        set(value) = prefs.edit().putBoolean("tracking_enabled", value).apply()

    /** A random id made on first use and kept for the life of the install. */
    val mobileId: String
        get() = prefs.getString("mobile_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("mobile_id", it).apply() }

    fun saveCity(city: String) = prefs.edit().putString("city", city).apply()
    fun getCity() = prefs.getString("city", null)
    fun saveProfile(profile: String) = prefs.edit().putString("profile", profile).apply()
    fun getProfile() = prefs.getString("profile", null)
    fun getEmail() = prefs.getString("email", null)
    fun setEmail(email: String) = prefs.edit().putString("email", email).apply()

    /** The token of the stored profile, empty before the profile access has answered. */
    fun getToken(): String = getProfile()?.let {
        // A profile object without a token key gives the empty string.
        JsonParser.parseString(it).asJsonObject.get("token")?.asString
    } ?: ""

    fun saveLifeTimeAutoHomeShow(value: Int) = prefs.edit().putInt("lifetime_auto_home", value).apply()
    /**
     * Only a stored 1 counts as allowed; 0, which is the default, and any other number do not.
     */
    fun canLifeTimeAutoHomeShow() = prefs.getInt("lifetime_auto_home", 0) == 1
}

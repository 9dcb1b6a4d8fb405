/*
 * Persists billing state in its own SharedPreferences file through two helpers. put picks the
 * typed setter from the value's runtime type. read returns null unless the key exists, so a stored
 * false or zero can be told apart from nothing stored. Each getInstance call builds a new wrapper
 * over the same file.
 */
package preferences

import android.content.Context
import android.content.SharedPreferences

/** The billing state kept across launches; a getter gives null for what was never stored. */
class BillingPreferences private constructor(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("billing_preferences", Context.MODE_PRIVATE)

    private fun put(key: String, value: Any?) = prefs.edit().apply {
        // Any value that is not a Boolean, Int or Long is cast to String?, so null stores a null
        // string and any other type throws ClassCastException.
        when (value) {
            is Boolean -> putBoolean(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            else -> putString(key, value as String?)
        }
    }.apply()

    private inline fun <T> read(key: String, get: SharedPreferences.() -> T): T? = if (prefs.contains(key)) prefs.get() else null

    fun setSubscribeChecked(value: Boolean) = put("subscribe_checked", value)
    fun getLaunchCount() = read("launch_count") { getInt("launch_count", 0) }
    fun setLaunchCount(value: Int) = put("launch_count", value)
    fun getPurchasedPrice() = read("purchased_price") { getLong("purchased_price", 0) }
    fun setPurchasedPrice(value: Long) = put("purchased_price", value)
    fun setProductId(value: String) = put("product_id", value)
    fun setPurchaseToken(value: String) = put("purchase_token", value)
    fun setLastOrderId(value: String?) = put("last_order_id", value)
    fun isYearTrialActive() = read("year_trial_active") { getBoolean("year_trial_active", false) }

    /** Turning the year-trial offer on starts its countdown, which ends [YEAR_TRIAL_OFFER_MS] later. */
    fun setYearTrialActive(value: Boolean) {
        put("year_trial_active", value)
        // Switching on at time t stores an end of t plus 86,400,000 ms, which is one day.
        // Switching off leaves the old end stored.
        if (value) put("year_trial_end", System.currentTimeMillis() + YEAR_TRIAL_OFFER_MS)
    }

    fun getYearTrialEnd() = read("year_trial_end") { getLong("year_trial_end", 0) }
    fun getTrialDays() = read("trial_days") { getInt("trial_days", 0) }
    fun getAutoRenew() = read("auto_renew") { getBoolean("auto_renew", true) }
    fun setAutoRenew(value: Boolean) = put("auto_renew", value)
    fun setSaleOffMonthAlert(value: Boolean) = put("sale_off_month_alert", value)

    companion object {
        const val YEAR_TRIAL_OFFER_MS = 24 * 60 * 60 * 1000L

        fun getInstance(context: Context) = BillingPreferences(context)
    }
}

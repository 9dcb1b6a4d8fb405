package utils

import android.content.Context
import com.android.billingclient.api.ProductDetails
import preferences.BillingPreferences

/** Prices and trial days from the product details, and the year-trial offer's countdown end. */
object BillingUtils {
    private fun phases(details: ProductDetails, trial: Boolean) = details.subscriptionOfferDetails.orEmpty()
        .map { it.pricingPhases.pricingPhaseList }
        .firstOrNull { phases -> phases.any { it.priceAmountMicros == 0L } == trial }

    /** The yearly price that follows the free trial. */
    fun getYearTrialPrice(details: ProductDetails) = phases(details, true)?.lastOrNull()

    fun getMonthlyPrice(details: ProductDetails) = phases(details, false)?.firstOrNull { it.billingPeriod == "P1M" }

    fun getTrialPrice(details: ProductDetails) = getYearTrialPrice(details)

    /** The days of the free phase of the one-year plan (of the monthly plan when [year] is false). */
    fun getTrialDays(products: Map<String, ProductDetails>, year: Boolean): Int? =
        products.values.firstOrNull { it.productId.contains(if (year) "year" else "month") }
            ?.let { phases(it, true) }?.firstOrNull { it.priceAmountMicros == 0L }
            ?.billingPeriod?.let { Regex("P(\\d+)D").find(it)?.groupValues?.get(1)?.toInt() }

    fun getCountdownEndTime(context: Context): Long? = BillingPreferences.getInstance(context).getYearTrialEnd()
}

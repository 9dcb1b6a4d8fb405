// Stand-in for Google Play Billing (com.android.billingclient.api), which needs the Play Store app:
// only the members billing.BillingManager calls. It answers unpaid: it knows its products and prices
// from the small table below, owns no purchases, and its purchase flow ends without a purchase.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingResult(val responseCode: Int, val debugMessage: String = "")

class Purchase(val orderId: String?, val products: List<String>, val purchaseTime: Long, val purchaseToken: String)

class ProductDetails(val productId: String, val name: String, val subscriptionOfferDetails: List<SubscriptionOfferDetails>?) {
    class SubscriptionOfferDetails(val offerToken: String, val pricingPhases: PricingPhases)
    class PricingPhases(val pricingPhaseList: List<PricingPhase>)
    class PricingPhase(
        val formattedPrice: String, val priceAmountMicros: Long, val priceCurrencyCode: String, val billingPeriod: String
    )
}

class BillingFlowParams(val productDetails: ProductDetails, val offerToken: String)

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?)
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    private val main = Handler(Looper.getMainLooper())

    /**
     * This stub calls back at once on the caller's thread, whereas Play Billing answers
     * asynchronously.
     */
    fun queryProductDetails(productIds: List<String>, callback: (BillingResult, List<ProductDetails>) -> Unit) =
        callback(BillingResult(BillingResponseCode.OK), PRODUCTS.filter { it.productId in productIds })

    fun queryPurchases(callback: (BillingResult, List<Purchase>) -> Unit) =
        callback(BillingResult(BillingResponseCode.OK), purchases.toList())

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        // Play Billing opens the Play purchase screen here; this stub shows nothing and posts
        // USER_CANCELED with null purchases to the listener on the main looper.
        main.post { listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED, "no purchase"), null) }
        return BillingResult(BillingResponseCode.OK)
    }

    fun endConnection() {}

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
    }

    companion object {
        /** The purchases the store knows: none, unless a test adds one. */
        val purchases = mutableListOf<Purchase>()

        private fun phase(price: String, micros: Long, period: String) =
            ProductDetails.PricingPhase(price, micros, "USD", period)

        private val PRODUCTS = listOf(
            ProductDetails("com.tp.produce.one_year", "VIP one year", listOf(
                ProductDetails.SubscriptionOfferDetails("year-trial", ProductDetails.PricingPhases(
                    listOf(phase("Free", 0, "P3D"), phase("$29.99", 29_990_000, "P1Y")))),
                ProductDetails.SubscriptionOfferDetails("monthly", ProductDetails.PricingPhases(
                    listOf(phase("$4.99", 4_990_000, "P1M"))))
            ))
        )

        fun newClient(context: Context, listener: PurchasesUpdatedListener) = BillingClient(listener)
    }
}

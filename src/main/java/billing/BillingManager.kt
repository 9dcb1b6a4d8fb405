package billing

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.gson.JsonObject
import com.melretix.entertainment.ringsfree.MainApplication
import com.tp.inappbilling.ui.IAPActivity
import network.InformationRequest
import network.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/** The app's side of Play Billing: the subscription products, purchases and the purchase records. */
class BillingManager private constructor() : PurchasesUpdatedListener {
    interface BillingCallback {
        fun onPurchased(purchaseToken: String, price: Long)
        fun onFailed(responseCode: Int, message: String)
        fun onStart()
    }

    /** What one visit of a subscription screen did, for the record callback. */
    class Record {
        private var entryType = 0
        private var productType = ""
        private var orderId: String? = null
        private var result = -1
        var yearTrialFlag = 0

        fun setEntryType(type: Int) { entryType = type }
        fun setProductType(type: String) { productType = type }
        fun setOrderId(id: String?) { orderId = id }
        fun getOrderId() = orderId
        fun setResult(value: Int) { result = value }
    }

    class SubscriptionInfo(private val purchase: Purchase?) {
        /** When the subscription ends (epoch ms), 0 with no subscription. */
        fun expiryTime(): Long = purchase?.let {
            it.purchaseTime + if (it.products.any { id -> id.contains("year") }) YEAR_MS else MONTH_MS
        } ?: 0L
    }

    val productsLiveData = MutableLiveData<Map<String, ProductDetails>>()
    var billingRecord: Record? = Record()
    var isYearTrialMode = true
    var backAction: (() -> Unit)? = null
    var resumeAction: (() -> Unit)? = null
    var isPurchasing = false
        private set
    private var onRecord: ((Record) -> Unit)? = null
    val recordCallback get() = onRecord
    private var startTime = 0L
    private var client: BillingClient? = null
    private var purchaseCallback: BillingCallback? = null
    private var purchasePrice = 0L

    private fun client() = client ?: BillingClient.newClient(MainApplication.context, this).also {
        client = it
        it.queryProductDetails(PRODUCT_IDS) { _, products -> productsLiveData.postValue(products.associateBy { p -> p.productId }) }
    }

    init {
        client()
    }

    fun setRecordCallback(callback: ((Record) -> Unit)?) { onRecord = callback }
    fun setStartTime(time: Long) { startTime = time }
    fun getStartTime() = startTime

    suspend fun isSubscribed(): Boolean = activePurchase() != null

    /** Asks the store for the purchases and waits for its answer. */
    private suspend fun activePurchase(): Purchase? = suspendCoroutine { answer ->
        client().queryPurchases { _, purchases ->
            answer.resume(purchases.firstOrNull { SubscriptionInfo(it).expiryTime() > System.currentTimeMillis() })
        }
    }

    suspend fun fetchSubscriptionInfo() = SubscriptionInfo(activePurchase())

    fun buyProduct(activity: Activity, productId: String, plan: IAPActivity.PlanType, callback: BillingCallback) {
        callback.onStart()
        val details = productsLiveData.value?.get(productId)
        val offer = details?.subscriptionOfferDetails?.firstOrNull {
            (it.offerToken == "year-trial") == (plan == IAPActivity.PlanType.YEAR_TRIAL)
        }
        if (details == null || offer == null) return callback.onFailed(ITEM_UNAVAILABLE, "$productId is not offered")
        isPurchasing = true
        purchaseCallback = callback
        purchasePrice = offer.pricingPhases.pricingPhaseList.last().priceAmountMicros
        val result = client().launchBillingFlow(activity, BillingFlowParams(details, offer.offerToken))
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            onPurchasesUpdated(result, null)
        }
    }

    override fun onPurchasesUpdated(result: com.android.billingclient.api.BillingResult, purchases: List<Purchase>?) {
        val callback = purchaseCallback ?: return
        purchaseCallback = null
        isPurchasing = false
        val purchase = purchases?.firstOrNull()
        billingRecord?.setOrderId(purchase?.orderId)
        if (result.responseCode == BillingClient.BillingResponseCode.OK && purchase != null) {
            callback.onPurchased(purchase.purchaseToken, purchasePrice)
        } else {
            callback.onFailed(result.responseCode, result.debugMessage)
        }
    }

    /** Posts the user's details to the backend; [onSuccess] runs on the main thread when it accepts them. */
    suspend fun checkUserInformation(information: InformationRequest, onSuccess: () -> Unit) {
        val api = MainApplication.appComponent.apiClient
        val result = api.post<JsonObject>(api.url("user/check"), api.gson.toJson(information))
        if (((result as? ApiResult.Success)?.value as JsonObject?)?.get("accepted")?.asBoolean == true) {
            withContext(Dispatchers.Main) { onSuccess() }
        }
    }

    fun release() {
        client?.endConnection()
        client = null
        backAction = null
        resumeAction = null
    }

    companion object {
        const val ITEM_UNAVAILABLE = 4
        private const val YEAR_MS = 365L * 24 * 60 * 60 * 1000
        private const val MONTH_MS = 30L * 24 * 60 * 60 * 1000
        val PRODUCT_IDS = listOf("com.tp.produce.one_year")
        private val shared by lazy { BillingManager() }

        fun getInstance() = shared
    }
}

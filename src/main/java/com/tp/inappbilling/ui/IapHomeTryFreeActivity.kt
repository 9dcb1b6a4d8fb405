/*
 * Shows a subscription offer for a one-year product, fills in its price and trial text from the
 * billing manager's product map, and starts a purchase when the offer layout is tapped. Each
 * product map emission stores the product details, reruns plan setup and click binding, then loads
 * prices and refreshes the plan once a price exists. The billing manager's shared billing record
 * gets entry type, product type, result and order id, and is handed to its record callback after a
 * purchase outcome or, if no purchase is running, on destroy. Lifecycle callbacks run a countdown
 * that reloads prices when it ends, a repeating pulse animation and a one-time elapsed-time
 * report.
 */
package com.tp.inappbilling.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ObservableField
import billing.BillingManager
import com.android.billingclient.api.ProductDetails
import controller.LoadingController
import databinding.IapHomeTryFreeBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import preferences.BillingPreferences
import com.melretix.entertainment.ringsfree.R
import utils.AppLogger
import utils.BillingUtils
import utils.ViewAnimator

class IapHomeTryFreeActivity : AppCompatActivity() {

    companion object {
        private const val KEY_FROM_USER = "from_user"
        private const val KEY_FROM_UI = "from_ui"
        private const val DEFAULT_FROM_UI = "topBar"
        private const val SOURCE_HOME = "home"
        private const val SOURCE_HOME_FREETRIAL = "home_freetrialworks"
        /**
         * The stored launch count stops growing at this value: a stored 4 becomes 5, and a stored
         * 5 stays 5.
         */
        private const val MAX_LAUNCH_COUNT = 5
        private const val VIP_CHECK_DELAY_MS = 3000L
        private const val VIP_COUNTDOWN_INTERVAL_MS = 1000L
        private const val ANIMATION_REPEAT_DELAY_MS = 2000L
        private const val ANIMATION_APPEAR_DELAY_MS = 500L
        private const val WEBSITE_URL = "https://app-site.example/home"
        private const val PRODUCT_ID_ONE_YEAR = "com.tp.produce.one_year"
        private const val PRODUCT_TYPE_YEAR_TRIAL = "year_trial"
        private const val PLACEHOLDER_DAY_1 = "1"
        private const val PLACEHOLDER_DAY_2 = "2"
        private const val PLACEHOLDER_DAY_3 = "3"
    }

    lateinit var binding: IapHomeTryFreeBinding
    lateinit var loadingController: LoadingController
    private var productDetails: ProductDetails? = null
    private var isYearTrial: Boolean = false
    private var productPrice: String? = null
    private var priceMicros: Long = 0
    private var currencyCode: String? = null
    private var trialDays: Int? = null
    private var countDownTimer: CountDownTimer? = null
    private var layoutAnimJob: Job? = null
    /**
     * Cleared in onDestroy so the pulse loop stops; the loop reads it through the activity name
     * because a coroutine scope has its own isActive.
     */
    private var isActive = true
    private var rootView: View? = null
    private var backClicked = false

    // The time spent on this screen is reported only once
    private var startTimeRecorded = false

    /**
     * Plan passed to buyProduct; it stays null until updatePlanState runs with a loaded price, and
     * purchaseYearPlan does nothing but hide the loading view while it is null.
     */
    private val selectedPlan = ObservableField<IAPActivity.PlanType>()
    /**
     * Both extras are read on first access; with no extras bundle the values are null, and
     * isFromUser being null counts as not from the user.
     */
    private val fromUserLazy = lazy { intent?.extras?.getBoolean(KEY_FROM_USER, false) }
    private val fromUiLazy = lazy { intent?.extras?.getString(KEY_FROM_UI, DEFAULT_FROM_UI) }
    val isFromUser: Boolean? by fromUserLazy
    val fromUi: String? by fromUiLazy
    val isYearTrialSelected: Boolean
        get() = isYearTrial

    /**
     * Starts as soon as the activity object is built; unless the screen was opened by the user, it
     * marks the subscription as checked after three seconds, and onDestroy cancels it so a shorter
     * visit leaves the flag unset.
     */
    private val vipCheckJob = MainScope().launch {
        if (isFromUser == true) return@launch
        delay(VIP_CHECK_DELAY_MS)
        BillingPreferences.getInstance(this@IapHomeTryFreeActivity).setSubscribeChecked(true)
    }

    suspend fun isSubscribed(): Boolean = BillingManager.getInstance().isSubscribed()

    fun updateProductDetails(details: ProductDetails?) {
        productDetails = details
    }

    private fun applyTransitionAnimation() {
        @Suppress("DEPRECATION")
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
    }

    /**
     * A null stored count counts as 0; launches from the two home sources are not counted.
     */
    private fun incrementLaunchCount() {
        BillingPreferences.getInstance(this).let { prefs ->
            val currentCount = prefs.getLaunchCount() ?: 0
            if (currentCount < MAX_LAUNCH_COUNT) {
                if (fromUi != SOURCE_HOME && fromUi != SOURCE_HOME_FREETRIAL) {
                    prefs.setLaunchCount(currentCount + 1)
                }
            }
        }
    }

    private fun initPlan() {
        val billingManager = BillingManager.getInstance()
        updatePlanState(isYearTrial)
        bindClickListeners(billingManager)
    }

    /**
     * Every emission reruns initPlan, which replaces the earlier click listeners, and reloads
     * price info; a map without the one-year key sets productDetails to null, so price loading
     * then does nothing.
     */
    private fun observeProducts() {
        val billingManager = BillingManager.getInstance()
        billingManager.productsLiveData.observe(this) { productMap ->
            updateProductDetails(productMap[PRODUCT_ID_ONE_YEAR])
            initPlan()
            showSubscribePackInfo(isYearTrialSelected)
        }
    }

    private fun purchaseYearPlan() {
        // onCreate stores the open time; the first of a buy tap or onDestroy replaces it with the
        // elapsed time, e.g. opened at 10,000 ms and tapped at 25,000 ms stores 15,000, and the
        // flag stops a second subtraction.
        if (!startTimeRecorded) {
            startTimeRecorded = true
            val manager = BillingManager.getInstance()
            manager.setStartTime(System.currentTimeMillis() - manager.getStartTime())
        }
        val billingManager = BillingManager.getInstance()
        val prefs = BillingPreferences.getInstance(this)

        billingManager.billingRecord?.setEntryType(1)
        loadingController.showLoading()
        billingManager.billingRecord?.setProductType(PRODUCT_TYPE_YEAR_TRIAL)

        // showLoading already ran above, so the early exit must hide it again.
        val plan = selectedPlan.get() ?: return loadingController.hideLoading()
        val productId = PRODUCT_ID_ONE_YEAR

        AppLogger.log("Iap: ============Click Buy, productId: $productId")
        billingManager.buyProduct(this, productId, plan, object : BillingManager.BillingCallback {
            override fun onPurchased(purchaseToken: String, price: Long) {
                loadingController.hideLoading()
                val savedPrice = prefs.getPurchasedPrice() ?: 0L
                // Only a higher price replaces the saved price, product id and token, e.g. a saved
                // 0 is replaced by any positive price.
                if (price > savedPrice) {
                    prefs.setPurchasedPrice(price)
                    prefs.setProductId(productId)
                    prefs.setPurchaseToken(purchaseToken)
                }
                prefs.setLastOrderId(billingManager.billingRecord?.getOrderId())
                billingManager.billingRecord?.setResult(1)

                // The callback is cleared after use so the report in onDestroy cannot send this
                // record a second time.
                billingManager.billingRecord?.let {
                    billingManager.recordCallback?.invoke(it)
                    billingManager.setRecordCallback(null)
                }

                // Turning the year trial off keeps startCountDown from starting a timer after this
                // purchase.
                prefs.setYearTrialActive(false)
                finish()
            }

            override fun onFailed(responseCode: Int, message: String) {
                loadingController.hideLoading()
                prefs.setLastOrderId(billingManager.billingRecord?.getOrderId())
                billingManager.billingRecord?.setResult(0)
                billingManager.billingRecord?.let {
                    billingManager.recordCallback?.invoke(it)
                    billingManager.setRecordCallback(null)
                }
                finish()
            }

            override fun onStart() {
                AppLogger.log("Iap: ============Click Buy,onStart")
            }
        })
    }

    private fun cancelCountDown() {
        countDownTimer?.let {
            it.cancel()
            countDownTimer = null
        }
    }

    private fun startCountDown() {
        val countdownEndTime = BillingUtils.getCountdownEndTime(this)

        // Remaining time is end minus now; if the end has already passed the value is zero or
        // negative and CountDownTimer calls onFinish right away.
        if (BillingPreferences.getInstance(this).isYearTrialActive() == true && countdownEndTime != null) {
            val currentTime = System.currentTimeMillis()
            val totalTime = countdownEndTime - currentTime
            countDownTimer = VipCountDownTimer(totalTime, this)
            countDownTimer?.start()
        }
    }

    /**
     * Returns until a price is loaded; the argument only sets all-caps on the buy button, while
     * the plan follows the billing manager's year-trial mode.
     */
    private fun updatePlanState(isYearTrial: Boolean) {
        if (productPrice == null) return

        binding.buyButton.isAllCaps = isYearTrial
        val billingManager = BillingManager.getInstance()

        selectedPlan.set(
            if (billingManager.isYearTrialMode) IAPActivity.PlanType.YEAR_TRIAL
            else IAPActivity.PlanType.MONTHLY
        )
    }

    private fun bindClickListeners(billingManager: BillingManager) {
        binding.closeButton.setOnClickListener {
            backClicked = true
            // In year-trial mode the manager's back action runs before the normal back handling.
            if (billingManager.isYearTrialMode) {
                billingManager.backAction?.invoke()
            }
            onBackPressed()
        }

        binding.btnWebsite.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(WEBSITE_URL)))
        }

        binding.layoutGoVip.setOnClickListener {
            purchaseYearPlan()
        }
    }

    /**
     * Returns true in every case and does nothing when productDetails is null; a price lookup that
     * throws leaves the earlier price fields unchanged.
     */
    private fun loadPriceInfo(): Boolean {
        val billingManager = BillingManager.getInstance()
        productDetails?.let { productDetails ->
            try {
                val priceInfo = if (billingManager.isYearTrialMode) {
                    BillingUtils.getYearTrialPrice(productDetails)
                } else {
                    BillingUtils.getMonthlyPrice(productDetails)
                }

                priceInfo?.let {
                    productPrice = it.formattedPrice
                    priceMicros = it.priceAmountMicros
                    currencyCode = it.priceCurrencyCode
                }
            } catch (e: Exception) {
                // Ignore
            }

            var days = BillingPreferences.getInstance(this).getTrialDays()
            // A stored trial length of null or zero or less falls back to the value computed from
            // the current product map.
            if (days == null || days <= 0) {
                val productMap = billingManager.productsLiveData.value
                days = productMap?.let {
                    BillingUtils.getTrialDays(it, true)
                }
            }

            trialDays = days
            // Passing 3 selects the trial wording; the number itself is not put into the text.
            BillingUtils.getTrialPrice(productDetails)?.let { trialInfo ->
                showPriceText(binding.layoutDescription.tvDesYearTrialExplain, trialInfo.formattedPrice, 3)
            }
        }
        return true
    }

    private fun styleBuyButton() {
        binding.vipBadge.visibility = View.VISIBLE
        binding.buyButton.background = ContextCompat.getDrawable(this, R.drawable.bg_buy_button)
        binding.buyButton.setTextColor(Color.BLACK)
    }

    /**
     * A null numberDay selects the price-only string and any other value the trial string; a null
     * price leaves the view unchanged.
     */
    private fun showPriceText(textView: TextView, price: String?, numberDay: Int?) {
        price ?: return

        val formattedText = if (numberDay == null) {
            String.format(getString(R.string.price_only), price)
        } else {
            String.format(getString(R.string.price_with_trial), price)
        }

        textView.text = SpannableString(formattedText)
    }

    private fun initAutoRenewSwitch() {
        val prefs = BillingPreferences.getInstance(this)
        // Auto-renew shows as on when nothing is stored, and each toggle is saved at once.
        binding.switchAutoRenew.isChecked = prefs.getAutoRenew() ?: true
        binding.switchAutoRenew.setOnCheckedChangeListener { _, isChecked ->
            prefs.setAutoRenew(isChecked)
        }
    }

    private fun refreshPlanIfReady() {
        if (productDetails != null && productPrice != null) {
            updatePlanState(isYearTrial)
        }
    }

    private fun showSubscribePackInfo(isQuarterTrial: Boolean) {
        // Both steps run on the main thread, so the plan refresh always sees the fields that
        // loadPriceInfo just set.
        MainScope().launch {
            val subscribeResult = async(Dispatchers.Main) {
                loadPriceInfo()
            }
            subscribeResult.await()
            refreshPlanIfReady()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        binding = DataBindingUtil.setContentView(this, R.layout.iap_home_try_free)
        setContentView(binding.root)
        super.onCreate(savedInstanceState)

        // Below Android 10 the system bars are hidden with the legacy visibility flags.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }

        loadingController = LoadingController(this)

        val billingManager = BillingManager.getInstance()
        // Read once per creation; the billing record stores it as 1 or 0.
        isYearTrial = BillingPreferences.getInstance(this).isYearTrialActive() == true
        billingManager.billingRecord?.let {
            it.yearTrialFlag = if (isYearTrial) 1 else 0
        }

        observeProducts()
        rootView = binding.root

        // The three day labels always show the fixed numbers 1, 2 and 3.
        binding.layoutDescription.tvDay1.text = String.format(getString(R.string.day_number), PLACEHOLDER_DAY_1)
        binding.layoutDescription.tvDay2.text = String.format(getString(R.string.day_number), PLACEHOLDER_DAY_2)
        binding.layoutDescription.tvDay3.text = String.format(getString(R.string.day_number), PLACEHOLDER_DAY_3)
        binding.tvTerms.text = "${getString(R.string.vip_subscribe_info)}\n${getString(R.string.subscribe_terms)}"

        incrementLaunchCount()
        initAutoRenewSwitch()

        // Each cycle waits 500 ms, pulses the offer layout, waits 2,000 ms, checks that the screen
        // is still alive, and repeats; onDestroy also cancels the job.
        layoutAnimJob = CoroutineScope(Dispatchers.Main).launch {
            if (!this@IapHomeTryFreeActivity.isActive) return@launch
            delay(ANIMATION_APPEAR_DELAY_MS)
            while (true) {
                ViewAnimator.pulse(binding.layoutGoVip, 1.1f, 800L)
                delay(ANIMATION_REPEAT_DELAY_MS)
                if (!this@IapHomeTryFreeActivity.isActive) break
                delay(ANIMATION_APPEAR_DELAY_MS)
            }
        }
        layoutAnimJob?.start()
        styleBuyButton()
        // Open time that the elapsed-time report subtracts from.
        BillingManager.getInstance().setStartTime(System.currentTimeMillis())
    }

    override fun onDestroy() {
        super.onDestroy()

        if (!startTimeRecorded) {
            startTimeRecorded = true
            BillingManager.getInstance().apply {
                setStartTime(System.currentTimeMillis() - getStartTime())
            }
        }

        isActive = false
        layoutAnimJob?.cancel()

        BillingManager.getInstance().let {
            // While a purchase is running the purchase callbacks report the record, so it is only
            // sent here when none is in progress.
            if (!it.isPurchasing) {
                it.billingRecord?.let { record ->
                    it.recordCallback?.invoke(record)
                }
            }
        }

        vipCheckJob.cancel()
        loadingController.active = false

        BillingManager.getInstance().let {
            // The record callback is cleared after release so nothing reports from this screen
            // once it is gone.
            it.release()
            it.setRecordCallback(null)
        }

        rootView = null
    }

    override fun onPause() {
        super.onPause()
        // The timer is dropped on pause and rebuilt on resume from the stored end time, so
        // remaining time is recomputed instead of drifting.
        cancelCountDown()
    }

    override fun onResume() {
        super.onResume()
        // The loading controller is active only between resume and stop or destroy.
        loadingController.active = true
        startCountDown()

        BillingManager.getInstance().resumeAction?.invoke()
        applyTransitionAnimation()
    }

    override fun onStop() {
        super.onStop()
        loadingController.active = false
    }

    /**
     * Ticks once a second with no work and reloads price info when time runs out; it holds the
     * activity, and onPause cancels it.
     */
    private class VipCountDownTimer(millisInFuture: Long, private val activity: IapHomeTryFreeActivity) :
        CountDownTimer(millisInFuture, VIP_COUNTDOWN_INTERVAL_MS) {

        override fun onTick(millisUntilFinished: Long) {
            // No per-tick logic needed
        }

        override fun onFinish() {
            activity.showSubscribePackInfo(false)
        }
    }
}

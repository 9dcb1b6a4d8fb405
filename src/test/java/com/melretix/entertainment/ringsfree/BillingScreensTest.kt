/*
 * Drives the two subscription screens through Robolectric and checks what they show and where they
 * lead. Each test builds a real activity with setup(), clicks its views, and reads back binding
 * text, billing preferences, the loading overlay or the next started intent.
 * BillingClient.purchases is a shared static list. A test may add a purchase to it, and the @After
 * method empties it so that the next test starts with no subscription. tryFree waits until the
 * trial text is filled before it returns the activity.
 */
package com.melretix.entertainment.ringsfree

import android.content.Intent
import android.view.View
import android.widget.TextView
import billing.BillingManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.tp.inappbilling.ui.IapHomeTryFreeActivity
import com.tp.inappbilling.ui.ViewIAPInfoActivity
import com.tp.inappbilling.ui.subscribeCheck
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import preferences.BillingPreferences

@RunWith(RobolectricTestRunner::class)
class BillingScreensTest {
    /**
     * A getter rather than a stored value, so each read asks BillingPreferences for the instance
     * tied to the current MainApplication.instance.
     */
    private val prefs get() = BillingPreferences.getInstance(MainApplication.instance)

    @After
    fun forgetPurchases() = BillingClient.purchases.clear()

    /**
     * The optional intent lets a test pass extras such as from_ui; null builds the activity with
     * its default intent.
     */
    private fun tryFree(intent: Intent? = null) =
        Robolectric.buildActivity(IapHomeTryFreeActivity::class.java, intent).setup().get().also { activity ->
            idleUntil { activity.binding.layoutDescription.tvDesYearTrialExplain.text.isNotEmpty() }
        }

    @Test
    fun tryFreeShowsTheOfferAndTheUnpaidPurchaseCloses() {
        val activity = tryFree()
        assertEquals("3 days free, then \$29.99 per year", activity.binding.layoutDescription.tvDesYearTrialExplain.text.toString())
        assertEquals("Day 2", activity.binding.layoutDescription.tvDay2.text.toString())
        assertTrue(activity.binding.tvTerms.text.contains("renews automatically"))
        assertEquals(View.VISIBLE, activity.binding.vipBadge.visibility)
        // The switch starts on, so one click turns auto renew off and the preference then reads
        // false.
        activity.binding.switchAutoRenew.performClick()
        assertEquals(false, prefs.getAutoRenew())
        // With the purchase list empty, subscribeCheck has nothing to find and must report false.
        assertFalse(runBlocking { subscribeCheck(activity) })

        // The buy click must raise the overlay at once; with no purchase made, the activity then
        // finishes and the overlay must be gone.
        activity.binding.layoutGoVip.performClick()
        assertNotNull(activity.loadingController.overlay)
        idleUntil { activity.isFinishing }
        assertNull(activity.loadingController.overlay)
    }

    @Test
    fun buyingBeforeAPlanIsChosenHidesTheLoader() {
        val manager = BillingManager.getInstance()
        // The singleton manager loads its products asynchronously, so they are awaited and saved
        // before being replaced.
        idleUntil { manager.productsLiveData.value != null }
        val products = manager.productsLiveData.value
        // An empty product map leaves no plan to buy, so the click below must not leave an overlay
        // showing.
        manager.productsLiveData.value = emptyMap()
        val activity = Robolectric.buildActivity(IapHomeTryFreeActivity::class.java).setup().get()
        activity.binding.layoutGoVip.performClick()
        val overlay = activity.loadingController.overlay
        // The saved products are restored before the assertion, so the shared manager is back as
        // found even if the assertion fails.
        manager.productsLiveData.value = products
        assertNull(overlay)
    }

    @Test
    fun tryFreeClosesAndOpensTheWebsite() {
        val activity = tryFree()
        activity.binding.btnWebsite.performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
        activity.binding.closeButton.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun launchesCountUpToFiveAndNotFromHome() {
        tryFree(Intent().putExtra("from_ui", "home"))
        // An opening from the home screen does not count, so the count is still unset (null)
        // rather than 0.
        assertNull(prefs.getLaunchCount())
        repeat(6) { tryFree() }
        // Six plain openings store 5, so the count stops at five.
        assertEquals(5, prefs.getLaunchCount())
    }

    private fun info() = Robolectric.buildActivity(ViewIAPInfoActivity::class.java).setup().get()
    /**
     * The !! makes the test fail at once if the layout has no expiry view.
     */
    private fun ViewIAPInfoActivity.expiry() = findViewById<TextView>(R.id.tv_expire_date)!!

    @Test
    fun subscriptionInfoHidesTheExpiryWithoutASubscription() {
        val activity = info()
        // Without a purchase, the expiry line ends INVISIBLE rather than GONE, so it keeps its
        // space in the layout.
        idleUntil { activity.expiry().visibility == View.INVISIBLE }
        activity.findViewById<View>(R.id.btn_website)!!.performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
        activity.findViewById<View>(R.id.btn_back)!!.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun subscriptionInfoShowsTheExpiryOfATestPurchase() {
        // Ten days back is 10 * 24 * 60 * 60 * 1000 = 864,000,000 ms before now, so the one-year
        // purchase is still running.
        val bought = System.currentTimeMillis() - 10L * 24 * 60 * 60 * 1000
        BillingClient.purchases += Purchase("GPA.1", listOf("com.tp.produce.one_year"), bought, "token")
        val activity = info()
        idleUntil { activity.expiry().text.isNotEmpty() }
        // The expected expiry is the purchase time plus 365 days (31,536,000,000 ms), formatted as
        // dd/MM/yyyy in the default locale, the same way the screen is expected to show it.
        val expected = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date(bought + 365L * 24 * 60 * 60 * 1000))
        assertEquals("Expires on $expected", activity.expiry().text.toString())
        assertEquals(View.VISIBLE, activity.expiry().visibility)
        activity.findViewById<View>(R.id.btn_close)!!.performClick()
        assertTrue(activity.isFinishing)
    }
}

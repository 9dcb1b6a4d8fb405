/*
 * Shows when the current subscription expires and lets the user leave the screen or open a web
 * page. onCreate inflates the layout through data binding, starts a coroutine that asks
 * BillingManager for subscription info and fills the expiry label, and wires the three buttons. A
 * LoadingController is switched on in onResume and off in onStop and onDestroy, so it is active
 * only while the screen is in the foreground.
 */
package com.tp.inappbilling.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import billing.BillingManager
import databinding.ActivityViewIapInfoBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import controller.LoadingController
import com.melretix.entertainment.ringsfree.R

class ViewIAPInfoActivity : AppCompatActivity() {
    companion object

    /**
     * Created in onCreate, so it is initialised before onResume sets active.
     */
    private lateinit var loadingController: LoadingController

    private lateinit var binding: ActivityViewIapInfoBinding


    private fun bindViewIAPInfo() {
        lifecycleScope.launch {
            // The billing query runs on the IO dispatcher, and the views are updated back on the
            // main thread. Leaving the screen cancels it.
            val subscriptionInfo = withContext(Dispatchers.IO) {
                BillingManager.getInstance()
                    .fetchSubscriptionInfo()
            }

            // A null result leaves the expiry label as the layout defines it.
            if (subscriptionInfo != null) {
                // Any exception while formatting is printed and swallowed, so the label keeps
                // whatever visibility it already had.
                try {
                    //no subscription
                    if (subscriptionInfo.expiryTime() == 0L) {
                        // INVISIBLE rather than GONE keeps the label's space in the layout.
                        binding.tvExpireDate.visibility = View.INVISIBLE
                        return@launch
                    }

                    binding.tvExpireDate.visibility = View.VISIBLE
                    // expiryTime() goes to Date as milliseconds since the epoch and is shown as
                    // two-digit day, two-digit month and four-digit year in the device locale.
                    val format = SimpleDateFormat(
                        "dd/MM/yyyy",
                        Locale.getDefault()
                    )
                    val expiryDateText = format.format(Date(subscriptionInfo.expiryTime()))
                    // The format_expire_date resource needs one string placeholder to receive the
                    // formatted date.
                    binding.tvExpireDate.text =
                        String.format(getString(R.string.format_expire_date), expiryDateText)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun bindClickListeners() {
        binding.btnBack.setOnClickListener { onBackClick(it) }
        binding.btnClose.setOnClickListener { onCloseClick(it) }
        binding.btnWebsite.setOnClickListener { openWebsiteOnClick(it) }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadingController = LoadingController(this)
        binding = DataBindingUtil.setContentView<ActivityViewIapInfoBinding>(
            this,
            R.layout.activity_view_iap_info
        )
            .apply {
                setContentView(root)
            }
        // Must run after binding is assigned, because the coroutine and the click listeners both
        // read it.
        bindViewIAPInfo()
        bindClickListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingController.active = false
    }

    override fun onResume() {
        super.onResume()
        loadingController.active = true
    }

    override fun onStop() {
        super.onStop()
        loadingController.active = false
    }

    /**
     * Back and close behave the same: both just finish the activity.
     */
    private fun onBackClick(view: View) {
        finish()
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    private fun openWebsiteOnClick(view: View) {
        // Any app that handles ACTION_VIEW can open the link; if none is installed, startActivity
        // throws ActivityNotFoundException.
        val url = "https://privacy.example/home"
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setData(Uri.parse(url))
        startActivity(intent)
    }
}

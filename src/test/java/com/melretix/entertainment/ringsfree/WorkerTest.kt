/*
 * Runs SaleOffMonthInAppNotifyWorker once under Robolectric and checks that it succeeds, sets the
 * sale-off flag in BillingPreferences and sends one broadcast.
 */
package com.melretix.entertainment.ringsfree

import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.tp.inappbilling.worker.SaleOffMonthInAppNotifyWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import preferences.BillingPreferences

@RunWith(RobolectricTestRunner::class)
class WorkerTest {
    @Test
    fun saleOffWorkerStoresTheAlertAndBroadcastsIt() {
        val app = RuntimeEnvironment.getApplication()
        // The test builder creates the worker directly, so doWork runs on the test thread without
        // WorkManager scheduling it.
        val worker = TestListenableWorkerBuilder.from(app, SaleOffMonthInAppNotifyWorker::class.java).build()

        assertEquals(ListenableWorker.Result.success(), worker.doWork())
        assertTrue(BillingPreferences.getInstance(app).prefs.getBoolean("sale_off_month_alert", false))
        // single() fails if the worker sent no broadcast or more than one.
        assertEquals("sale_off_in_app_month", shadowOf(app).broadcastIntents.single().action)
    }
}

/*
 * WorkManager job that sets the monthly sale-off alert flag, then broadcasts
 * "sale_off_in_app_month". It always returns success, so it is never retried.
 */
package com.tp.inappbilling.worker

import android.content.Context
import android.content.Intent
import androidx.work.Worker
import androidx.work.WorkerParameters
import utils.AppLogger as Logger
import preferences.BillingPreferences

class SaleOffMonthInAppNotifyWorker(private var context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    companion object {}

    override fun doWork(): Result {
        Logger.log("SaleOffMonth show alert")
        // Written before the broadcast so receivers reading preferences see the flag set.
        BillingPreferences.getInstance(context).setSaleOffMonthAlert(true)

        val intent = Intent("sale_off_in_app_month")
        applicationContext.sendBroadcast(intent)

        return Result.success()
    }
}

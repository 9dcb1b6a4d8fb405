/*
 * Suspends until the given activity reports whether it is subscribed.
 */
package com.tp.inappbilling.ui

internal suspend fun subscribeCheck(activity: IapHomeTryFreeActivity): Boolean {
    return activity.isSubscribed()
}

/*
 * On a failed collections fetch, posts an empty list to collectionsLiveData so observers still get
 * a result, then logs the error message.
 */
package com.melretix.entertainment.ringsfree.ui.home

import utils.AppLogger

internal class CollectionsErrorCallback(
    private val model: HomeViewModel
) : (String) -> Unit {
    fun onCollectionsError(message: String) {
        model.collectionsLiveData.postValue(ArrayList())
        AppLogger.log("HomeViewModel fetchCollectionTag error: $message")
    }
    override fun invoke(message: String) { onCollectionsError(message) }
}

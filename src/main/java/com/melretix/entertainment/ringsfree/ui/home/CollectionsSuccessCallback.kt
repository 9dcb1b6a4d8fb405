/*
 * Filters a fetched collection list and publishes it to the home view model's collectionsLiveData,
 * with any pinned hashtags moved to the front.
 */
package com.melretix.entertainment.ringsfree.ui.home

import com.melretix.entertainment.ringsfree.data.model.ObjectCollection
import utils.AppLogger

internal class CollectionsSuccessCallback(
    private val model: HomeViewModel
) : (List<ObjectCollection.Collection>) -> Unit {
    fun onCollectionsLoaded(collections: List<ObjectCollection.Collection>) {
        // An empty list posts nothing, so observers keep their previous value, but the log line
        // below still runs.
        if (collections.isNotEmpty()) {
            // Removes four fixed hashtags; the copy is mutable so the pinned reordering below can
            // move entries within it.
            val tags = collections.filter {
                it.hashtag != "downworldwide" && it.hashtag != "topdown" &&
                        it.hashtag != "newringtone" && it.hashtag != "notificationsounds"
            }.toMutableList()
            // Move the pinned hashtags to the front, keeping their listed order
            model.appSessionMng.pinnedHashtags?.takeIf { it.isNotEmpty() }?.split(",")?.reversed()?.forEach { tag ->
                val i = tags.indexOfFirst { it.hashtag == tag }; if (i != -1) tags.add(0, tags.removeAt(i))
            }
            model.collectionsLiveData.postValue(tags)
        }
        AppLogger.log("HomeViewModel collections onSuccess: size = $collections")
    }
    override fun invoke(collections: List<ObjectCollection.Collection>) { onCollectionsLoaded(collections) }
}

/*
 * Ends a load-more cycle: clears the session loadingMore flag, marks the page with loadMore set to
 * true, and posts it to the session homePage for observers.
 */
package com.melretix.entertainment.ringsfree.ui.home

import com.melretix.entertainment.ringsfree.data.model.HomePage

internal class LoadMoreSuccessCallback(
    private val model: HomeViewModel
) : (HomePage) -> Unit {
    fun onLoadMoreSuccess(it: HomePage) {
        model.appSessionMng.loadingMore.postValue(false)
        it.loadMore = true
        model.appSessionMng.homePage.postValue(it)
    }
    override fun invoke(homePage: HomePage) { onLoadMoreSuccess(homePage) }
}

package com.melretix.entertainment.ringsfree.ui.search

/**Lambda implementation of Function1<Int, Unit> encapsulada.
 * Seleciona uma coleção e reseta o estado de carregamento e a contagem.
 *
 * @param model SearchResultViewModel para pesquisar por coleção.
 */
private class CollectionPickCallback(private val model: SearchResultViewModel) : (Int) -> Unit {
    override fun invoke(size: Int) {
        // Steps run in this order: search type to collection, tracking for the size, then the loadingState
        // and resultCount updates.
        model.searchType = "collection"
        model.sendSearchTracking(size)
        model.loadingState.postValue(false)
        model.resultCount.set(0)
    }
}

package com.melretix.entertainment.ringsfree.ui.search

/**Lambda implementation of Function1<Int, Unit> encapsulada.
 * Seleciona uma coleção e reseta o estado de carregamento e a contagem.
 *
 * @param model SearchResultViewModel para pesquisar por coleção.
 */
private class CollectionPickCallback(private val model: SearchResultViewModel) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        // Steps run in this order: keyword to collection, tracking for p1, then the loadingState
        // and resultCount updates.
        model.setSearchKeyword("collection")
        model.sendSearchTrackingFor(p1)
        model.loadingState.m(false)
        model.resultCount.j(0)
    }
}

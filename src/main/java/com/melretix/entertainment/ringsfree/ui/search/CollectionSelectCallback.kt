package com.melretix.entertainment.ringsfree.ui.search

/**Lambda implementation of Function1<Int, Unit> encapsulada.
 * Seleciona uma coleção e reseta o estado de carregamento e a contagem.
 *
 * @param model SearchResultViewModel para pesquisar por coleção.
 */
private class CollectionSelectCallback(private val model: SearchResultViewModel) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        // The keyword is set to collection before p1 reaches sendSearchTrackingFor; loadingState
        // and resultCount follow.
        model.setSearchKeyword("collection")
        model.sendSearchTrackingFor(p1)
        model.loadingState.m(false)
        model.resultCount.j(0)
    }
}

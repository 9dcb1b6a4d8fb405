package com.melretix.entertainment.ringsfree.ui.search

/**Lambda implementation of Function1<Int, Unit> encapsulada.
 * Seleciona uma coleção e reseta o estado de carregamento e a contagem.
 *
 * @param model SearchResultViewModel para pesquisar por coleção.
 */
private class CollectionSelectCallback(private val model: SearchResultViewModel) : (Int) -> Unit {
    override fun invoke(size: Int) {
        // The search type is set to collection before size reaches sendSearchTracking; loadingState
        // and resultCount follow.
        model.searchType = "collection"
        model.sendSearchTracking(size)
        model.loadingState.postValue(false)
        model.resultCount.set(0)
    }
}

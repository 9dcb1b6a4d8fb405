package com.melretix.entertainment.ringsfree.ui.search

/**Lambda implementation of Function1<Int, Unit> encapsulada.
 * Escolhe uma coleção e reseta o estado de carregamento e a contagem.
 *
 * @param model SearchResultViewModel para pesquisar por coleção.
 */
internal class CollectionChoiceCallback(private val model: SearchResultViewModel) : (Int) -> Unit {
    override fun invoke(size: Int) {
        // Any size, zero or negative included, reaches sendSearchTracking unchecked, after
        // the search type becomes collection.
        model.searchType = "collection"
        model.sendSearchTracking(size)
        model.loadingState.postValue(false)
        model.resultCount.set(0)
    }
}

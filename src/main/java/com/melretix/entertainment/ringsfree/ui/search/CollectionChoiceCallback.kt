package com.melretix.entertainment.ringsfree.ui.search

/**Lambda implementation of Function1<Int, Unit> encapsulada.
 * Escolhe uma coleção e reseta o estado de carregamento e a contagem.
 *
 * @param model SearchResultViewModel para pesquisar por coleção.
 */
private class CollectionChoiceCallback(private val model: SearchResultViewModel) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        // Any Int p1, zero or negative included, reaches sendSearchTrackingFor unchecked, after
        // the keyword becomes collection.
        model.setSearchKeyword("collection")
        model.sendSearchTrackingFor(p1)
        model.loadingState.m(false)
        model.resultCount.j(0)
    }
}

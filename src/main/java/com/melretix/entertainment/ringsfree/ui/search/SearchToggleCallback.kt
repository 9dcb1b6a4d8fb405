package com.melretix.entertainment.ringsfree.ui.search

import utils.AppLogger

/**Lambda implementation of Function1<Boolean, Unit> encapsulada.
 * Registra o valor e atualiza o estado "hasMore" dos resultados de pesquisa.
 *
 * @param model SearchResultViewModel para atualizar.
 */
private class SearchToggleCallback(private val model: SearchResultViewModel) : (Boolean) -> Unit {
    override fun invoke(hasMore: Boolean) {
        // Logging comes first, so the value is recorded before hasMore changes.
        AppLogger.log("testerSearch 2 $hasMore")
        model.hasMore = hasMore
    }
}

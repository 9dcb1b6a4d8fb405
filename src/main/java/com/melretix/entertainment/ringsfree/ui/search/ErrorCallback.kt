package com.melretix.entertainment.ringsfree.ui.search

/**Lambda implementation of Function1<String, Unit> encapsulada.
 * Desativa o estado de carregamento.
 *
 * @param model SearchResultViewModel para atualizar o estado de loading.
 */
private class ErrorCallback(private val model: SearchResultViewModel) : (String) -> Unit {
    override fun invoke(message: String) {
        // The message is ignored; only loadingState changes, whatever string arrives, empty included.
        model.loadingState.postValue(false)
    }
}

package com.melretix.entertainment.ringsfree.ui.search

/**Lambda implementation of Function1<String, Unit> encapsulada.
 * Desativa o estado de carregamento do observable.
 *
 * @param model SearchResultViewModel para atualizar o estado de loading.
 */
private class ErrorHandler(private val model: SearchResultViewModel) : (String) -> Unit {
    override fun invoke(message: String) {
        // The message never affects the outcome; loadingState.postValue(false) runs for every input.
        model.loadingState.postValue(false)
    }
}

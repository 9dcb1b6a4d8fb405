package com.melretix.entertainment.ringsfree.ui.search

/**Lambda implementation of Function1<String, Unit> encapsulada.
 * Reseta o estado de carregamento e executa a ação recebida.
 *
 * @param model SearchResultViewModel para atualizar.
 * @param onBack Ação a executar após reset.
 */
private class ErrorDismissCallback(private val model: SearchResultViewModel, private val onBack: () -> Unit) : (String) -> Unit {
    override fun invoke(message: String) {
        // The message is ignored; loadingState is updated before onBack runs, whatever it holds.
        model.loadingState.postValue(false)
        onBack()
    }
}

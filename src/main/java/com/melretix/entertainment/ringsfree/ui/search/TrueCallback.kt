package com.melretix.entertainment.ringsfree.ui.search

/**Lambda implementation of Function1<Boolean, Unit> encapsulada.
 * Executa um callback quando um estado booleano é verdadeiro.
 *
 * @param callback Ação a executar quando o valor é true.
 */
private class TrueCallback(private val callback: () -> Unit) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        // A false value is dropped silently; callback runs once per true.
        if (value) callback()
    }
}

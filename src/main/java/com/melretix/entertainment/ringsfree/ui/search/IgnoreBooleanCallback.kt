package com.melretix.entertainment.ringsfree.ui.search

/**Lambda implementation of Function1<Boolean, Unit> que não executa nenhuma operação.
 * Usada como callback "no-op".
 */
private object IgnoreBooleanCallback : (Boolean) -> Unit {
    /**
     * Any Boolean, true or false, is discarded with no effect.
     */
    override fun invoke(value: Boolean) = Unit
}

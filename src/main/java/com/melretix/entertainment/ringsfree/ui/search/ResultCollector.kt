package com.melretix.entertainment.ringsfree.ui.search

import com.melretix.entertainment.ringsfree.data.db.entity.Ringtone

import kotlinx.coroutines.flow.FlowCollector

/**FlowCollector<List<Ringtone>> encapsulado.
 * Coleta resultados de pesquisa e atualiza o observable reativo.
 *
 * @param model SearchResultViewModel para armazenar resultados.
 */
private class ResultCollector(private val model: SearchResultViewModel) : FlowCollector<List<Ringtone>> {
    override suspend fun emit(value: List<Ringtone>) {
        // Each emitted list, empty included, goes straight to ringtones; unlike
        // SearchResultCollector, nothing is logged.
        model.ringtones.postValue(value)
    }
}

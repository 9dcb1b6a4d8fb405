package com.melretix.entertainment.ringsfree.ui.search

import com.melretix.entertainment.ringsfree.data.db.entity.Ringtone

import kotlinx.coroutines.flow.FlowCollector

/**FlowCollector<List<Ringtone>> encapsulado.
 * Coleta resultados de pesquisa e atualiza o observable de toques.
 *
 * @param model SearchResultViewModel para armazenar resultados.
 */
private class RingtoneResultCollector(private val model: SearchResultViewModel) : FlowCollector<List<Ringtone>> {
    override suspend fun emit(value: List<Ringtone>) {
        // No filtering or logging: every list emitted, including an empty one, is handed to
        // ringtones.
        model.ringtones.postValue(value)
    }
}

package com.melretix.entertainment.ringsfree.ui.search

import com.melretix.entertainment.ringsfree.data.db.entity.Ringtone

import utils.AppLogger

import kotlinx.coroutines.flow.FlowCollector

/**FlowCollector<List<Ringtone>> encapsulado.
 * Registra e coleta resultados de pesquisa e atualiza o observable.
 *
 * @param model SearchResultViewModel para armazenar resultados.
 */
private class SearchResultCollector(private val model: SearchResultViewModel) : FlowCollector<List<Ringtone>> {
    override suspend fun emit(value: List<Ringtone>) {
        // Every emission, empty list included, is logged in full and then passed to ringtones
        // with no filtering.
        AppLogger.log("tester search result 1 $value")
        model.ringtones.postValue(value)
    }
}

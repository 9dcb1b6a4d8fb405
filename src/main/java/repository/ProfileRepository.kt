/*
 * Loads one page of My list from the database on the IO dispatcher and emits it. onSuccess runs
 * before the emission, while a failed query calls onError and emits nothing.
 */
package repository

import dao.RingDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

/** My list: the ringtones downloaded or made favourite, newest first. */
class ProfileRepository(private val dao: RingDao) {
    fun fetchRingtones(offset: Int, onSuccess: () -> Unit, onError: () -> Unit) = flow {
        val ringtones = try {
            withContext(Dispatchers.IO) { dao.myList(offset, PAGE_SIZE) }
        } catch (e: Exception) {
            onError()
            return@flow
        }
        onSuccess()
        emit(ringtones)
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}

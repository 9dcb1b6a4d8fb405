/*
 * Tests how a ringtone is downloaded to the cache, copied into public storage, set as a system or
 * contact ringtone, and listed in My List from downloads and favourites. detail() puts the
 * ringtone into the session before it creates DetailViewModel, and asserts that the model picked
 * that ringtone up. MediaProvider is registered under the "media" authority only in the test that
 * sets ringtones. There, its inserts return numbered content URIs that RingtoneManager can store
 * as defaults.
 */
package com.melretix.entertainment.ringsfree

import android.content.ContentProvider
import android.content.ContentValues
import android.media.RingtoneManager
import android.net.Uri
import com.melretix.entertainment.ringsfree.data.db.entity.Ringtone
import com.melretix.entertainment.ringsfree.ui.detail.DetailViewModel
import com.melretix.entertainment.ringsfree.ui.profile.mylist.MyListViewModel
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The device's media store: it takes audio rows and knows their type. */
class MediaProvider : ContentProvider() {
    /**
     * Counts the inserts, so each one gets its own number: the first insert on a URI returns it
     * with "1" appended, the next with "2".
     */
    private var rows = 0
    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri = Uri.withAppendedPath(uri, "${++rows}")
    override fun getType(uri: Uri) = "audio/mpeg"
    /**
     * Query returns null, and update and delete change nothing, so only insert and getType matter
     * to the code under test.
     */
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<out String>?) = 0
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class DetailTest {
    @get:Rule
    val backend = Backend()
    private val app get() = MainApplication.instance

    /**
     * The URL defaults to a wav path built from the id; passing null gives a ringtone with no
     * address.
     */
    private fun ringtone(id: String, url: String? = "https://cdn.ringsfree.example/audio/$id.wav") =
        Ringtone(id = id, name = "Tone $id", url = url)

    /**
     * The session must hold the ringtone before the model is created, which is why the assignment
     * comes first.
     */
    private fun detail(ringtone: Ringtone = ringtone("r01")): DetailViewModel {
        MainApplication.appComponent.session.currentRingtone = ringtone
        return model(DetailViewModel::class.java).also { assertEquals(ringtone, it.ringtone) }
    }

    @Test
    fun downloadedRingtoneIsCopiedToTheRingtones() {
        val tone = ringtone("r01")
        val model = detail(tone)
        model.downloadCache(tone)
        model.callCopyFileOrRetryDownload(tone, "RingsFree")
        idleUntil { model.copiedRingtone.value != null }
        val copied = File(model.copiedRingtone.value!!.file!!)
        // The copy must hold the same bytes as the cache file at ringtones/<id>.
        assertEquals(File(app.cacheDir, "ringtones/r01").readBytes().toList(), copied.readBytes().toList())
        // The file is named after the ringtone's name, "Tone r01", which has no characters to
        // replace.
        assertEquals("Tone r01", copied.name)
        assertEquals(0, tone.onlineRing)
        assertTrue(tone.waitingTimeDown >= 0)
        // One request only: the copy used the cached download instead of fetching again.
        assertEquals(1, backend.server.requests.size)
    }

    @Test
    fun noAddressDownloadsNothingAndTheCopyFails() {
        val tone = ringtone("r02", url = null)
        val model = detail(tone)
        model.downloadCache(tone)
        model.callCopyFileOrRetryDownload(tone, "RingsFree")
        idleUntil(10_000) { model.copyFailed.value == true }
        // With no URL, no request is sent and the copy reports failure.
        assertEquals(emptyList<String>(), backend.server.requests)
    }

    @Test
    fun missingCacheFallsBackToTheRetriedDownload() {
        val tone = ringtone("r03")
        val model = detail(tone)
        model.downloadCache(tone)
        // The first download must finish writing before its cache file is deleted, so the copy is
        // forced to download again.
        idleUntil { File(app.cacheDir, "ringtones/r03").exists() && backend.server.requests.size == 1 }
        settle()
        File(app.cacheDir, "ringtones/r03").delete()
        model.callCopyFileOrRetryDownload(tone, "RingsFree")
        idleUntil { model.copiedRingtone.value != null }
        // Two requests: the first download and the retry made when the cache was missing.
        assertEquals(2, backend.server.requests.size)
        assertTrue(File(tone.file!!).length() > 44)
    }

    @Test
    fun failedDownloadPostsCopyFailed() {
        // The server has nothing at this path, so the download fails and copyFailed must be set.
        val tone = ringtone("r04", url = "https://cdn.ringsfree.example/missing.wav")
        val model = detail(tone)
        model.downloadCache(tone)
        model.callCopyFileOrRetryDownload(tone, "RingsFree")
        idleUntil(10_000) { model.copyFailed.value == true }
        assertNull(model.copiedRingtone.value)
    }

    @Test
    fun ringtoneIsSetForEachTypeAndFailuresReachTheEvent() {
        // Gives r05 a 64-byte file in the cache, while r06, used first, has none.
        val tone = ringtone("r05").apply { file = File(app.cacheDir, "r05.wav").apply { writeBytes(ByteArray(64) { 1 }) }.path }
        val model = detail(tone)
        // This call runs before the provider is registered and with a ringtone that has no file,
        // so it must end in the "no audio file" error.
        model.onSetRingtone(2, ringtone("r06"), null)
        idleUntil { model.setRingtoneResultEvent.value != null }
        assertEquals("no audio file", model.setRingtoneResultEvent.value!!.error)

        Robolectric.setupContentProvider(MediaProvider::class.java, "media")
        for ((type, system) in listOf(0 to RingtoneManager.TYPE_ALARM, 1 to RingtoneManager.TYPE_NOTIFICATION, 2 to RingtoneManager.TYPE_RINGTONE)) {
            // The result is cleared before each call, so the wait sees the new value rather than
            // the last one.
            model.setRingtoneResult.value = null
            model.onSetRingtone(type, tone, null)
            idleUntil { model.setRingtoneResult.value != null }
            // Types 0, 1 and 2 must set the alarm, notification and ringtone defaults, each to the
            // URI returned by the insert.
            assertEquals(model.setRingtoneResult.value!!.uri, RingtoneManager.getActualDefaultRingtoneUri(app, system))
        }
        // The last type set was the ringtone, so setRingType ends as RINGTONE.
        assertEquals(com.tp.tracking.event.SetRingType.RINGTONE, tone.setRingType)
        val contact = Uri.parse("content://com.android.contacts/contacts/7")
        model.setRingtoneResult.value = null
        // Type 3 with a contact URI writes exactly one update to that contact, whose
        // custom_ringtone is the inserted URI.
        model.onSetRingtone(3, tone, contact)
        idleUntil { model.setRingtoneResult.value != null }
        val update = shadowOf(app.contentResolver).updateStatements.single()
        assertEquals(contact, update.uri)
        assertEquals(model.setRingtoneResult.value!!.uri.toString(), update.contentValues.getAsString("custom_ringtone"))
        model.setRingtoneResult.value = null
        // Type 4 posts no result.
        model.onSetRingtone(4, tone, null)
        settle()
        assertNull(model.setRingtoneResult.value)
    }

    @Test
    fun downloadsAndFavouritesMakeMyList() {
        val model = detail()
        model.sendRequestDownloadDone(ringtone("r01"))
        idleUntil { backend.server.requests.contains("POST /download/done?id=r01") }
        // settle() after each download keeps the three writes in this order.
        listOf("r01", "r02", "r03").forEach { model.setDownload(ringtone(it)); settle() }
        model.setFavorite(ringtone("r02"))
        idleUntil { model.ringtone.favorite }
        model.setFavorite(ringtone("r02"))
        idleUntil { !model.ringtone.favorite }
        assertTrue(model.ringtone.downloaded)

        val myList = model(MyListViewModel::class.java)
        myList.fetchRingTone(0)
        // loading turns true as soon as fetchRingTone is called, before any result arrives.
        assertEquals(true, myList.loading.value)
        idleUntil { myList.ringtones.value != null }
        assertFalse(myList.loading.value!!)
        // List 0 holds all three ringtones in the order r02, r03, r01.
        assertEquals(listOf("r02", "r03", "r01"), myList.ringtones.value!!.map { it.id })
        // List 2 holds only r01.
        myList.fetchRingTone(2)
        idleUntil { myList.ringtones.value!!.size == 1 }
        assertEquals("r01", myList.ringtones.value!![0].id)
    }
}

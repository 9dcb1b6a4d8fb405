package utils

import android.content.ContentValues
import android.content.Context
import android.os.Environment
import android.provider.MediaStore
import com.melretix.entertainment.ringsfree.data.db.entity.Ringtone
import java.io.File

object FileHelper {
    /** The ringtone's name as a file name: characters that file systems refuse become '_'. */
    fun sanitizeName(name: String): String = name.replace(Regex("[\\\\/:*?\"<>|]"), "_").trim().ifEmpty { "ringtone" }

    fun publicFolder(root: File, folder: String): File = File(root, folder).apply { mkdirs() }

    /** Where the ringtone's audio is downloaded before it is copied out. */
    fun cachedFile(context: Context, ringtone: Ringtone): File? = File(context.cacheDir, "ringtones/${ringtone.id}")

    /** Copies the audio into the public ringtones folder and adds it to the media store as a ringtone. */
    fun copyToMediaStore(context: Context, source: File, ringtone: Ringtone): File? {
        val target = copyToFile(ringtone, source, Environment.DIRECTORY_RINGTONES) ?: return null
        context.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, target.name)
            put(MediaStore.MediaColumns.TITLE, ringtone.name)
            put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg")
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES)
            put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true)
        })
        return target
    }

    fun copyToFile(ringtone: Ringtone, source: File, folder: String): File? =
        source.copyTo(File(publicFolder(Environment.getExternalStorageDirectory(), folder), sanitizeName(ringtone.name)), true)
}

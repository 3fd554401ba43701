package com.ixlalio.videoplayer.data

import android.content.ContentUris
import android.content.Context
import android.provider.MediaStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/** Lists the device's videos from MediaStore. */
object VideoLibraryScanner {
    /**
     * Queries MediaStore.Video through the ContentResolver, newest first. A row without a
     * duration takes knownDurations[contentUri] when above 0, else what [VideoDurationProbe] finds
     * (0 when nothing).
     */
    suspend fun scan(context: Context, knownDurations: Map<String, Long> = emptyMap()): List<LocalVideo> =
        withContext(Dispatchers.IO) {
            val collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            val projection = arrayOf(
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATE_ADDED,
            )
            val videos = mutableListOf<LocalVideo>()
            context.contentResolver.query(
                collection, projection, null, null, "${MediaStore.Video.Media.DATE_ADDED} DESC"
            )?.use { cursor ->
                val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
                val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)
                val durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)
                val sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)
                val dateAddedColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED)
                while (cursor.moveToNext()) {
                    ensureActive()
                    val id = cursor.getLong(idColumn)
                    val contentUri = ContentUris.withAppendedId(collection, id)
                    var durationMs = if (cursor.isNull(durationColumn)) 0L else cursor.getLong(durationColumn)
                    if (durationMs <= 0L) {
                        durationMs = knownDurations[contentUri.toString()]?.takeIf { it > 0L }
                            ?: VideoDurationProbe.probeDurationMs(context, contentUri)
                    }
                    videos += LocalVideo(
                        id = id,
                        contentUri = contentUri,
                        displayName = cursor.getString(nameColumn) ?: "",
                        durationMs = durationMs,
                        sizeBytes = if (cursor.isNull(sizeColumn)) 0L else cursor.getLong(sizeColumn),
                        // DATE_ADDED is in seconds.
                        dateAddedMillis = if (cursor.isNull(dateAddedColumn)) 0L else cursor.getLong(dateAddedColumn) * 1000L,
                    )
                }
            }
            // The sort order asked of the provider is not relied on.
            videos.sortedByDescending { it.dateAddedMillis }
        }
}

/*
 * Queries MediaStore's external video collection on the IO dispatcher and turns each row into a
 * LocalVideo whose content URI is the collection URI with the row id appended. It returns the list
 * sorted newest first. A row whose duration is 0 or below takes the value stored under its URI
 * string in knownDurations when that value is above 0. Otherwise it asks VideoDurationProbe.
 */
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
     * Newest first. A row without a duration takes knownDurations[contentUri] when above 0, else
     * what [VideoDurationProbe] finds.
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
            // A null cursor from query skips the loop, so the result is an empty list.
            context.contentResolver.query(collection, projection, null, null, null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    // Checks for cancellation once per row, so a cancelled scan stops between
                    // rows.
                    ensureActive()
                    // Column indices follow the projection order: 0 id, 1 name, 2 duration, 3
                    // size, 4 date added.
                    val id = cursor.getLong(0)
                    val contentUri = ContentUris.withAppendedId(collection, id)
                    var durationMs = cursor.getLong(2)
                    if (durationMs <= 0L) {
                        durationMs = knownDurations[contentUri.toString()]?.takeIf { it > 0L }
                            ?: VideoDurationProbe.probeDurationMs(context, contentUri)
                    }
                    // DATE_ADDED is in seconds.
                    videos += LocalVideo(
                        id,
                        contentUri,
                        cursor.getString(1) ?: "",
                        durationMs,
                        cursor.getLong(3),
                        cursor.getLong(4) * 1000L,
                    )
                }
            }
            videos.sortedByDescending { it.dateAddedMillis }
        }
}

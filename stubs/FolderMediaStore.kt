/*
 * STAND-IN, not part of the app: the device's MediaStore, which Robolectric does not have.
 * The start (start/AppStart.kt) and the tests register it for the authority "media". It answers
 * the MediaStore.Video queries and file opens the app makes, from the video files of one folder:
 * name, size, date and the duration that the file's own header (MP4 mvhd) gives, else none.
 */
package mediastorestub

import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import org.robolectric.Robolectric
import java.io.File
import java.io.RandomAccessFile

class FolderMediaStore : ContentProvider() {

    override fun onCreate() = true

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?,
    ): Cursor {
        val columns = projection ?: arrayOf(ID, NAME, SIZE, DATE_ADDED, DURATION)
        val cursor = MatrixCursor(columns)
        val wanted = uri.lastPathSegment?.toLongOrNull()
        var rows = videos()
        if (wanted != null) rows = rows.filter { it.first == wanted }
        if (sortOrder?.contains("DESC", ignoreCase = true) == true) {
            rows = rows.sortedByDescending { it.second.lastModified() }
        }
        for ((id, file) in rows) {
            cursor.addRow(columns.map { column ->
                when (column) {
                    ID -> id
                    NAME -> file.name
                    SIZE -> file.length()
                    DATE_ADDED -> file.lastModified() / 1000
                    DURATION -> headerDurationMs(file)
                    else -> null
                }
            }.toTypedArray())
        }
        return cursor
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val id = uri.lastPathSegment?.toLongOrNull()
        val file = videos().firstOrNull { it.first == id }?.second
            ?: throw java.io.FileNotFoundException(uri.toString())
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun getType(uri: Uri) = "video/mp4"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

    /** The folder's video files, ids 1.. in name order so an id stays with its file. */
    private fun videos(): List<Pair<Long, File>> =
        (folder.listFiles() ?: emptyArray())
            .filter { it.isFile && it.extension.lowercase() in EXTENSIONS }
            .sortedBy { it.name }
            .mapIndexed { index, file -> (index + 1L) to file }

    companion object {
        private const val ID = MediaStore.Video.Media._ID
        private const val NAME = MediaStore.Video.Media.DISPLAY_NAME
        private const val SIZE = MediaStore.Video.Media.SIZE
        private const val DATE_ADDED = MediaStore.Video.Media.DATE_ADDED
        private const val DURATION = MediaStore.Video.Media.DURATION
        private val EXTENSIONS = setOf("mp4", "m4v", "mov", "3gp")

        var folder: File = File("samples")

        /** Registers the stand-in for the authority "media", serving the files of [videoFolder]. */
        fun install(videoFolder: File): FolderMediaStore {
            folder = videoFolder
            return Robolectric.buildContentProvider(FolderMediaStore::class.java)
                .create(ProviderInfo().apply { authority = MediaStore.AUTHORITY })
                .get()
        }

        /** The movie header's duration in ms; null when there is none or it is 0 (e.g. a fragmented file). */
        fun headerDurationMs(file: File): Long? = runCatching {
            RandomAccessFile(file, "r").use { input ->
                val moov = findBox(input, 0, input.length(), "moov") ?: return null
                val mvhd = findBox(input, moov.first, moov.second, "mvhd") ?: return null
                input.seek(mvhd.first)
                val version = input.readInt() ushr 24
                if (version == 1) input.skipBytes(16) else input.skipBytes(8)
                val timescale = input.readInt().toLong() and 0xffffffffL
                val duration = if (version == 1) input.readLong() else input.readInt().toLong() and 0xffffffffL
                if (timescale > 0 && duration > 0) duration * 1000 / timescale else null
            }
        }.getOrNull()

        /** Finds a child box by type in [start, end); returns its payload range. */
        private fun findBox(input: RandomAccessFile, start: Long, end: Long, type: String): Pair<Long, Long>? {
            var at = start
            while (at + 8 <= end) {
                input.seek(at)
                var size = input.readInt().toLong() and 0xffffffffL
                val name = ByteArray(4).also { input.readFully(it) }.toString(Charsets.ISO_8859_1)
                var header = 8L
                if (size == 1L) { size = input.readLong(); header = 16L }
                if (size == 0L) size = end - at
                if (size < header) return null
                if (name == type) return (at + header) to (at + size)
                at += size
            }
            return null
        }
    }
}

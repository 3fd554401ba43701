package com.ixlalio.videoplayer.data

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.EOFException
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.FileChannel

/**
 * Finds a video's duration when MediaStore has none.
 *
 * First asks [MediaMetadataRetriever]. If that gives nothing, reads the MP4 boxes: a file without
 * a video track ([MoovVideoInfo]) or with a broken box gives 0; else the `mvhd` duration when it
 * is above 0, otherwise (a fragmented MP4) the video track's sample durations summed over every
 * `moof` that follows the `moov`.
 */
object VideoDurationProbe {
    /** Largest `moov` or `moof` read into memory; a bigger one counts as broken. */
    private const val MAX_BOX_BYTES = 64L * 1024 * 1024

    /** Returns the duration in ms, or 0 when unknown. */
    fun probeDurationMs(context: Context, uri: Uri): Long {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(context, uri)
            val ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                ?.trim()
                ?.toLongOrNull()
                ?: 0L
            if (ms > 0L) return ms
        } catch (t: Throwable) {
            // Falls through to the boxes.
        } finally {
            runCatching { retriever.release() }
        }
        return try {
            context.contentResolver.openFileDescriptor(uri, "r")
                ?.let { ParcelFileDescriptor.AutoCloseInputStream(it) }
                ?.use { boxDurationMs(it.channel) } ?: 0L
        } catch (e: Exception) {
            0L
        }
    }

    /** Walks the top-level boxes of [file], reading only `moov` and each `moof`. */
    private fun boxDurationMs(file: FileChannel): Long {
        val end = file.size()
        var pos = 0L
        var info: MoovVideoInfo? = null
        var defaultDuration = 0L
        var ticks = 0L
        while (pos < end) {
            val header = file.readAt(pos, minOf(16L, end - pos))
            val size32 = header.u32(0)
            val headerSize = if (size32 == 1L) 16 else 8
            val size = when (size32) {
                0L -> end - pos
                1L -> (header.u32(8) shl 32) or header.u32(12)
                else -> size32
            }
            if (size < headerSize || size > end - pos) throw IOException("broken box")
            val type = header.read4cc(4)
            if (type == "moov" || type == "moof") {
                val inner = file.readAt(pos + headerSize, size - headerSize)
                if (type == "moov") {
                    val video = MoovVideoInfo.parse(inner) ?: return 0L
                    var mvhdMs = 0L
                    children(inner, "mvhd") { mvhd ->
                        val v1 = mvhd[0].toInt() == 1
                        val timescale = mvhd.u32(if (v1) 20 else 12)
                        val duration = if (v1) (mvhd.u32(24) shl 32) or mvhd.u32(28) else mvhd.u32(16)
                        if (timescale > 0L) mvhdMs = duration * 1000L / timescale
                    }
                    if (mvhdMs > 0L) return mvhdMs
                    // trex: 4 ver/flags, 4 track_ID, 4 sample description index, 4 default duration.
                    children(inner, "mvex") { mvex ->
                        children(mvex, "trex") { if (it.readU32(4) == video.trackId) defaultDuration = it.u32(12) }
                    }
                    info = video
                } else {
                    ticks += fragmentTicks(inner, info ?: return 0L, defaultDuration)
                }
            }
            pos += size
        }
        return if (info != null && ticks > 0L) ticks * 1000L / info.timescale else 0L
    }

    /** The video track's sample durations in one `moof`, in its timescale. */
    private fun fragmentTicks(moof: ByteArray, info: MoovVideoInfo, trexDuration: Long): Long {
        var ticks = 0L
        children(moof, "traf") { traf ->
            var trackId = -1
            var defaultDuration = trexDuration
            children(traf, "tfhd") { tfhd ->
                val flags = tfhd.readU32(0)
                trackId = tfhd.readU32(4)
                // After track_ID: base_data_offset (0x1, 8 bytes), sample_description_index (0x2, 4).
                val at = 8 + (if (flags and 0x1 != 0) 8 else 0) + (if (flags and 0x2 != 0) 4 else 0)
                if (flags and 0x8 != 0) defaultDuration = tfhd.u32(at)
            }
            if (trackId == info.trackId) children(traf, "trun") { trun ->
                val flags = trun.readU32(0)
                val count = trun.u32(4)
                // After sample_count: data_offset (0x1), first_sample_flags (0x4); then per sample
                // duration (0x100), size, flags, composition offset: 4 bytes each when present.
                val first = 8 + (if (flags and 0x1 != 0) 4 else 0) + (if (flags and 0x4 != 0) 4 else 0)
                val step = 4 * Integer.bitCount(flags and 0xf00)
                if (first + count * step > trun.size) throw IOException("short trun")
                if (flags and 0x100 == 0) {
                    ticks += count * defaultDuration
                } else {
                    for (i in 0 until count.toInt()) ticks += trun.u32(first + i * step)
                }
            }
        }
        return ticks
    }

    /** Calls [block] with a copy of the content of each child box of [type]; a box that does not fit throws. */
    private fun children(bytes: ByteArray, type: String, block: (ByteArray) -> Unit) {
        val intact = forEachChildBox(bytes) { boxType, start, end ->
            if (boxType == type) block(bytes.copyOfRange(start, end))
        }
        if (!intact) throw IOException("broken box in $type's parent")
    }

    private fun ByteArray.u32(offset: Int): Long = readU32(offset).toLong() and 0xffffffffL

    private fun FileChannel.readAt(position: Long, size: Long): ByteArray {
        if (size > MAX_BOX_BYTES) throw IOException("box too large")
        val buffer = ByteBuffer.allocate(size.toInt())
        while (buffer.hasRemaining()) {
            if (read(buffer, position + buffer.position()) < 0) throw EOFException()
        }
        return buffer.array()
    }
}

package com.ixlalio.videoplayer.data

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

/**
 * Finds a video's duration when MediaStore has none.
 *
 * First asks [MediaMetadataRetriever]. If that gives nothing, reads the MP4 boxes: the `mvhd`
 * duration of `moov` when it is above 0, otherwise (a fragmented MP4) the sample durations of
 * the video track summed over every `moof`, in that track's timescale.
 */
object VideoDurationProbe {
    /** Largest `moov` or `moof` read into memory; a bigger one counts as broken. */
    private const val MAX_BOX_BYTES = 64L * 1024 * 1024

    /** Returns the duration in ms, or 0 when unknown. */
    fun probeDurationMs(context: Context, uri: Uri): Long {
        val fromRetriever = retrieverDurationMs(context, uri)
        if (fromRetriever > 0L) return fromRetriever
        return try {
            context.contentResolver.openInputStream(uri)?.use { boxDurationMs(it) } ?: 0L
        } catch (e: Exception) {
            0L
        }
    }

    private fun retrieverDurationMs(context: Context, uri: Uri): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(context, uri)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.trim()?.toLongOrNull() ?: 0L
        } catch (t: Throwable) {
            0L
        } finally {
            try {
                retriever.release()
            } catch (t: Throwable) {
                // Nothing to free when setDataSource failed.
            }
        }
    }

    /** Per-track sample totals gathered from the fragments. */
    private class TrackTicks {
        /** Durations known from tfhd or trun. */
        var ticks = 0L

        /** Samples with no duration in tfhd or trun; they take trex's default. */
        var samplesWithoutDuration = 0L
    }

    /**
     * Walks the top-level boxes of [input], reading `moov` and each `moof` and skipping the rest.
     * Throws [IOException] on a broken box.
     */
    private fun boxDurationMs(input: InputStream): Long {
        var moovInner: ByteArray? = null
        val tracks = HashMap<Int, TrackTicks>()
        val header = ByteArray(16)
        while (true) {
            val first = readFully(input, header, 0, 8)
            if (first == 0) break
            if (first < 8) throw IOException("truncated box header")
            val size32 = header.readU32(0).toLong() and 0xffffffffL
            val type = header.read4cc(4)
            val contentSize: Long = when (size32) {
                // Runs to the end of the file.
                0L -> -1L
                1L -> {
                    if (readFully(input, header, 8, 8) < 8) throw IOException("truncated box header")
                    val large = ((header.readU32(8).toLong() and 0xffffffffL) shl 32) or
                        (header.readU32(12).toLong() and 0xffffffffL)
                    if (large < 16) throw IOException("bad box size")
                    large - 16
                }
                else -> {
                    if (size32 < 8) throw IOException("bad box size")
                    size32 - 8
                }
            }
            if (type == "moov" || type == "moof") {
                val inner = readContent(input, contentSize)
                if (type == "moov") {
                    moovInner = inner
                    val mvhdMs = mvhdDurationMs(inner)
                    if (mvhdMs > 0L) return mvhdMs
                } else {
                    addFragment(inner, tracks)
                }
            } else if (contentSize >= 0L) {
                skipFully(input, contentSize)
            }
            if (contentSize < 0L) break
        }
        val moov = moovInner ?: return 0L
        val info = MoovVideoInfo.parse(moov) ?: return 0L
        val track = tracks[info.trackId] ?: return 0L
        var ticks = track.ticks
        if (track.samplesWithoutDuration > 0L) {
            ticks += track.samplesWithoutDuration * trexDefaultDuration(moov, info.trackId)
        }
        return if (ticks > 0L) ticks * 1000L / info.timescale else 0L
    }

    /** The `mvhd` duration in ms, or 0 when it is missing or 0. */
    private fun mvhdDurationMs(moovInner: ByteArray): Long {
        var result = 0L
        val intact = forEachChildBox(moovInner) { type, cs, ce ->
            if (type != "mvhd" || result > 0L) return@forEachChildBox
            val version = moovInner[cs].toInt() and 0xff
            // v0: 4 ver/flags + 4 creation + 4 modification + 4 timescale + 4 duration.
            // v1: 4 ver/flags + 8 creation + 8 modification + 4 timescale + 8 duration.
            val timescale: Long
            val duration: Long
            if (version == 1) {
                if (cs + 32 > ce) throw IOException("short mvhd")
                timescale = moovInner.readU32(cs + 20).toLong() and 0xffffffffL
                duration = readU64(moovInner, cs + 24)
            } else {
                if (cs + 20 > ce) throw IOException("short mvhd")
                timescale = moovInner.readU32(cs + 12).toLong() and 0xffffffffL
                duration = moovInner.readU32(cs + 16).toLong() and 0xffffffffL
            }
            if (timescale > 0L && duration > 0L) result = duration * 1000L / timescale
        }
        if (!intact) throw IOException("broken box in moov")
        return result
    }

    /** Adds the sample durations of every `traf` in one `moof` to [tracks], by track id. */
    private fun addFragment(moofInner: ByteArray, tracks: HashMap<Int, TrackTicks>) {
        val intact = forEachChildBox(moofInner) { type, cs, ce ->
            if (type != "traf") return@forEachChildBox
            val traf = moofInner.copyOfRange(cs, ce)
            var trackId: Int? = null
            var defaultDuration: Long? = null
            var ticks = 0L
            var samplesWithoutDuration = 0L
            // tfhd comes first in a traf, so its default applies to the truns after it.
            val trafIntact = forEachChildBox(traf) { tType, tcs, tce ->
                when (tType) {
                    "tfhd" -> {
                        if (tcs + 8 > tce) throw IOException("short tfhd")
                        val flags = traf.readU32(tcs) and 0xffffff
                        trackId = traf.readU32(tcs + 4)
                        var pos = tcs + 8
                        if (flags and 0x01 != 0) pos += 8 // base_data_offset
                        if (flags and 0x02 != 0) pos += 4 // sample_description_index
                        if (flags and 0x08 != 0) {
                            if (pos + 4 > tce) throw IOException("short tfhd")
                            defaultDuration = traf.readU32(pos).toLong() and 0xffffffffL
                        }
                    }
                    "trun" -> {
                        if (tcs + 8 > tce) throw IOException("short trun")
                        val flags = traf.readU32(tcs) and 0xffffff
                        val sampleCount = traf.readU32(tcs + 4).toLong() and 0xffffffffL
                        var pos = tcs + 8
                        if (flags and 0x01 != 0) pos += 4 // data_offset
                        if (flags and 0x04 != 0) pos += 4 // first_sample_flags
                        val hasDuration = flags and 0x100 != 0
                        val perSample = 4 * listOf(0x100, 0x200, 0x400, 0x800).count { flags and it != 0 }
                        if (pos + sampleCount * perSample > tce) throw IOException("short trun")
                        if (hasDuration) {
                            for (i in 0 until sampleCount.toInt()) {
                                ticks += traf.readU32(pos + i * perSample).toLong() and 0xffffffffL
                            }
                        } else {
                            val d = defaultDuration
                            if (d != null) ticks += sampleCount * d else samplesWithoutDuration += sampleCount
                        }
                    }
                }
            }
            if (!trafIntact) throw IOException("broken box in traf")
            val id = trackId ?: throw IOException("traf without tfhd")
            val track = tracks.getOrPut(id) { TrackTicks() }
            track.ticks += ticks
            track.samplesWithoutDuration += samplesWithoutDuration
        }
        if (!intact) throw IOException("broken box in moof")
    }

    /** default_sample_duration of the track's `trex` in `moov`/`mvex`, 0 when there is none. */
    private fun trexDefaultDuration(moovInner: ByteArray, trackId: Int): Long {
        var result = 0L
        forEachChildBox(moovInner) { type, cs, ce ->
            if (type != "mvex") return@forEachChildBox
            val mvex = moovInner.copyOfRange(cs, ce)
            forEachChildBox(mvex) { mType, mcs, mce ->
                // 4 ver/flags + 4 track_ID + 4 default_sample_description_index + 4 duration.
                if (mType == "trex" && mcs + 16 <= mce && mvex.readU32(mcs + 4) == trackId) {
                    result = mvex.readU32(mcs + 12).toLong() and 0xffffffffL
                }
            }
        }
        return result
    }

    private fun readU64(bytes: ByteArray, offset: Int): Long =
        ((bytes.readU32(offset).toLong() and 0xffffffffL) shl 32) or
            (bytes.readU32(offset + 4).toLong() and 0xffffffffL)

    /** Reads a box's content; [size] -1 means up to the end of the stream. */
    private fun readContent(input: InputStream, size: Long): ByteArray {
        if (size < 0L) {
            val rest = input.readBytes()
            if (rest.size > MAX_BOX_BYTES) throw IOException("box too large")
            return rest
        }
        if (size > MAX_BOX_BYTES) throw IOException("box too large")
        val bytes = ByteArray(size.toInt())
        if (readFully(input, bytes, 0, bytes.size) < bytes.size) throw IOException("truncated box")
        return bytes
    }

    /** Reads up to [length] bytes; returns how many were read before the end of the stream. */
    private fun readFully(input: InputStream, buffer: ByteArray, offset: Int, length: Int): Int {
        var read = 0
        while (read < length) {
            val n = input.read(buffer, offset + read, length - read)
            if (n < 0) break
            read += n
        }
        return read
    }

    private fun skipFully(input: InputStream, count: Long) {
        var left = count
        while (left > 0L) {
            val skipped = input.skip(left)
            if (skipped > 0L) {
                left -= skipped
            } else {
                // skip() may return 0 before the end; read() tells the end apart.
                if (input.read() < 0) throw IOException("truncated box")
                left--
            }
        }
        // A file stream skips past its end without complaint; its channel shows the overrun.
        if (input is FileInputStream && input.channel.position() > input.channel.size()) {
            throw IOException("truncated box")
        }
    }
}

package com.ixlalio.videoplayer.data

/**
 * Minimal moov parser that extracts the first video track's `(track_id,
 * timescale)` from a `moov` box's inner bytes.
 *
 * Walks `trak` -> `tkhd` for the track id, `trak` -> `mdia` -> `mdhd` for
 * the media timescale, and `trak` -> `mdia` -> `minf` -> `stbl` -> `stsd`
 * to decide whether the track carries a recognized video sample
 * description.
 *
 * Returns null if:
 *  - no track with a recognized video sample description is found, OR
 *  - that track has no usable `tkhd` track id or `mdhd` timescale.
 */
internal data class MoovVideoInfo(val trackId: Int, val timescale: Long) {
    companion object {
        /**
         * Keeps the first trak, in moov order, that qualifies. Later traks are still walked but
         * never replace it.
         */
        fun parse(moovInner: ByteArray): MoovVideoInfo? {
            var result: MoovVideoInfo? = null
            forEachChildBox(moovInner) { type, cs, ce ->
                if (type != "trak") return@forEachChildBox
                // The copy rebases the trak content to offset 0, so every offset below indexes
                // trakBytes, not moovInner.
                val trakBytes = moovInner.copyOfRange(cs, ce)
                // These are reset for each trak. -1 and 0 mean "not found" and fail the check
                // before the result is set, so a trak missing tkhd or mdhd is skipped whatever its
                // child order.
                var trackId = -1
                var timescale = 0L
                var isVideo = false
                forEachChildBox(trakBytes) { tType, tcs, tce ->
                    when (tType) {
                        // tkhd lives directly in trak per ISO 14496-12.
                        "tkhd" -> {
                            // FullBox header: 1 byte version + 3 bytes flags.
                            // v0: 4 creation_time + 4 modification_time +
                            //     4 track_id. v1: 8 + 8 + 4.
                            if (tcs + 20 <= tce) {
                                // Any version other than 1 is read with the v0 layout.
                                val version = (trakBytes[tcs].toInt() and 0xff)
                                trackId = if (version == 1) trakBytes.readU32(tcs + 20)
                                          else trakBytes.readU32(tcs + 12)
                            }
                        }
                        "mdia" -> {
                            val mdiaBytes = trakBytes.copyOfRange(tcs, tce)
                            forEachChildBox(mdiaBytes) { mType, mcs, mce ->
                                when (mType) {
                                    // mdhd lives directly in mdia. Carries
                                    // the media timescale we need.
                                    "mdhd" -> {
                                        // The timescale field is widened unsigned by the
                                        // 0xffffffffL mask, so a value with the top bit set stays
                                        // positive. A zero timescale stays 0 and rejects the
                                        // track.
                                        if (mcs + 20 <= mce) {
                                            val version = (mdiaBytes[mcs].toInt() and 0xff)
                                            // v0: 4 ver/flags + 4 creation +
                                            //     4 modification + 4 timescale.
                                            // v1: 4 ver/flags + 8 + 8 + 4.
                                            timescale = (
                                                if (version == 1) mdiaBytes.readU32(mcs + 20)
                                                else mdiaBytes.readU32(mcs + 12)
                                            ).toLong() and 0xffffffffL
                                        }
                                    }
                                    "minf" -> {
                                        val minfBytes = mdiaBytes.copyOfRange(mcs, mce)
                                        forEachChildBox(minfBytes) { iType, scs, sce ->
                                            // Only stbl holds the sample description.
                                            if (iType == "stbl") {
                                                val stblBytes = minfBytes.copyOfRange(scs, sce)
                                                forEachChildBox(stblBytes) { sType, stcs, stce ->
                                                    if (sType == "stsd" && stcs + 16 <= stce) {
                                                        val stsdBytes = stblBytes.copyOfRange(stcs, stce)
                                                        // stsd is a FullBox + 4B entry_count. The
                                                        // first sample-entry sits at stsdBytes[8..],
                                                        // its 4CC at +4 inside that entry.
                                                        val entryCount = stsdBytes.readU32(4)
                                                        if (entryCount > 0 && 20 <= stsdBytes.size) {
                                                            // Only the first sample entry is checked. Offset 12
                                                            // is 4 ver/flags + 4 entry_count + 4 entry size,
                                                            // which lands on the entry's format 4CC.
                                                            val codec = stsdBytes.read4cc(12)
                                                            // isVideo is never cleared, so one matching stsd
                                                            // anywhere in this trak is enough.
                                                            if (codec in VIDEO_TYPES) isVideo = true
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // trackId is an Int, so an id that reads as negative is treated like a missing
                // tkhd.
                if (isVideo && trackId >= 0 && timescale > 0L && result == null) {
                    result = MoovVideoInfo(trackId, timescale)
                }
            }
            return result
        }
    }
}

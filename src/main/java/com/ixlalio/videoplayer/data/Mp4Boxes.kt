package com.ixlalio.videoplayer.data

/** Sample-entry 4CCs in an `stsd` that mark a track as video. */
internal val VIDEO_TYPES: Set<String> = setOf(
    "avc1", "avc2", "avc3", "avc4",
    "hvc1", "hev1", "dvh1", "dvhe", "dvav", "dva1",
    "vp08", "vp09", "av01",
    "mp4v", "s263", "h263",
    "encv",
)

/** The big-endian 32-bit value at [offset], as raw bits in an Int. */
internal fun ByteArray.readU32(offset: Int): Int =
    ((this[offset].toInt() and 0xff) shl 24) or
        ((this[offset + 1].toInt() and 0xff) shl 16) or
        ((this[offset + 2].toInt() and 0xff) shl 8) or
        (this[offset + 3].toInt() and 0xff)

internal fun ByteArray.read4cc(offset: Int): String = String(this, offset, 4, Charsets.ISO_8859_1)

/**
 * Calls [block] with the type and content range (header excluded, end exclusive) of each box laid
 * one after another in [bytes]. Size 1 takes the 64-bit size after the type; size 0 runs to the
 * end. Returns false, having stopped, at the first box that does not fit; true when the boxes fill
 * [bytes] exactly.
 */
internal fun forEachChildBox(
    bytes: ByteArray,
    block: (type: String, contentStart: Int, contentEnd: Int) -> Unit,
): Boolean {
    var pos = 0
    while (pos < bytes.size) {
        if (pos + 8 > bytes.size) return false
        val size32 = bytes.readU32(pos).toLong() and 0xffffffffL
        var headerSize = 8
        val boxSize: Long = when (size32) {
            0L -> (bytes.size - pos).toLong()
            1L -> {
                if (pos + 16 > bytes.size) return false
                headerSize = 16
                ((bytes.readU32(pos + 8).toLong() and 0xffffffffL) shl 32) or
                    (bytes.readU32(pos + 12).toLong() and 0xffffffffL)
            }
            else -> size32
        }
        if (boxSize < headerSize || boxSize > bytes.size - pos) return false
        val end = pos + boxSize.toInt()
        block(bytes.read4cc(pos + 4), pos + headerSize, end)
        pos = end
    }
    return true
}

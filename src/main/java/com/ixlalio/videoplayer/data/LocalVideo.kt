package com.ixlalio.videoplayer.data

import android.net.Uri

/** A video on the device as the library scan found it. durationMs is 0 when unknown. */
data class LocalVideo(
    val id: Long,
    val contentUri: Uri,
    val displayName: String,
    val durationMs: Long,
    val sizeBytes: Long,
    val dateAddedMillis: Long,
)

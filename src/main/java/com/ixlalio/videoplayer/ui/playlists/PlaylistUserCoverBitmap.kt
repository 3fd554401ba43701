/*
 * Loads and decodes the image behind a URI string into a Compose ImageBitmap.
 */
package com.ixlalio.videoplayer.ui.playlists

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

/**
 * Returns null on any thrown error, on a stream that cannot be opened, or on data that cannot be
 * decoded.
 */
internal fun loadCoverBitmap(uriString: String, context: Context): ImageBitmap? = runCatching {
    context.contentResolver.openInputStream(Uri.parse(uriString))?.use { stream ->
        BitmapFactory.decodeStream(stream)?.asImageBitmap()
    }
}.getOrNull()

/*
 * Provides the delete icon for the playlist more-options sheet. It is tinted with the theme's
 * error color and has no content description, so accessibility services treat it as decorative.
 */
package com.ixlalio.videoplayer.ui.playlists

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal val playlistMoreOptionsDeleteIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Delete,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.error,
    )
}

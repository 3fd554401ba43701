/*
 * Bundles a playlist with its item count and an optional first-item URI.
 */
package com.ixlalio.videoplayer.data.local

data class PlaylistWithCount(
    val playlist: PlaylistEntity,
    val itemCount: Int,
    val firstItemContentUri: String?,
)

package com.ixlalio.videoplayer.ui.playlists

import com.ixlalio.videoplayer.data.local.PlaylistItemEntity

class PlaylistItemContentTypeFunction(
    private val items: List<PlaylistItemEntity>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Indexing throws for an out-of-range index even though the value is unused.
        items[index]
        // All rows share the default (null) content type
        return null
    }
}

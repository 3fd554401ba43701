/*
 * Maps an index to a list key by passing that index and its row to the wrapped key lambda.
 */
package com.ixlalio.videoplayer.ui.playlists

import com.ixlalio.videoplayer.data.local.PlaylistItemEntity

class PlaylistItemKeyFunction(
    private val key: (Int, PlaylistItemEntity) -> Any,
    private val items: List<PlaylistItemEntity>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}

/*
 * Renders one playlist card in a grid and wires its open and context-menu actions. The item at the
 * index is cast to PlaylistWithCount, and its kind decides whether the context menu can open.
 */
package com.ixlalio.videoplayer.ui.playlists

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.ixlalio.videoplayer.data.PlaylistRepository
import com.ixlalio.videoplayer.data.local.PlaylistWithCount

internal class PlaylistGridItemContent(
    private val items: List<Any?>,
    private val onOpenPlaylist: (Long, String) -> Unit,
    private val contextMenuRow: MutableState<PlaylistWithCount?>
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // An item of any other type at this index throws a ClassCastException.
        val row = items[index] as PlaylistWithCount
        // The liked and ignored kinds are system playlists, which get no context menu
        val isSystemPlaylist = row.playlist.kind == PlaylistRepository.KIND_LIKED || row.playlist.kind == PlaylistRepository.KIND_IGNORED
        val onOpen = remember(onOpenPlaylist, row) { OpenPlaylistAction(onOpenPlaylist, row) }
        // This is rebuilt when the system flag or the row changes. The menu state is shared by
        // every card this object renders.
        val onContextMenuOpen = remember(isSystemPlaylist, row) { ContextMenuOpenAction(isSystemPlaylist, row, contextMenuRow) }
        PlaylistGridCard(
            row = row,
            onOpen = onOpen,
            onContextMenuOpen = onContextMenuOpen
        )
    }
}

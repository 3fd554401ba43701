/*
 * Click handler that opens a playlist's context menu by storing its row in shared state.
 */
package com.ixlalio.videoplayer.ui.playlists

import androidx.compose.runtime.MutableState
import com.ixlalio.videoplayer.data.local.PlaylistWithCount

internal class ContextMenuOpenAction(
    private val isSystemPlaylist: Boolean,
    private val row: PlaylistWithCount,
    private val contextMenuRow: MutableState<PlaylistWithCount?>
) : () -> Unit {
    override fun invoke() {
        // System playlists leave the state untouched.
        if (!isSystemPlaylist) contextMenuRow.value = row
    }
}

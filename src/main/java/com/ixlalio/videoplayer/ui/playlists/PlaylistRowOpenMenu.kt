/*
 * Records the given row in shared state as the menu's video, and anything observing that state
 * reacts to it.
 */
package com.ixlalio.videoplayer.ui.playlists

import androidx.compose.runtime.MutableState
import com.ixlalio.videoplayer.data.local.PlaylistItemEntity

internal class PlaylistRowOpenMenu(
    private val row: PlaylistItemEntity,
    private val menuVideoState: MutableState<PlaylistItemEntity?>
) : () -> Unit {
    override fun invoke() {
        menuVideoState.value = row
    }
}

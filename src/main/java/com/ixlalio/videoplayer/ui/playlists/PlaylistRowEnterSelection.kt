/*
 * Handles the first selection gesture on a row: it turns selection mode on in shared Compose state
 * and marks that row selected.
 */
package com.ixlalio.videoplayer.ui.playlists

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.ixlalio.videoplayer.data.local.PlaylistItemEntity

internal class PlaylistRowEnterSelection(
    private val selectedIds: SnapshotStateMap<Long, Boolean>,
    private val row: PlaylistItemEntity,
    private val isInSelectionModeState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Once selection mode is active, this does nothing and leaves the row's selected flag
        // unchanged.
        if (!isInSelectionModeState.value) {
            isInSelectionModeState.value = true
            selectedIds[row.id] = true
        }
    }
}

/*
 * Flips one row's entry in the shared selection map, based on the selected flag captured when this
 * handler was created.
 */
package com.ixlalio.videoplayer.ui.playlists

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.ixlalio.videoplayer.data.local.PlaylistItemEntity

internal class PlaylistRowToggleSelection(
    private val isSelected: Boolean,
    private val selectedIds: SnapshotStateMap<Long, Boolean>,
    private val row: PlaylistItemEntity,
    private val isInSelectionModeState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (isSelected) {
            selectedIds.remove(row.id)
            // Removing the last selected row ends selection mode. For example, clicking the only
            // selected row empties the map and sets the mode to false.
            if (selectedIds.isEmpty()) isInSelectionModeState.value = false
        } else selectedIds[row.id] = true
    }
}

package com.ixlalio.videoplayer.ui.playlists

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.ixlalio.videoplayer.data.local.PlaylistItemEntity
import com.ixlalio.videoplayer.playback.MainPlaybackViewModel
import com.ixlalio.videoplayer.playback.PlaybackQueueOrigin

/**
 * Renders one row of a playlist detail list. The index must be within items, and the row shows it
 * 1-based.
 */
private class PlaylistDetailItemContent(
    private val items: List<PlaylistItemEntity>,
    private val selectedIds: SnapshotStateMap<Long, Boolean>,
    private val playlistItems: State<List<Video>>,
    private val viewModel: MainPlaybackViewModel,
    private val queueOrigin: PlaybackQueueOrigin.UserPlaylist,
    private val isInSelectionModeState: MutableState<Boolean>,
    private val pendingPlayAction: MutableState<(() -> Unit)?>,
    private val showLegalDialog: MutableState<Boolean>,
    private val menuVideo: MutableState<Video?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // An item counts as selected when its id is present in the map; the stored Boolean is
        // never read.
        val isSelected = selectedIds.containsKey(item.id)
        val inSelectionMode = isInSelectionModeState.value
        // Remembered so the row keeps the same lambda across recompositions; it is rebuilt only
        // when one of these keys changes.
        val onPlayClick = remember(playlistItems, item, viewModel, queueOrigin) {
            playItemAction(
                item = item,
                playlistItems = playlistItems,
                viewModel = viewModel,
                queueOrigin = queueOrigin,
                pendingPlayAction = pendingPlayAction,
                showLegalDialog = showLegalDialog
            )
        }
        val onAddToQueueClick = remember(playlistItems, item, viewModel, queueOrigin) {
            queueItemAction(
                item = item,
                playlistItems = playlistItems,
                viewModel = viewModel,
                queueOrigin = queueOrigin,
                pendingPlayAction = pendingPlayAction,
                showLegalDialog = showLegalDialog
            )
        }
        val onMoreClick = remember(item) { menuAction(item, menuVideo) }
        val onToggleSelection = remember(item) { toggleSelection(selectedIds, item, isInSelectionModeState) }
        // isSelected is a key because the action captures the selection state when created, which
        // would go stale otherwise.
        val onSelect = remember(isSelected, item) { selectItem(isSelected, selectedIds, item, isInSelectionModeState) }
        // The displayed number is 1-based, so index 0 shows as 1.
        PlaylistItemRow(
            index = index + 1,
            item = item,
            isSelected = isSelected,
            inSelectionMode = inSelectionMode,
            onPlayClick = onPlayClick,
            onAddToQueueClick = onAddToQueueClick,
            onMoreClick = onMoreClick,
            onToggleSelection = onToggleSelection,
            onSelect = onSelect
        )
    }
}

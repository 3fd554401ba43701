/*
 * Renders one row of a playlist's item list and wires its clicks to playback and selection
 * handlers. The composable reads the item at the given index. It checks the shared selection map
 * and the selection-mode flag, then builds remembered handler objects. These handlers share the
 * pending-play, legal-dialog and menu states. PlaylistItemRow receives the handlers along with a
 * 1-based position.
 */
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

internal class PlaylistDetailItemContent(
    private val items: List<PlaylistItemEntity>,
    private val selectedIds: SnapshotStateMap<Long, Boolean>,
    private val playlistItems: State<List<PlaylistItemEntity>>,
    private val viewModel: MainPlaybackViewModel,
    private val queueOrigin: PlaybackQueueOrigin.UserPlaylist,
    private val isInSelectionModeState: MutableState<Boolean>,
    private val pendingPlayAction: MutableState<(() -> Unit)?>,
    private val showLegalDialog: MutableState<Boolean>,
    private val menuVideo: MutableState<PlaylistItemEntity?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // An item counts as selected when its id is a key in the map, whatever Boolean is stored
        // for it.
        val isSelected = selectedIds.containsKey(item.id)
        val inSelectionMode = isInSelectionModeState.value
        // Remembering keeps the same handler instance across recompositions until the playlist
        // state, item, view model or queue origin changes. The pending-play and legal-dialog
        // states are not keys.
        val onPlayAndCloseClick = remember(playlistItems, item, viewModel, queueOrigin) {
            PlaylistRowPlayAndClose(
                row = item,
                playlistItemsState = playlistItems,
                playbackViewModel = viewModel,
                queueOrigin = queueOrigin,
                pendingPlayActionState = pendingPlayAction,
                showLegalDialogState = showLegalDialog
            )
        }
        val onPlayAndOpenClick = remember(playlistItems, item, viewModel, queueOrigin) {
            PlaylistRowPlayAndOpen(
                row = item,
                playlistItemsState = playlistItems,
                playbackViewModel = viewModel,
                queueOrigin = queueOrigin,
                pendingPlayActionState = pendingPlayAction,
                showLegalDialogState = showLegalDialog
            )
        }
        val onMoreClick = remember(item) { PlaylistRowOpenMenu(item, menuVideo) }
        val onEnterSelection = remember(item) { PlaylistRowEnterSelection(selectedIds, item, isInSelectionModeState) }
        // isSelected is a key because the toggle handler captures the selection value when it is
        // created, so it must be rebuilt when that value flips.
        val onToggleSelection = remember(isSelected, item) {
            PlaylistRowToggleSelection(isSelected, selectedIds, item, isInSelectionModeState)
        }
        PlaylistItemRow(
            index = index + 1,
            item = item,
            isSelected = isSelected,
            isSelectionMode = inSelectionMode,
            onPlayInMiniPlayer = onPlayAndCloseClick,
            onOpenFullPlayer = onPlayAndOpenClick,
            onOpenMenu = onMoreClick,
            onLongClick = onEnterSelection,
            onToggleSelect = onToggleSelection
        )
    }
}

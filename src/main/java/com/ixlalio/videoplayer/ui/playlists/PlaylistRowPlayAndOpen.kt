/*
 * Plays the whole playlist from the clicked row and then opens the full player. If the legal terms
 * are not yet accepted, it stores that action and raises the agreement dialog instead. The queue
 * is built as parallel lists of URIs, titles and durations.
 */
package com.ixlalio.videoplayer.ui.playlists

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.ixlalio.videoplayer.data.LegalAgreementCache
import com.ixlalio.videoplayer.data.local.PlaylistItemEntity
import com.ixlalio.videoplayer.playback.MainPlaybackViewModel
import com.ixlalio.videoplayer.playback.PlaybackQueueOrigin

internal class PlaylistRowPlayAndOpen(
    private val row: PlaylistItemEntity,
    private val playlistItemsState: State<List<PlaylistItemEntity>>,
    private val playbackViewModel: MainPlaybackViewModel,
    private val queueOrigin: PlaybackQueueOrigin.UserPlaylist,
    private val pendingPlayActionState: MutableState<(() -> Unit)?>,
    private val showLegalDialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // If the row is missing from the current list, indexOf returns -1 and nothing is queued.
        val startIndex = playlistItemsState.value.indexOf(row)
        if (startIndex >= 0) {
            // This lambda reads playlistItemsState again when it runs, so a deferred call uses the
            // newer list with the start index computed here.
            val playQueue: () -> Unit = {
                playbackViewModel.playQueue(playlistItemsState.value.map { it.contentUri }, playlistItemsState.value.map { it.displayTitle }, playlistItemsState.value.map { it.durationMs }, startIndex, origin = queueOrigin)
                playbackViewModel.openFullPlayer()
            }
            // Until the legal terms are accepted, playback waits behind the agreement dialog
            if (LegalAgreementCache.hasAgreed) playQueue() else {
                pendingPlayActionState.value = playQueue
                showLegalDialogState.value = true
            }
        }
    }
}

/*
 * Exposes the repository's playlists as a StateFlow that begins with an empty list and is shared
 * from creation for the ViewModel's whole life. Items and membership for one playlist are returned
 * as flows straight from the repository. Each mutating call goes through write, which launches the
 * suspend repository call and returns at once. Callers therefore get no result or error, and a
 * change shows up only through the observed flows.
 */
package com.ixlalio.videoplayer.playlists

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixlalio.videoplayer.data.LibraryVideoActionsRepository
import com.ixlalio.videoplayer.data.LocalVideo
import com.ixlalio.videoplayer.data.PlaylistRepository
import com.ixlalio.videoplayer.data.local.PlaylistItemEntity
import com.ixlalio.videoplayer.data.local.PlaylistWithCount
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** Playlists and their items; every write goes through [PlaylistRepository]. */
class PlaylistViewModel(
    private val playlistRepository: PlaylistRepository,
    @Suppress("UNUSED_PARAMETER") libraryVideoActionsRepository: LibraryVideoActionsRepository,
) : ViewModel() {
    val playlists: StateFlow<List<PlaylistWithCount>> = playlistRepository.playlists
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Each write is a separate launch in viewModelScope, so it does not wait for an earlier one to
     * finish. Any write still running is cancelled when the ViewModel is cleared.
     */
    private fun write(block: suspend PlaylistRepository.() -> Unit) {
        viewModelScope.launch { playlistRepository.block() }
    }

    fun createPlaylist(name: String) = write { createPlaylist(name) }

    fun renamePlaylist(id: Long, name: String) = write { renamePlaylist(id, name) }

    fun deletePlaylist(id: Long) = write { deletePlaylist(id) }

    fun setPlaylistCover(id: Long, coverUri: String?) = write { setPlaylistCover(id, coverUri) }

    fun playlistItemsFlow(playlistId: Long): Flow<List<PlaylistItemEntity>> =
        playlistRepository.observeItems(playlistId)

    fun addVideoToPlaylist(playlistId: Long, video: LocalVideo) = write { addVideo(playlistId, video) }

    fun toggleVideoInPlaylist(playlistId: Long, video: LocalVideo) = write { toggleVideo(playlistId, video) }

    fun removePlaylistItem(itemId: Long) = write { removeItem(itemId) }

    fun removePlaylistItems(itemIds: List<Long>) = write { removeItems(itemIds) }

    fun observePlaylistIdsContainingVideo(contentUri: String): Flow<Set<Long>> =
        playlistRepository.observePlaylistIdsContainingVideo(contentUri)

    /** Probes the items with unknown duration and stores what it finds. */
    fun probeMissingDurationsInPlaylist(context: Context, playlistId: Long) {
        // The application context is kept instead of the caller's, so the launched probe holds no
        // reference to a screen that may be gone.
        val appContext = context.applicationContext
        write { probeMissingDurations(appContext, playlistId) }
    }
}

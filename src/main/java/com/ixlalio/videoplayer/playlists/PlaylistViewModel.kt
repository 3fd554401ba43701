package com.ixlalio.videoplayer.playlists

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixlalio.videoplayer.data.LibraryVideoActionsRepository
import com.ixlalio.videoplayer.data.LocalVideo
import com.ixlalio.videoplayer.data.PlaylistRepository
import com.ixlalio.videoplayer.data.local.PlaylistItemEntity
import com.ixlalio.videoplayer.data.local.PlaylistWithCount
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Playlists and their items; every write goes through [PlaylistRepository]. */
class PlaylistViewModel(
    private val playlistRepository: PlaylistRepository,
    @Suppress("UNUSED_PARAMETER") libraryVideoActionsRepository: LibraryVideoActionsRepository,
) : ViewModel() {

    init {
        // The liked and ignored playlists exist before the list is first shown.
        viewModelScope.launch { playlistRepository.ensureSystemPlaylists() }
    }

    /** System playlists first, then the user's by creation. */
    val playlists: StateFlow<List<PlaylistWithCount>> = playlistRepository.playlists
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    fun createPlaylist(name: String) {
        viewModelScope.launch { playlistRepository.createPlaylist(name) }
    }

    fun renamePlaylist(id: Long, name: String) {
        viewModelScope.launch { playlistRepository.renamePlaylist(id, name) }
    }

    fun deletePlaylist(id: Long) {
        viewModelScope.launch { playlistRepository.deletePlaylist(id) }
    }

    /** A null uri clears the custom cover. */
    fun setPlaylistCover(id: Long, coverUri: String?) {
        viewModelScope.launch { playlistRepository.setPlaylistCover(id, coverUri) }
    }

    fun playlistItemsFlow(playlistId: Long): Flow<List<PlaylistItemEntity>> =
        playlistRepository.observeItems(playlistId)

    fun addVideoToPlaylist(playlistId: Long, video: LocalVideo) {
        viewModelScope.launch { playlistRepository.addVideo(playlistId, video) }
    }

    /** Adds the video if the playlist lacks it, else removes it. */
    fun toggleVideoInPlaylist(playlistId: Long, video: LocalVideo) {
        viewModelScope.launch { playlistRepository.toggleVideo(playlistId, video) }
    }

    fun removePlaylistItem(itemId: Long) {
        viewModelScope.launch { playlistRepository.removeItem(itemId) }
    }

    fun removePlaylistItems(itemIds: List<Long>) {
        viewModelScope.launch { playlistRepository.removeItems(itemIds) }
    }

    fun observePlaylistIdsContainingVideo(contentUri: String): Flow<Set<Long>> =
        playlistRepository.observePlaylistIdsContainingVideo(contentUri)

    /** Probes the files of the playlist's items with unknown duration and stores what it finds. */
    fun probeMissingDurationsInPlaylist(context: Context, playlistId: Long) {
        val appContext = context.applicationContext
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                playlistRepository.probeMissingDurations(appContext, playlistId)
            }
        }
    }
}

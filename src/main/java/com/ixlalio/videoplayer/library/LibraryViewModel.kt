package com.ixlalio.videoplayer.library

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ixlalio.videoplayer.VideoPlayerApp
import com.ixlalio.videoplayer.data.DurationFilterManager
import com.ixlalio.videoplayer.data.LibraryVideoActionsRepository
import com.ixlalio.videoplayer.data.LocalVideo
import com.ixlalio.videoplayer.data.PlaylistRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The device video library as the library screen shows it, with the favourite, ignore and rescan actions. */
class LibraryViewModel(
    application: Application,
    libraryVideoActionsRepository: LibraryVideoActionsRepository,
    private val playlistRepository: PlaylistRepository,
) : AndroidViewModel(application) {
    private val app = application as VideoPlayerApp

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    /** Uris found unplayable in this session; they leave the list at once. */
    private val removedUris = MutableStateFlow<Set<String>>(emptySet())

    /** Bumped when the duration range changes, since DurationFilterManager is not a flow. */
    private val filterTick = MutableStateFlow(0)

    private val runningScans = MutableStateFlow(0)

    /** True while a rescan started here runs or before the first scan has published its list. */
    val isScanning: StateFlow<Boolean> = combine(runningScans, app.libraryVideos) { running, videos ->
        running > 0 || videos == null
    }.stateIn(viewModelScope, SharingStarted.Eagerly, true)

    val favoriteUriSet: StateFlow<Set<String>> = libraryVideoActionsRepository.favoriteUris
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

    /** The library without ignored and removed videos, within the duration range. */
    val libraryVideos: StateFlow<List<LocalVideo>> = combine(
        app.libraryVideos,
        libraryVideoActionsRepository.ignoredUris,
        removedUris,
        filterTick,
    ) { videos, ignored, removed, _ ->
        videos.orEmpty().filter { video ->
            val uri = video.contentUri.toString()
            uri !in ignored && uri !in removed && DurationFilterManager.accepts(video.durationMs)
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** [libraryVideos] with the query in the name (any case): the library screen's list. */
    val filteredVideos: StateFlow<List<LocalVideo>> = combine(libraryVideos, _searchQuery) { videos, query ->
        videos.filter { it.displayName.contains(query, ignoreCase = true) }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    fun setSearchQuery(query: String) {
        _searchQuery.value = query
    }

    /** The favourite and ignore actions keep the liked and ignored playlists in step. */
    fun addFavorite(video: LocalVideo) {
        viewModelScope.launch { playlistRepository.setFavorite(video, true) }
    }

    fun removeFavorite(video: LocalVideo) {
        viewModelScope.launch { playlistRepository.setFavorite(video, false) }
    }

    fun ignoreVideo(video: LocalVideo) {
        viewModelScope.launch { playlistRepository.setIgnored(video, true) }
    }

    /** Drops an unplayable uri from the list now and from every playlist and uri table. */
    fun removeInvalidUri(uri: String) {
        removedUris.update { it + uri }
        viewModelScope.launch { playlistRepository.removeUriEverywhere(uri) }
    }

    /** Rescans, keeping the durations probed before. */
    fun syncFromFile() = rescan(full = false)

    /** Rescans after the storage folder changed, probing every duration again. */
    fun syncOnPathSwitch() = rescan(full = true)

    fun updateDurationFilter() {
        filterTick.update { it + 1 }
    }

    // VideoPlayerApp runs the scans one after another.
    private fun rescan(full: Boolean) {
        runningScans.update { it + 1 }
        viewModelScope.launch {
            try {
                app.rescanLibrary(full)
            } finally {
                runningScans.update { it - 1 }
            }
        }
    }
}

package com.ixlalio.videoplayer.playback

import androidx.lifecycle.ViewModel
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import com.ixlalio.videoplayer.data.PlaybackCacheManager
import com.ixlalio.videoplayer.data.PlaylistRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** A queue for [PlaybackConnector] to hand to the playback service; the three lists line up by index. */
data class PlaybackRequest(
    val uriStrings: List<String>,
    val titles: List<String>,
    val durationMsList: List<Long>,
    val startIndex: Int,
    val shuffleEnabled: Boolean = false,
    val repeatMode: Int = Player.REPEAT_MODE_OFF,
    val origin: PlaybackQueueOrigin = PlaybackQueueOrigin.LocalLibrary,
)

/**
 * The playback session: the requested queue, its generation, the controller and whether the full
 * player shows. Each new generation makes [PlaybackConnector] start the queue and deliver a new
 * controller through [setMediaController].
 */
class MainPlaybackViewModel(
    @Suppress("UNUSED_PARAMETER") playlistRepository: PlaylistRepository,
) : ViewModel() {
    private val _playbackRequest = MutableStateFlow<PlaybackRequest?>(null)
    val playbackRequest: StateFlow<PlaybackRequest?> = _playbackRequest.asStateFlow()

    private val _sessionGeneration = MutableStateFlow(0)
    val sessionGeneration: StateFlow<Int> = _sessionGeneration.asStateFlow()

    private val _mediaController = MutableStateFlow<MediaController?>(null)
    val mediaController: StateFlow<MediaController?> = _mediaController.asStateFlow()

    /** Set by a restore; [PlaybackConnector] reads and clears it so that queue starts paused. */
    var pauseAfterRestore: Boolean = false

    /** True once the user has started a queue; a cached queue is then no longer restored. */
    var userInitiatedPlay: Boolean = false

    private val _fullPlayerVisible = MutableStateFlow(false)
    val fullPlayerVisible: StateFlow<Boolean> = _fullPlayerVisible.asStateFlow()

    /** Saved position of a restored queue, for the controller of that generation. */
    private var pendingRestoreSeek: RestoreSeek? = null

    private class RestoreSeek(val generation: Int, val index: Int, val positionMs: Long)

    /** Takes over [controller] and releases the one held before. */
    fun setMediaController(controller: MediaController?) {
        val previous = _mediaController.value
        if (previous !== controller) previous?.release()
        _mediaController.value = controller
        val seek = pendingRestoreSeek
        if (controller != null && seek != null && seek.generation == _sessionGeneration.value) {
            pendingRestoreSeek = null
            controller.seekTo(seek.index, seek.positionMs)
        }
    }

    fun openFullPlayer() {
        _fullPlayerVisible.value = true
    }

    fun closeFullPlayer() {
        _fullPlayerVisible.value = false
    }

    /** Starts a new queue at [startIndex] and caches it for the next cold start. */
    fun playQueue(
        uris: List<String>,
        titles: List<String>,
        durations: List<Long>,
        startIndex: Int,
        origin: PlaybackQueueOrigin = PlaybackQueueOrigin.LocalLibrary,
    ) {
        userInitiatedPlay = true
        pendingRestoreSeek = null
        pauseAfterRestore = false
        _playbackRequest.value = PlaybackRequest(uris, titles, durations, startIndex, origin = origin)
        _sessionGeneration.update { it + 1 }
        PlaybackCacheManager.save(uris, titles, durations, startIndex, positionMs = 0L)
    }

    /** Requests the cached queue, if any, at its index, paused; its position is applied when the controller arrives. */
    fun restoreCachedPlayback() {
        val cached = PlaybackCacheManager.load() ?: return
        if (cached.uris.isEmpty()) return
        val index = cached.index.coerceIn(0, cached.uris.lastIndex)
        _playbackRequest.value = PlaybackRequest(cached.uris, cached.titles, cached.durations, index)
        pauseAfterRestore = true
        val generation = _sessionGeneration.value + 1
        pendingRestoreSeek = RestoreSeek(generation, index, cached.positionMs)
        _sessionGeneration.value = generation
    }

    /** Stops and releases the controller, drops the queue, hides the full player and clears the cache. */
    fun stopAndClearSession() {
        // The cache goes first, so the cleared controller does not trigger a restore.
        PlaybackCacheManager.clear()
        pendingRestoreSeek = null
        pauseAfterRestore = false
        _mediaController.value?.run {
            stop()
            release()
        }
        _mediaController.value = null
        _playbackRequest.value = null
        _fullPlayerVisible.value = false
        // A new generation cancels a connection in progress; with no request it starts nothing.
        _sessionGeneration.update { it + 1 }
    }

    override fun onCleared() {
        _mediaController.value?.release()
        _mediaController.value = null
    }
}

/*
 * Copies media controller events into Compose state so the UI recomposes. Shuffle, repeat mode,
 * the playing flag and the current title follow each change. A playback error only sets the error
 * flag to true, and nothing here sets it back to false. The title comes from item metadata, then
 * controller metadata, then the URI's last path segment.
 */
package com.ixlalio.videoplayer.player.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.session.MediaController

class PlayerStateListener(
    private val shuffleEnabled: MutableState<Boolean>,
    private val repeatMode: MutableIntState,
    private val isPlaying: MutableState<Boolean>,
    private val playbackError: MutableState<Boolean>,
    private val controller: MediaController,
    private val currentTitle: MutableState<String>,
) : Player.Listener {
    override fun onShuffleModeEnabledChanged(enabled: Boolean) {
        shuffleEnabled.value = enabled
    }

    override fun onRepeatModeChanged(mode: Int) {
        // Stores the raw Player repeat-mode constant without mapping it.
        repeatMode.intValue = mode
    }

    override fun onIsPlayingChanged(playing: Boolean) {
        isPlaying.value = playing
    }

    override fun onPlayerError(error: PlaybackException) {
        playbackError.value = true
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        // Prefer the new item's metadata title (the controller's may still be the old item's), then
        // the URI's last path segment. If both are missing, the previous title stays shown.
        val metaTitle = (mediaItem?.mediaMetadata?.title ?: controller.mediaMetadata.title)?.toString()
        // For example, an item with no metadata title whose URI ends in clip.mp4 shows "clip.mp4".
        // The URI fallback reads the controller's current item, not the mediaItem argument.
        val title = metaTitle
            ?: controller.currentMediaItem?.localConfiguration?.uri?.lastPathSegment
            ?: ""
        if (title.isNotEmpty()) {
            currentTitle.value = title
        }
    }
}

/*
 * Keeps scrubber state in step with the player by calling sync whenever the timeline, the playback
 * state or the current media item changes.
 */
package com.ixlalio.videoplayer.player.ui

import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.Timeline

class ScrubberPlayerListener(
    private val state: ScrubberState,
) : Player.Listener {
    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        state.sync()
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        state.sync()
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        // Cancel any pending settle job before resyncing.
        state.settleJob?.cancel()
        state.settleJob = null
        // Scrubbing is cleared before sync, so sync runs for the new item with no drag in
        // progress.
        state.scrubbing = false
        state.sync()
    }
}

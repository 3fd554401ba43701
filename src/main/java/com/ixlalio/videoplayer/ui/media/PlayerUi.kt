package com.ixlalio.videoplayer.ui.media

import androidx.media3.common.C
import androidx.media3.common.Player

/**
 * The player's duration for display; C.TIME_UNSET or a negative value gives 0.
 */
fun uiDurationMs(player: Player): Long {
    val duration = player.duration
    return if (duration == C.TIME_UNSET || duration < 0L) 0L else duration
}

/**
 * The playback position for display: never negative, and at most the duration when it is known.
 */
fun uiPlaybackPositionMs(player: Player): Long {
    val position = player.currentPosition.coerceAtLeast(0L)
    val duration = uiDurationMs(player)
    return if (duration > 0L) position.coerceAtMost(duration) else position
}

/**
 * Which item is current: its media id and its index in the queue. A seek settle stops when this
 * changes.
 */
fun scrubSessionIdentity(player: Player): Pair<String, String> =
    Pair(player.currentMediaItem?.mediaId ?: "", player.currentMediaItemIndex.toString())

package com.ixlalio.videoplayer.ui.media

import androidx.media3.common.C
import androidx.media3.common.Player

/** The player's duration for display; 0 while unknown. */
fun uiDurationMs(player: Player): Long = player.duration.takeIf { it != C.TIME_UNSET && it > 0L } ?: 0L

/** The playback position for display: never negative, and at most the duration when it is known. */
fun uiPlaybackPositionMs(player: Player): Long {
    val position = player.currentPosition.coerceAtLeast(0L)
    val duration = uiDurationMs(player)
    return if (duration > 0L) position.coerceAtMost(duration) else position
}

/** The current item's media id and queue index; a seek settle stops when this changes. */
fun scrubSessionIdentity(player: Player): Pair<String, String> =
    Pair(player.currentMediaItem?.mediaId ?: "", player.currentMediaItemIndex.toString())

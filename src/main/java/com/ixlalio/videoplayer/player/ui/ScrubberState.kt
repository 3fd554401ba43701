package com.ixlalio.videoplayer.player.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.common.Player
import com.ixlalio.videoplayer.ui.media.scrubSessionIdentity
import com.ixlalio.videoplayer.ui.media.uiDurationMs
import com.ixlalio.videoplayer.ui.media.uiPlaybackPositionMs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs

/** The badge after a landscape double tap: the direction and the seconds skipped. */
data class SeekFeedback(val forward: Boolean, val seconds: Int)

/** The full player's scrubber. While [scrubbing], [positionMs] follows the drag instead of the player. */
class ScrubberState(private val player: Player) {
    var positionMs by mutableLongStateOf(0L)
        private set
    var durationMs by mutableLongStateOf(0L)
        private set
    var scrubbing by mutableStateOf(false)

    /** Waits after a seek until the player is there; cancelled on an item change or dispose. */
    var settleJob: Job? = null

    fun sync() {
        durationMs = uiDurationMs(player)
        if (!scrubbing) positionMs = uiPlaybackPositionMs(player)
    }

    /** Moves the thumb while dragging; the player seeks in [finishScrub]. */
    fun scrubTo(ms: Long) {
        settleJob?.cancel()
        settleJob = null
        scrubbing = true
        positionMs = clamp(ms)
    }

    /** Seeks to the thumb and ends scrubbing when the player is there (about 2 s at most) or the item changes. */
    fun finishScrub(scope: CoroutineScope) {
        val target = clamp(positionMs)
        val identity = scrubSessionIdentity(player)
        player.seekTo(target)
        settleJob?.cancel()
        val job = scope.launch(start = CoroutineStart.LAZY) {
            try {
                repeat(24) {
                    if (scrubSessionIdentity(player) != identity) return@launch
                    if (abs(uiPlaybackPositionMs(player) - target) < 800L) return@launch
                    delay(85L)
                }
            } finally {
                // A job replaced by a newer drag leaves that drag's state alone.
                if (settleJob === coroutineContext[Job]) {
                    scrubbing = false
                    settleJob = null
                    sync()
                }
            }
        }
        settleJob = job
        job.start()
    }

    /** Keeps [ms] within 0 and the duration, when the duration is known. */
    fun clamp(ms: Long): Long = if (durationMs > 0L) ms.coerceIn(0L, durationMs) else ms.coerceAtLeast(0L)
}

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

/**
 * The badge shown after a landscape double tap: the direction and how many seconds were skipped.
 */
data class SeekFeedback(val forward: Boolean, val seconds: Int)

/**
 * Position and duration of the full player's scrubber. While [scrubbing], [positionMs] follows
 * the drag instead of the player.
 */
class ScrubberState(private val player: Player) {
    var positionMs by mutableLongStateOf(0L)
        private set
    var durationMs by mutableLongStateOf(0L)
        private set
    var scrubbing by mutableStateOf(false)

    /** Waits after a seek until the player reports the target; cancelled on item change or dispose. */
    var settleJob: Job? = null

    /** Reads the duration, and the position unless the user is scrubbing. */
    fun sync() {
        durationMs = uiDurationMs(player)
        if (!scrubbing) positionMs = uiPlaybackPositionMs(player)
    }

    /** Moves the thumb to [ms] while dragging; nothing is sent to the player yet. */
    fun scrubTo(ms: Long) {
        settleJob?.cancel()
        settleJob = null
        scrubbing = true
        positionMs = clamp(ms)
    }

    /** Seeks to where the drag ended and releases scrubbing once the player is there. */
    fun finishScrub(scope: CoroutineScope) {
        val target = clamp(positionMs)
        val identity = scrubSessionIdentity(player)
        player.seekTo(target)
        settleJob?.cancel()
        // Started only after it is stored, so its cleanup can tell whether it is still the current job.
        val job = scope.launch(start = CoroutineStart.LAZY) {
            try {
                // At most 24 polls of 85 ms, about 2 s.
                repeat(24) {
                    if (scrubSessionIdentity(player) != identity) return@launch
                    if (abs(uiPlaybackPositionMs(player) - target) < 800L) return@launch
                    delay(85L)
                }
            } finally {
                // A job replaced by a new drag leaves the new drag's state alone.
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
    fun clamp(ms: Long): Long {
        val duration = durationMs
        return if (duration > 0L) ms.coerceIn(0L, duration) else ms.coerceAtLeast(0L)
    }
}

/*
 * Handles gestures on the landscape player surface. A single tap calls the toggle callback, and a
 * double tap seeks three seconds backward or forward, depending on which half of the surface was
 * tapped. Each double tap sets the shared seek feedback, cancels the previous hide job and
 * launches a new one. This keeps the feedback visible until 800 ms after the last double tap.
 */
package com.ixlalio.videoplayer.player.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.common.C
import androidx.media3.session.MediaController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class LandscapeTapHandler(
    private val controller: MediaController,
    private val scope: CoroutineScope,
    private val seekFeedback: MutableState<SeekFeedback?>,
    private val seekFeedbackJob: MutableState<Job?>,
    private val onToggleControls: () -> Unit,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onTap = { onToggleControls() },
            onDoubleTap = { offset: Offset -> handleDoubleTap(offset) },
        )
    }

    private fun PointerInputScope.handleDoubleTap(offset: Offset) {
        val width = this.size.width.toFloat()
        // A tap exactly on the midpoint counts as right, so with width 1000 and x 500 the player
        // seeks forward.
        val isLeftTap = offset.x < width / 2
        val current = controller.currentPosition
        val duration = controller.duration

        if (isLeftTap) {
            // The target is clamped at zero, so at position 1200 it becomes 0 rather than -1800.
            val target = (current - 3000L).coerceAtLeast(0L)
            controller.seekTo(target)
            seekFeedback.value = SeekFeedback(forward = false, seconds = 3)
        } else {
            // When the duration is unset or not positive, the cap equals current + 3000, so no
            // clamping happens. For example, at 5000 with an unknown duration the target is 8000.
            val durOrFallback = if (duration > 0 && duration != C.TIME_UNSET) duration else current + 3000L
            val target = (current + 3000L).coerceAtMost(durOrFallback)
            controller.seekTo(target)
            seekFeedback.value = SeekFeedback(forward = true, seconds = 3)
        }
        seekFeedbackJob.value?.cancel()
        seekFeedbackJob.value = scope.launch {
            hideLandscapeSeekFeedback(seekFeedback)
        }
    }
}

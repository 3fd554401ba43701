/*
 * Waits 4000 ms, then hides the controls by setting the flag false; if the coroutine is cancelled
 * during the wait, the flag is left unchanged.
 */
package com.ixlalio.videoplayer.player.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun hideControlsAfterDelay(controlsVisible: MutableState<Boolean>) {
    delay(4000L)
    controlsVisible.value = false
}

/*
 * Clears the seek feedback after 800 ms; if the coroutine is cancelled during the wait, the
 * feedback stays set.
 */
package com.ixlalio.videoplayer.player.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun hideLandscapeSeekFeedback(seekFeedback: MutableState<SeekFeedback?>) {
    delay(800L)
    seekFeedback.value = null
}

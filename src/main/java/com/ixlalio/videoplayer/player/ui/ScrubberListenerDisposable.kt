/*
 * Tears down the scrubber's player hookup when the Compose effect is disposed. It cancels any
 * pending settle job first, then removes the scrubber listener from the controller.
 */
package com.ixlalio.videoplayer.player.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.session.MediaController

class ScrubberListenerDisposable(
    private val state: ScrubberState,
    private val controller: MediaController,
    private val listener: ScrubberPlayerListener,
) : DisposableEffectResult {
    override fun dispose() {
        state.settleJob?.cancel()
        controller.removeListener(listener)
    }
}

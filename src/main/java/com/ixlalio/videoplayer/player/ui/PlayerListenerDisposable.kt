/*
 * Removes the player-state listener from the controller when the owning Compose disposable effect
 * is disposed.
 */
package com.ixlalio.videoplayer.player.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.session.MediaController

class PlayerListenerDisposable(
    private val controller: MediaController,
    private val listener: PlayerStateListener,
) : DisposableEffectResult {
    override fun dispose() {
        controller.removeListener(listener)
    }
}

/*
 * Shows the system bars again when the owning Compose effect is disposed. If the window is null,
 * disposal does nothing and the bars stay in whatever state they were in.
 */
package com.ixlalio.videoplayer.player.ui

import android.view.View
import android.view.Window
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

class WindowInsetsRestoreDisposable(
    private val window: Window?,
    private val view: View,
) : DisposableEffectResult {
    override fun dispose() {
        if (window != null) {
            val insetsController = WindowInsetsControllerCompat(window, view)
            insetsController.show(WindowInsetsCompat.Type.systemBars())
        }
    }
}

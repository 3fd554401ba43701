/*
 * Cleanup result for a disposable effect: when the effect leaves composition or restarts, it
 * removes the given observer from the owner's lifecycle.
 */
package com.ixlalio.videoplayer.ui.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class AppHomeScreenLifecycleDisposable(private val lifecycleOwner: LifecycleOwner, private val observer: LifecycleEventObserver) : DisposableEffectResult {
  override fun dispose() {
    lifecycleOwner.lifecycle.removeObserver(observer)
  }
}

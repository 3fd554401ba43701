/*
 * Disposable effect result whose dispose does nothing, for effects with no cleanup.
 */
package com.ixlalio.videoplayer.ui.home

import androidx.compose.runtime.DisposableEffectResult

class AppHomeScreenEmptyDisposable : DisposableEffectResult {
  override fun dispose() {}
}

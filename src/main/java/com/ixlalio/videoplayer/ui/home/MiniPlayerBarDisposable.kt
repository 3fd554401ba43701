/*
 * Cleanup result for the mini player's disposable effect: it cancels any pending seek-settle job
 * held in the state holder, then detaches the listener from the media controller.
 */
package com.ixlalio.videoplayer.ui.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.session.MediaController

import kotlinx.coroutines.Job

class MiniPlayerBarDisposable(
  private val settleJobHolder: MutableState<Job?>,
  private val controller: MediaController,
  private val listener: MiniPlayerBarListener
) : DisposableEffectResult {
      override fun dispose() {
        settleJobHolder.value?.cancel()
        controller.removeListener(listener)
      }
    }

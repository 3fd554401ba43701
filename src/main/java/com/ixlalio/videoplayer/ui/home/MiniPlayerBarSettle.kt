/*
 * Waits for a seek to land, then ends scrubbing and refreshes position and duration. The finally
 * block runs on every exit, including cancellation, so the scrubbing flag and job holder are
 * always reset.
 */
package com.ixlalio.videoplayer.ui.home

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.session.MediaController

import com.ixlalio.videoplayer.ui.media.scrubSessionIdentity
import com.ixlalio.videoplayer.ui.media.uiDurationMs
import com.ixlalio.videoplayer.ui.media.uiPlaybackPositionMs

import kotlin.coroutines.coroutineContext
import kotlin.math.abs

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/** Polls until the playback position reaches the seek target, then ends scrubbing and refreshes the UI state. */
internal suspend fun settleSeek(
  controller: MediaController,
  identityAtSeek: Pair<String, String>,
  target: Long,
  settleJobHolder: MutableState<Job?>,
  scrubbing: MutableState<Boolean>,
  positionMs: MutableLongState,
  durationMs: MutableLongState
) {
    try {
      // Polls at most 150 times with 85 ms delays, about 12.75 seconds, and stops early if
      // cancelled or the scrub session identity changes.
      repeat(150) {
        if (!coroutineContext.isActive) return
        if (scrubSessionIdentity(controller) != identityAtSeek) return
        delay(85L)
        val pos = uiPlaybackPositionMs(controller)
        // Within 800 ms counts as settled: with a target of 30000 and a position of 29300, the
        // difference is 700, so polling ends.
        if (abs(pos - target) < 800L) return
      }
    } finally {
      scrubbing.value = false
      positionMs.longValue = uiPlaybackPositionMs(controller)
      durationMs.longValue = uiDurationMs(controller)
      settleJobHolder.value = null
    }
  }

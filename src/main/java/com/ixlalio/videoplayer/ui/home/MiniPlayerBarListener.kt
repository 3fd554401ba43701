/*
 * Player listener that copies media controller events into Compose state for the mini player bar.
 * Each callback writes only the states it concerns, while an item transition also drops any
 * in-flight seek settling and ends scrubbing before handing every state to syncMetadata. Position
 * is written only while scrubbingRef is false, so player updates do not replace a position the
 * user is dragging.
 */
package com.ixlalio.videoplayer.ui.home

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.session.MediaController

import com.ixlalio.videoplayer.ui.media.uiDurationMs
import com.ixlalio.videoplayer.ui.media.uiPlaybackPositionMs

import kotlinx.coroutines.Job

class MiniPlayerBarListener(
  private val settleJobHolder: MutableState<Job?>,
  private val scrubbing: MutableState<Boolean>,
  private val controller: MediaController,
  private val scrubbingRef: State<Boolean>,
  private val isPlaying: MutableState<Boolean>,
  private val repeatMode: MutableIntState,
  private val durationMs: MutableLongState,
  private val positionMs: MutableLongState,
  private val artUri: MutableState<Uri?>,
  private val context: Context,
  private val title: MutableState<String>,
  private val subtitle: MutableState<String>
) : Player.Listener {
      /**
       * A new item makes any pending seek target stale, so the settle job is cancelled and its
       * holder cleared before scrubbing is reset.
       */
      override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        settleJobHolder.value?.cancel()
        settleJobHolder.value = null
        scrubbing.value = false
        syncMetadata(
          controller,
          scrubbingRef,
          artUri,
          context,
          title,
          subtitle,
          isPlaying,
          repeatMode,
          durationMs,
          positionMs
        )
      }
      override fun onIsPlayingChanged(isPlayingNow: Boolean) {
        isPlaying.value = isPlayingNow
      }

      override fun onRepeatModeChanged(repeatModeNow: Int) {
        repeatMode.intValue = repeatModeNow
      }

      override fun onPlaybackStateChanged(playbackState: Int) {
        durationMs.longValue = uiDurationMs(controller)
        // Skipped during scrubbing so the dragged position is not overwritten.
        if (!scrubbingRef.value) positionMs.longValue = uiPlaybackPositionMs(controller)
        // Recomputed from the controller, so it is true only when playWhenReady and isPlaying both
        // hold.
        isPlaying.value = controller.playWhenReady && controller.isPlaying
      }

      /**
       * Timeline changes can alter the duration, so duration and, when not scrubbing, position are
       * re-read.
       */
      override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        durationMs.longValue = uiDurationMs(controller)
        if (!scrubbingRef.value) positionMs.longValue = uiPlaybackPositionMs(controller)
      }
    }

/*
 * Timed lyrics contract: the line list, plus which index is active at a playback position.
 */
package com.ixlalio.videoplayer.player.ui

interface LyricsState {
  val lines: List<LyricLine>

  fun activeLineIndex(positionMs: Long): Int
}

package com.ixlalio.videoplayer.player.ui

/**
 * Pairs a line of text with the millisecond position where it starts.
 */
data class LyricLine(
  /** Start time in milliseconds. */
  val timestampMs: Long,
  val text: String,
)

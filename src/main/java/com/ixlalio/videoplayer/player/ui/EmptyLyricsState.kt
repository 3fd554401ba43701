/*
 * Null-object LyricsState with no lines, whose activeLineIndex returns -1 for every position.
 */
package com.ixlalio.videoplayer.player.ui

internal object EmptyLyricsState : LyricsState {
  override val lines = emptyList<LyricLine>()

  override fun activeLineIndex(positionMs: Long) = -1
}

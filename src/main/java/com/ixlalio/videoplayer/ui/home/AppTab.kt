/*
 * Lists the three home screen tabs; declaration order sets each ordinal.
 */
package com.ixlalio.videoplayer.ui.home

enum class AppTab {
  Library,
  Playlists,
  Settings
}

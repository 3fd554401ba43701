/*
 * Holds prebuilt composable lambdas for the player UI: back, fullscreen and skip icons tinted with
 * playerOnSurface, plus a dimmed, centered lyrics placeholder. Each lambda is a val created once
 * with the object. Callers can therefore pass the same instance on every recomposition instead of
 * allocating a new lambda each time.
 */
package com.ixlalio.videoplayer.player.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.ixlalio.videoplayer.R
import com.ixlalio.videoplayer.ui.theme.playerOnSurface
import com.ixlalio.videoplayer.ui.theme.playerOnSurfaceDim

internal object ComposableSingletonsPlayerContentKt {
  /**
   * These icons are decorative: contentDescription is null, so any spoken label has to come from
   * the surrounding control.
   */
  val arrowBackIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = null,
      tint = playerOnSurface,
    )
  }
  val fullscreenExitIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.FullscreenExit,
      contentDescription = null,
      tint = playerOnSurface,
    )
  }
  /**
   * The skip icons are sized to 32.dp, larger than the 24.dp Material default that the unsized
   * back and fullscreen icons keep.
   */
  val skipPreviousIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.SkipPrevious,
      contentDescription = null,
      modifier = Modifier.size(32.dp),
      tint = playerOnSurface,
    )
  }
  val skipNextIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.SkipNext,
      contentDescription = null,
      modifier = Modifier.size(32.dp),
      tint = playerOnSurface,
    )
  }
  /**
   * This has the same content as arrowBackIcon but is a separate lambda instance.
   */
  val connectingBackIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = null,
      tint = playerOnSurface,
    )
  }
  /**
   * skipPreviousIcon2 and skipNextIcon2 repeat the 32.dp skip icons above as separate instances.
   */
  val skipPreviousIcon2: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.SkipPrevious,
      contentDescription = null,
      modifier = Modifier.size(32.dp),
      tint = playerOnSurface,
    )
  }
  val skipNextIcon2: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.SkipNext,
      contentDescription = null,
      modifier = Modifier.size(32.dp),
      tint = playerOnSurface,
    )
  }
  val fullscreenIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Fullscreen,
      contentDescription = null,
      tint = playerOnSurface,
    )
  }
  /**
   * The LazyItemScope receiver means this is meant as lazy-list item content. The 32.dp vertical
   * padding spaces the dimmed placeholder text within the list.
   */
  val lyricsPlaceholder: @Composable LazyItemScope.() -> Unit = {
    Text(
      text = stringResource(R.string.lyrics_placeholder),
      modifier = Modifier.padding(vertical = 32.dp),
      color = playerOnSurfaceDim,
      textAlign = TextAlign.Center,
    )
  }
}

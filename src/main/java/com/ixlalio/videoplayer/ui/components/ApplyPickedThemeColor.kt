/*
 * Adapts a color choice into a callback that applies it through ThemeColorManager first and then
 * stores it in the picker state.
 */
package com.ixlalio.videoplayer.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

import com.ixlalio.videoplayer.ui.theme.ThemeColorManager

internal class ApplyPickedThemeColor(private val pickerColor: MutableState<Color>) : ((Color) -> Unit) {
  override fun invoke(color: Color) {
    ThemeColorManager.applyCustomColor(color)
    pickerColor.value = color
  }
}

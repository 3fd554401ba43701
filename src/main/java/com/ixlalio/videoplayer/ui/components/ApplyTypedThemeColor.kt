package com.ixlalio.videoplayer.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

import com.ixlalio.videoplayer.ui.theme.ThemeColorManager

internal class ApplyTypedThemeColor(private val pickerColor: MutableState<Color>) : ((Color) -> Unit) {
  override fun invoke(color: Color) {
    // Same as ApplyPickedThemeColor: apply globally, then update the picker state.
    ThemeColorManager.applyCustomColor(color)
    pickerColor.value = color
  }
}

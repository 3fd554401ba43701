package com.ixlalio.videoplayer.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance

val contentBackground: Color = Color(0xFFF5F6FA)

/** Text and icons on the full player, which is dark. */
val playerOnSurface: Color = Color.White
val playerOnSurfaceDim: Color = Color.White.copy(alpha = 0.7f)

/** Header gradient: the theme colour into a darker blend of it, so white header text stays readable. */
val headerGradientStart: Color
    get() = ThemeColorManager.themeColor
val headerGradientEnd: Color
    get() = lerp(ThemeColorManager.themeColor, Color.Black, 0.25f)

private val textDark = Color(0xFF1B1B1F)

/** White or dark text, whichever contrasts more with [background]. */
private fun readableOn(background: Color): Color = if (background.luminance() > 0.179f) textDark else Color.White

/** Material3 light theme whose primary colour follows [ThemeColorManager.themeColor]. */
@Composable
fun VideoPlayerTheme(content: @Composable () -> Unit) {
    val primary = ThemeColorManager.themeColor
    val container = lerp(primary, Color.White, 0.85f)
    val colorScheme = lightColorScheme(
        primary = primary,
        onPrimary = readableOn(primary),
        primaryContainer = container,
        onPrimaryContainer = readableOn(container),
        secondary = primary,
        onSecondary = readableOn(primary),
        secondaryContainer = container,
        onSecondaryContainer = readableOn(container),
        background = contentBackground,
        onBackground = textDark,
        surface = Color.White,
        onSurface = textDark,
    )
    MaterialTheme(colorScheme = colorScheme, content = content)
}

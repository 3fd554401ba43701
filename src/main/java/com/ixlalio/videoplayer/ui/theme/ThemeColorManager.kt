package com.ixlalio.videoplayer.ui.theme

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

/** The app's theme colour: one of [PresetTheme] or a custom colour, kept in SharedPreferences. */
object ThemeColorManager {
    /** Preset colours; each is dark enough for white text on it. */
    enum class PresetTheme(val displayName: String, val container: Color) {
        Blue("Blue", Color(0xFF4F46E5)),
        Purple("Purple", Color(0xFF7B3FC4)),
        Green("Green", Color(0xFF2E7D32)),
        Orange("Orange", Color(0xFFD2400F)),
        Red("Red", Color(0xFFD32F2F)),
        Cyan("Cyan", Color(0xFF007C89)),
        Black("Black", Color(0xFF212121)),
    }

    private const val KEY_PRESET = "preset"
    private const val KEY_COLOR = "color"

    private lateinit var prefs: SharedPreferences

    /** A [PresetTheme.displayName], or "custom". */
    var currentPresetName: String by mutableStateOf(PresetTheme.Blue.displayName)
        private set

    var themeColor: Color by mutableStateOf(PresetTheme.Blue.container)
        private set

    /** Reads the saved choice; Blue when none. */
    fun init(context: Context) {
        prefs = context.getSharedPreferences("theme_color_prefs", Context.MODE_PRIVATE)
        currentPresetName = prefs.getString(KEY_PRESET, null) ?: PresetTheme.Blue.displayName
        themeColor = Color(prefs.getInt(KEY_COLOR, PresetTheme.Blue.container.toArgb()))
    }

    fun applyPreset(theme: PresetTheme) = choose(theme.displayName, theme.container)

    /** Uses [color], made opaque, as the theme colour. */
    fun applyCustomColor(color: Color) = choose("custom", color.copy(alpha = 1f))

    private fun choose(name: String, color: Color) {
        currentPresetName = name
        themeColor = color
        prefs.edit().putString(KEY_PRESET, name).putInt(KEY_COLOR, color.toArgb()).apply()
    }
}

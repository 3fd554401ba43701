package com.ixlalio.videoplayer.ui.theme

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

/**
 * The app's theme colour: one of [PresetTheme] or a custom colour, kept in SharedPreferences.
 */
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

    private const val CUSTOM = "custom"

    private const val PREF_FILE = "theme_color_prefs"
    private const val KEY_PRESET = "preset"
    private const val KEY_CUSTOM_COLOR = "custom_color"

    private var prefs: SharedPreferences? = null

    /** A [PresetTheme.displayName], or "custom". */
    var currentPresetName: String by mutableStateOf(PresetTheme.Blue.displayName)
        private set

    var themeColor: Color by mutableStateOf(PresetTheme.Blue.container)
        private set

    /** Reads the saved choice; Blue when none. Safe to call more than once. */
    fun init(context: Context) {
        val p = context.applicationContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        prefs = p
        val name = p.getString(KEY_PRESET, null)
        if (name == CUSTOM && p.contains(KEY_CUSTOM_COLOR)) {
            currentPresetName = CUSTOM
            themeColor = Color(p.getInt(KEY_CUSTOM_COLOR, 0))
        } else {
            val preset = PresetTheme.entries.firstOrNull { it.displayName == name } ?: PresetTheme.Blue
            currentPresetName = preset.displayName
            themeColor = preset.container
        }
    }

    fun applyPreset(theme: PresetTheme) {
        currentPresetName = theme.displayName
        themeColor = theme.container
        prefs?.edit()?.putString(KEY_PRESET, theme.displayName)?.apply()
    }

    /** Uses [color], made opaque, as the theme colour. */
    fun applyCustomColor(color: Color) {
        val opaque = color.copy(alpha = 1f)
        currentPresetName = CUSTOM
        themeColor = opaque
        prefs?.edit()
            ?.putString(KEY_PRESET, CUSTOM)
            ?.putInt(KEY_CUSTOM_COLOR, opaque.toArgb())
            ?.apply()
    }
}

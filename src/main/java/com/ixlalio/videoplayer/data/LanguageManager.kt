package com.ixlalio.videoplayer.data

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.Locale

/** The app's display language, kept in SharedPreferences; activities apply it in attachBaseContext. */
object LanguageManager {
    enum class AppLanguage(val localeTag: String) { Chinese("zh"), English("en") }

    private const val KEY_LANGUAGE = "language"

    private lateinit var prefs: SharedPreferences

    /** The chosen language; without a saved choice, Chinese when the system language is "zh", else English. */
    var currentLanguage: AppLanguage by mutableStateOf(AppLanguage.English)
        private set

    fun init(context: Context) {
        prefs = context.getSharedPreferences("language_prefs", Context.MODE_PRIVATE)
        val saved = prefs.getString(KEY_LANGUAGE, null)
        currentLanguage = AppLanguage.entries.firstOrNull { it.name == saved }
            ?: if (Locale.getDefault().language == "zh") AppLanguage.Chinese else AppLanguage.English
    }

    /** Saves [language] and recreates [activity] so its resources load in that language. */
    fun setLanguage(activity: Activity, language: AppLanguage) {
        currentLanguage = language
        prefs.edit().putString(KEY_LANGUAGE, language.name).apply()
        activity.recreate()
    }
}

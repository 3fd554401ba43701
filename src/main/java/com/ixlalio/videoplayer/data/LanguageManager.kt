package com.ixlalio.videoplayer.data

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.Locale

/**
 * The app's display language, kept in SharedPreferences. Activities read [currentLanguage] in
 * attachBaseContext, so it holds a value taken from the system locale even before [init].
 */
object LanguageManager {
    enum class AppLanguage(val localeTag: String) { Chinese("zh"), English("en") }

    private const val PREF_FILE = "language_prefs"
    private const val KEY_LANGUAGE = "language"

    private var prefs: SharedPreferences? = null

    /** The chosen language; without a saved choice, Chinese when the system language is "zh", else English. */
    var currentLanguage: AppLanguage by mutableStateOf(systemDefault())
        private set

    /** Reads the saved language. Safe to call more than once. */
    fun init(context: Context) {
        val p = context.applicationContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        prefs = p
        val saved = p.getString(KEY_LANGUAGE, null)
        currentLanguage = AppLanguage.entries.firstOrNull { it.name == saved } ?: systemDefault()
    }

    /** Saves [language] and recreates [activity] so its resources load in that language. */
    fun setLanguage(activity: Activity, language: AppLanguage) {
        currentLanguage = language
        val p = prefs ?: activity.applicationContext
            .getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).also { prefs = it }
        p.edit().putString(KEY_LANGUAGE, language.name).apply()
        activity.recreate()
    }

    private fun systemDefault(): AppLanguage =
        if (Locale.getDefault().language == "zh") AppLanguage.Chinese else AppLanguage.English
}

package com.ixlalio.videoplayer.data

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Whether the user has accepted the user agreement. False until [agree] is called from Settings;
 * the answer is kept in SharedPreferences.
 */
object LegalAgreementCache {
    private const val KEY_AGREED = "has_agreed"

    private lateinit var prefs: SharedPreferences

    var hasAgreed: Boolean by mutableStateOf(false)
        private set

    fun init(context: Context) {
        prefs = context.getSharedPreferences("legal_agreement_prefs", Context.MODE_PRIVATE)
        hasAgreed = prefs.getBoolean(KEY_AGREED, false)
    }

    fun agree() {
        hasAgreed = true
        prefs.edit().putBoolean(KEY_AGREED, true).apply()
    }
}

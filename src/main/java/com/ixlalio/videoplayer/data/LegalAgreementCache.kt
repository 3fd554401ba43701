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
    private const val PREF_FILE = "legal_agreement_prefs"
    private const val KEY_AGREED = "has_agreed"

    private var prefs: SharedPreferences? = null

    var hasAgreed: Boolean by mutableStateOf(false)
        private set

    /** Reads the saved answer. Safe to call more than once. */
    fun init(context: Context) {
        val p = context.applicationContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        prefs = p
        hasAgreed = p.getBoolean(KEY_AGREED, false)
    }

    /** Records the user's acceptance. */
    fun agree() {
        hasAgreed = true
        prefs?.edit()?.putBoolean(KEY_AGREED, true)?.apply()
    }
}

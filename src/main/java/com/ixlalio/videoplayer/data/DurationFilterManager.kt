package com.ixlalio.videoplayer.data

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

/**
 * The library's duration range in seconds, kept in SharedPreferences. A maximum of 0 means no
 * upper bound.
 */
object DurationFilterManager {
    private const val PREF_FILE = "duration_filter_prefs"
    private const val KEY_MIN = "min_duration_sec"
    private const val KEY_MAX = "max_duration_sec"

    private var prefs: SharedPreferences? = null

    var minDurationSec: Int by mutableIntStateOf(0)
        private set
    var maxDurationSec: Int by mutableIntStateOf(0)
        private set

    /** Reads the saved range. Safe to call more than once. */
    fun init(context: Context) {
        val p = context.applicationContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        prefs = p
        minDurationSec = p.getInt(KEY_MIN, 0).coerceAtLeast(0)
        maxDurationSec = p.getInt(KEY_MAX, 0).coerceAtLeast(0)
    }

    /** Sets and saves the range; negative values count as 0. */
    fun setRange(minSec: Int, maxSec: Int) {
        minDurationSec = minSec.coerceAtLeast(0)
        maxDurationSec = maxSec.coerceAtLeast(0)
        prefs?.edit()
            ?.putInt(KEY_MIN, minDurationSec)
            ?.putInt(KEY_MAX, maxDurationSec)
            ?.apply()
    }

    /**
     * True when [durationMs] lies in [minDurationSec, maxDurationSec] seconds, both ends included.
     * An unknown duration (<= 0) is accepted only when there is no minimum.
     */
    fun accepts(durationMs: Long): Boolean {
        val min = minDurationSec
        val max = maxDurationSec
        if (durationMs <= 0L) return min == 0
        if (durationMs < min * 1000L) return false
        return max == 0 || durationMs <= max * 1000L
    }
}

package com.ixlalio.videoplayer.data

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

/** The library's duration range in seconds, kept in SharedPreferences. A maximum of 0 means no upper bound. */
object DurationFilterManager {
    private const val KEY_MIN = "min_duration_sec"
    private const val KEY_MAX = "max_duration_sec"

    private lateinit var prefs: SharedPreferences

    var minDurationSec: Int by mutableIntStateOf(0)
        private set
    var maxDurationSec: Int by mutableIntStateOf(0)
        private set

    fun init(context: Context) {
        prefs = context.getSharedPreferences("duration_filter_prefs", Context.MODE_PRIVATE)
        minDurationSec = prefs.getInt(KEY_MIN, 0)
        maxDurationSec = prefs.getInt(KEY_MAX, 0)
    }

    /** Sets and saves the range; negative values count as 0. */
    fun setRange(minSec: Int, maxSec: Int) {
        minDurationSec = minSec.coerceAtLeast(0)
        maxDurationSec = maxSec.coerceAtLeast(0)
        prefs.edit().putInt(KEY_MIN, minDurationSec).putInt(KEY_MAX, maxDurationSec).apply()
    }

    /** Both ends included; an unknown duration (<= 0) is accepted only when there is no minimum. */
    fun accepts(durationMs: Long): Boolean =
        if (durationMs <= 0L) minDurationSec == 0
        else durationMs >= minDurationSec * 1000L && (maxDurationSec == 0 || durationMs <= maxDurationSec * 1000L)
}

package com.ixlalio.videoplayer.ui

import java.util.Locale

/**
 * Formats a duration in milliseconds as "m:ss", or "h:mm:ss" from one hour on. Seconds are
 * truncated. Zero or a negative value (an unknown duration) gives "--:--".
 */
fun Long.formatDurationMs(): String {
    if (this <= 0L) return "--:--"
    val totalSeconds = this / 1000
    val hours = totalSeconds / 3600
    val minutes = totalSeconds / 60 % 60
    val seconds = totalSeconds % 60
    return if (hours > 0) {
        String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds)
    } else {
        String.format(Locale.ROOT, "%d:%02d", minutes, seconds)
    }
}

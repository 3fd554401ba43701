package com.ixlalio.videoplayer.ui

import java.util.Locale

/** "m:ss", or "h:mm:ss" from one hour on; seconds truncated; an unknown duration (<= 0) gives "--:--". */
fun Long.formatDurationMs(): String {
    if (this <= 0L) return "--:--"
    val totalSeconds = this / 1000
    val minutes = totalSeconds / 60 % 60
    val seconds = totalSeconds % 60
    return if (totalSeconds >= 3600) {
        String.format(Locale.ROOT, "%d:%02d:%02d", totalSeconds / 3600, minutes, seconds)
    } else {
        String.format(Locale.ROOT, "%d:%02d", minutes, seconds)
    }
}

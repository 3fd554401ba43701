package com.ixlalio.videoplayer.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

/** In-memory sleep timer counted down by [tick], once a second, from the home screen. */
object SleepTimerManager {
    var remainingSeconds: Int by mutableIntStateOf(0)
        private set

    /** Starts (or restarts) the timer; 0 or fewer minutes cancels it. */
    fun start(minutes: Int) {
        remainingSeconds = (minutes * 60).coerceAtLeast(0)
    }

    fun cancel() {
        remainingSeconds = 0
    }

    fun isRunning(): Boolean = remainingSeconds > 0

    /** Counts one second down. True only on the tick that reaches 0, which stops the timer. */
    fun tick(): Boolean {
        if (remainingSeconds <= 0) return false
        remainingSeconds -= 1
        return remainingSeconds == 0
    }
}

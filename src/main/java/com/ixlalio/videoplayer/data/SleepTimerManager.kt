package com.ixlalio.videoplayer.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * In-memory sleep timer counted down by [tick], once a second, from the home screen.
 */
object SleepTimerManager {
    private var running by mutableStateOf(false)

    var remainingSeconds: Int by mutableIntStateOf(0)
        private set

    /** Starts (or restarts) the timer; 0 or fewer minutes cancels it. */
    fun start(minutes: Int) {
        if (minutes <= 0) {
            cancel()
            return
        }
        remainingSeconds = minutes * 60
        running = true
    }

    fun cancel() {
        running = false
        remainingSeconds = 0
    }

    fun isRunning(): Boolean = running

    /**
     * Counts one second down. Returns true only on the tick that reaches 0, which also stops the
     * timer; a stopped timer returns false.
     */
    fun tick(): Boolean {
        if (!running) return false
        val left = remainingSeconds - 1
        if (left > 0) {
            remainingSeconds = left
            return false
        }
        remainingSeconds = 0
        running = false
        return true
    }
}

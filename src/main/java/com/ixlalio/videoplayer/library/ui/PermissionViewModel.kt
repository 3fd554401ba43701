package com.ixlalio.videoplayer.library.ui

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow

/** Video permission state; canAskAgain is false once only the app settings page can grant it. */
data class PermissionUiState(val granted: Boolean = false, val canAskAgain: Boolean = true)

/** Holds the video permission state and sends the one-off requests the activity carries out. */
class PermissionViewModel : ViewModel() {
    private val _state = MutableStateFlow(PermissionUiState())
    val state: StateFlow<PermissionUiState> = _state.asStateFlow()

    // Each event reaches one collector once; events sent while nobody collects wait in the buffer.
    private val _events = Channel<PermissionEvent>(Channel.BUFFERED)
    val events: Flow<PermissionEvent> = _events.receiveAsFlow()

    fun dispatch(intent: PermissionIntent) {
        when (intent) {
            is PermissionIntent.SyncFromCheck -> _state.value = PermissionUiState(intent.granted, intent.canAskAgain)
            is PermissionIntent.OnRequestResult -> _state.value = PermissionUiState(intent.granted, intent.canAskAgain)
            PermissionIntent.OpenSettings -> _events.trySend(PermissionEvent.OpenSettings)
            PermissionIntent.DismissRationale -> Unit
        }
    }

    /** Asks the activity to show the system permission dialog. */
    fun requestPermission() {
        _events.trySend(PermissionEvent.RequestPermission)
    }
}

package com.ixlalio.videoplayer.library.ui

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * Video permission state. canAskAgain is false once the system will no longer show its dialog, so
 * only the app settings page can grant the permission.
 */
data class PermissionUiState(val granted: Boolean = false, val canAskAgain: Boolean = true)

/** Holds the video permission state and sends the one-off requests the activity carries out. */
class PermissionViewModel : ViewModel() {
    private val _state = MutableStateFlow(PermissionUiState())
    val state: StateFlow<PermissionUiState> = _state.asStateFlow()

    // A channel hands each event to one collector exactly once; events sent while nobody
    // collects wait in the buffer.
    private val _events = Channel<PermissionEvent>(Channel.BUFFERED)
    val events: Flow<PermissionEvent> = _events.receiveAsFlow()

    fun dispatch(intent: PermissionIntent) {
        when (intent) {
            is PermissionIntent.SyncFromCheck ->
                _state.value = PermissionUiState(granted = intent.granted, canAskAgain = intent.canAskAgain)
            is PermissionIntent.OnRequestResult ->
                _state.value = PermissionUiState(granted = intent.granted, canAskAgain = intent.canAskAgain)
            PermissionIntent.OpenSettings -> _events.trySend(PermissionEvent.OpenSettings)
            // What the rationale screen shows follows the permission state alone, so there is
            // nothing to change here.
            PermissionIntent.DismissRationale -> Unit
        }
    }

    /** Asks the activity to show the system permission dialog. */
    fun requestPermission() {
        _events.trySend(PermissionEvent.RequestPermission)
    }
}

/*
 * Shows a centered title and explanation, then picks the actions from the permission state alone.
 * While the system dialog can still appear, it shows a filled request button with a secondary text
 * button for settings. Otherwise only a filled settings button is left. The button labels are
 * prebuilt composable lambdas passed as content, so the two settings buttons can show different
 * labels.
 */
package com.ixlalio.videoplayer.library.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ixlalio.videoplayer.R

/**
 * Why video access is needed, with the request button while the system dialog can still show,
 * else only the app settings page. What it shows follows [state] alone, so [onDismiss] is unused.
 */
@Composable
fun PermissionRationaleContent(
    state: PermissionUiState,
    onRequestPermission: () -> Unit,
    onOpenSettings: () -> Unit,
    @Suppress("UNUSED_PARAMETER") onDismiss: () -> Unit,
) {
    // Fills the screen with 24 dp padding and centers the children both ways, so the short text
    // block and buttons sit in the middle of the screen.
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            stringResource(R.string.permission_rationale_title),
            style = MaterialTheme.typography.titleLarge,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(12.dp))
        Text(
            stringResource(R.string.permission_rationale_message),
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(24.dp))
        // For example, state (granted = false, canAskAgain = true) shows both buttons, while
        // (false, false) drops the request button, since the system dialog would no longer appear,
        // and makes onOpenSettings the filled primary action.
        if (state.canAskAgain) {
            Button(onRequestPermission, content = ComposableSingletonsPermissionRationaleScreenKt.requestPermissionLabel)
            TextButton(onOpenSettings, content = ComposableSingletonsPermissionRationaleScreenKt.openSettingsTextButtonLabel)
        } else {
            Button(onOpenSettings, content = ComposableSingletonsPermissionRationaleScreenKt.openSettingsButtonLabel)
        }
    }
}

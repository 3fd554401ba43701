package com.ixlalio.videoplayer.library.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ixlalio.videoplayer.R

/**
 * Each label lambda is built once and shared, so every use gets the same instance. Two entries
 * show the same open-settings text, one for the text button and one for the filled button.
 */
object ComposableSingletonsPermissionRationaleScreenKt {
    /** Content of the permission request button. */
    internal val requestPermissionLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.permission_request))
    }

    /** Content of the open-settings text button. */
    internal val openSettingsTextButtonLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.permission_open_settings))
    }

    /** Content of the open-settings button. */
    internal val openSettingsButtonLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.permission_open_settings))
    }
}

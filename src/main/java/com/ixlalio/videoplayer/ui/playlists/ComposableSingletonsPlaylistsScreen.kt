/*
 * Supplies the reusable slot content for the playlists screen: the new-playlist icon and the
 * titles, hints and button labels of its create, cover, context-menu, delete and rename dialogs.
 * Each entry is a top-level composable lambda built once, so callers pass the same instance on
 * every recomposition. Entries with a RowScope receiver fit Material3 button content slots, while
 * plain ones fit title, text or placeholder slots. Text comes from string resources during
 * composition, so it follows the current locale.
 */
package com.ixlalio.videoplayer.ui.playlists

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ixlalio.videoplayer.R

/**
 * This icon carries a content description, so accessibility services announce it. The icons in the
 * context-menu buttons below pass null because their Text already names the action.
 */
internal val playlistsNewPlaylistIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Add,
        contentDescription = stringResource(R.string.cd_new_playlist),
    )
}

internal val playlistsCreateButtonText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.action_create),
    )
}

/**
 * Several cancel labels in this file render identical text yet stay separate values, so each
 * dialog's cancel button can change on its own.
 */
internal val playlistsCreateCancelButtonText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.action_cancel),
    )
}

internal val playlistsNewPlaylistTitle: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.dialog_new_playlist_title),
    )
}

internal val playlistsNewPlaylistHint: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.dialog_new_playlist_hint),
    )
}

internal val playlistsCoverCancelButtonText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.action_cancel),
    )
}

internal val playlistsCoverDialogTitle: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.playlist_cover_dialog_title),
    )
}

internal val playlistsPickImageButtonText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.playlist_cover_pick_image),
    )
}

internal val playlistsClearCustomCoverButtonText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.playlist_cover_clear_custom),
    )
}

internal val playlistsContextCancelButtonText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.action_cancel),
    )
}

internal val playlistsContextMenuTitle: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.playlist_context_title),
    )
}

/**
 * Icon and Text sit side by side in the button's row. All three context buttons use the same 20.dp
 * icon size and 8.dp start padding on the text, so they line up alike.
 */
internal val playlistsContextCoverButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        modifier = Modifier.size(20.dp),
        imageVector = Icons.Default.Image,
        contentDescription = null,
    )
    Text(
        modifier = Modifier.padding(start = 8.dp),
        text = stringResource(R.string.playlist_context_cover),
    )
}

internal val playlistsContextRenameButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        modifier = Modifier.size(20.dp),
        imageVector = Icons.Default.Edit,
        contentDescription = null,
    )
    Text(
        modifier = Modifier.padding(start = 8.dp),
        text = stringResource(R.string.playlist_context_rename),
    )
}

/**
 * Both the icon and the text take the theme's error color, so the delete choice stands out from
 * cover and rename. The color tracks the light and dark schemes.
 */
internal val playlistsContextDeleteButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        modifier = Modifier.size(20.dp),
        imageVector = Icons.Default.Delete,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.error,
    )
    Text(
        modifier = Modifier.padding(start = 8.dp),
        text = stringResource(R.string.playlist_context_delete),
        color = MaterialTheme.colorScheme.error,
    )
}

/**
 * This label is error-colored like the context delete button, tying the confirmation to the same
 * destructive action.
 */
internal val playlistsDeleteButtonText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.action_delete),
        color = MaterialTheme.colorScheme.error,
    )
}

internal val playlistsDeleteCancelButtonText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.action_cancel),
    )
}

internal val playlistsDeleteConfirmTitle: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.playlist_delete_confirm_title),
    )
}

/**
 * The confirm label uses action_confirm rather than action_create, so the rename dialog's wording
 * differs from the create dialog's.
 */
internal val playlistsRenameConfirmButtonText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.action_confirm),
    )
}

internal val playlistsRenameCancelButtonText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.action_cancel),
    )
}

internal val playlistsRenameTitle: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.playlist_rename_title),
    )
}

internal val playlistsRenameHint: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.playlist_rename_hint),
    )
}

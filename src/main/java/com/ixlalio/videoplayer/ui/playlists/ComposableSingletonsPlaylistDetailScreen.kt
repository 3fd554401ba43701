/*
 * Collects the fixed slot content for the playlist detail screen: top-bar icons, the sheet drag
 * handle, and the titles and button labels for the new-playlist, delete-items and legal-agreement
 * dialogs. Each value is a top-level composable lambda, so one instance is reused across
 * recompositions instead of a fresh lambda per call. Labels are read with stringResource during
 * composition, which is why they sit inside lambdas rather than in plain string values; the text
 * then follows the current locale.
 */
package com.ixlalio.videoplayer.ui.playlists

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

import com.ixlalio.videoplayer.R

/**
 * The exit-selection and back icons draw the same arrow and differ only in content description, so
 * accessibility services can tell the two modes apart. Both are tinted white whatever the theme.
 */
internal val playlistDetailExitSelectionIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = stringResource(R.string.cd_exit_selection),
        tint = Color.White,
    )
}

internal val playlistDetailBackIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = stringResource(R.string.cd_back),
        tint = Color.White,
    )
}

internal val playlistDetailSelectItemsIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Checklist,
        contentDescription = stringResource(R.string.cd_select_items),
        tint = Color.White,
    )
}

internal val playlistDetailAddVideosIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Add,
        contentDescription = stringResource(R.string.cd_add_videos),
        tint = Color.White,
    )
}

internal val playlistDetailSheetDragHandle: @Composable () -> Unit = {
    BottomSheetDefaults.DragHandle()
}

/**
 * The RowScope receiver matches the content parameter of Material3 buttons, so this can be passed
 * directly as a button's content.
 */
internal val playlistDetailCreateButtonText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.action_create),
    )
}

/**
 * It shows the same text as playlistDetailDeleteCancelButtonText but is a separate value, so
 * changing one dialog's cancel label leaves the other alone.
 */
internal val playlistDetailCreateCancelButtonText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.action_cancel),
    )
}

internal val playlistDetailNewPlaylistTitle: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.dialog_new_playlist_title),
    )
}

internal val playlistDetailNewPlaylistHint: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.dialog_new_playlist_hint),
    )
}

/**
 * The error color from MaterialTheme marks the destructive action and follows the light or dark
 * scheme.
 */
internal val playlistDetailDeleteButtonText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.action_delete),
        color = MaterialTheme.colorScheme.error,
    )
}

internal val playlistDetailDeleteCancelButtonText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.action_cancel),
    )
}

internal val playlistDetailDeleteItemsTitle: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.delete_playlist_items_confirm_title),
    )
}

internal val playlistDetailLegalConfirmButtonText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.legal_agreement_dialog_confirm),
    )
}

internal val playlistDetailLegalCancelButtonText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.legal_agreement_dialog_cancel),
    )
}

internal val playlistDetailLegalTitle: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.legal_agreement_dialog_title),
    )
}

internal val playlistDetailLegalMessage: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.legal_agreement_dialog_message),
    )
}

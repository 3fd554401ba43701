/*
 * Shows the playlists tab and sends every change to a playlist through PlaylistViewModel.
 * PlaylistsScreen collects viewModel.playlists into a two-column lazy grid whose cells come from
 * PlaylistGridItemContent, which is also handed contextMenuRow. The context menu passes its row on
 * to one of three nullable holders (coverRow, renameRow, deleteRow), and each holder shows its own
 * dialog while it is non-null. A new cover goes from the cover dialog to the system document
 * picker and then to setPlaylistCover, with the saved coverTargetId carrying the playlist id
 * across the picker. PlaylistGridCard draws one cell and loads its cover on the IO dispatcher, and
 * NewPlaylistDialog builds the name that createPlaylist receives.
 */
package com.ixlalio.videoplayer.ui.playlists

import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ixlalio.videoplayer.R
import com.ixlalio.videoplayer.data.PlaylistRepository
import com.ixlalio.videoplayer.data.local.PlaylistWithCount
import com.ixlalio.videoplayer.playlists.PlaylistViewModel
import com.ixlalio.videoplayer.ui.theme.headerGradientEnd
import com.ixlalio.videoplayer.ui.theme.headerGradientStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The playlists tab: a two-column grid of every playlist (system ones first), a new-playlist button
 * and the long-press context menu of user playlists (cover, rename, delete).
 */
@Composable
fun PlaylistsScreen(
    viewModel: PlaylistViewModel,
    onOpenPlaylist: (Long, String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Needed later inside the picker callback to reach the contentResolver.
    val context = LocalContext.current
    // Collected with the lifecycle, so updates stop while the screen is stopped; the grid below
    // reads this list on every recomposition.
    val playlists by viewModel.playlists.collectAsStateWithLifecycle()
    // Set by ContextMenuOpenAction on a long press.
    val contextMenuRow = remember { mutableStateOf<PlaylistWithCount?>(null) }
    // Set by the header button and cleared only by NewPlaylistDialog's onDismiss, which it also
    // calls after a create.
    var showCreateDialog by remember { mutableStateOf(false) }
    // coverRow, renameRow and deleteRow each hold the playlist their dialog acts on, and null
    // hides that dialog; every button in those dialogs sets its holder back to null.
    var coverRow by remember { mutableStateOf<PlaylistWithCount?>(null) }
    var renameRow by remember { mutableStateOf<PlaylistWithCount?>(null) }
    // Seeded with the playlist's current name when Rename is chosen in the menu, not when the
    // dialog first composes, so a new rename always starts from the stored name.
    var renameInput by remember { mutableStateOf("") }
    var deleteRow by remember { mutableStateOf<PlaylistWithCount?>(null) }
    // Saved because the picker may outlive the activity.
    var coverTargetId by rememberSaveable { mutableStateOf<Long?>(null) }

    // OpenDocument takes the MIME filter passed to launch and returns the chosen URI, or null when
    // the user backs out.
    val pickCover = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        val id = coverTargetId
        // Cleared before the null checks, so a cancelled pick also drops the target and a later
        // result cannot land on a stale playlist.
        coverTargetId = null
        // Both are needed: uri is null on cancel, and id is null if no cover dialog armed the
        // picker.
        if (uri != null && id != null) {
            // Keeps read access after a restart where the provider allows it.
            runCatching {
                // runCatching swallows the exception thrown when the provider offers no
                // persistable grant, so the cover URI is still stored either way.
                context.contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // Stored as the URI's string form; the clear button in the cover dialog passes null
            // through the same call.
            viewModel.setPlaylistCover(id, uri.toString())
        }
    }

    // Header row on top, then the grid filling the rest of the height.
    Column(modifier = modifier.fillMaxSize()) {
        // The header background is a gradient between the two theme-derived colours.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Brush.linearGradient(listOf(headerGradientStart, headerGradientEnd)))
                .padding(start = 16.dp, top = 12.dp, end = 4.dp, bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) takes all the width the button leaves, which pushes the new-playlist
            // button to the end of the row.
            Text(
                text = stringResource(R.string.screen_playlists_title),
                modifier = Modifier.weight(1f),
                color = Color.White,
                style = MaterialTheme.typography.titleLarge
            )
            IconButton(
                onClick = { showCreateDialog = true },
                colors = IconButtonDefaults.iconButtonColors(contentColor = Color.White),
                content = playlistsNewPlaylistIcon
            )
        }
        // Widened to List<Any?> for the lookup helpers; the key lambda casts each item back to
        // PlaylistWithCount, which holds because rows is exactly the playlists list.
        val rows: List<Any?> = playlists
        // Rebuilt on each recomposition with the current rows, so cells see the latest list.
        val content = PlaylistGridItemContent(rows, onOpenPlaylist, contextMenuRow)
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            contentPadding = PaddingValues(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Keys are playlist ids, so a cell keeps its remembered state when rows move; a lazy
            // grid rejects duplicate keys, so ids must be unique within the list. Every span is 1,
            // so each playlist takes one of the two columns.
            items(
                rows.size,
                key = ItemKeyLookup({ item -> (item as PlaylistWithCount).playlist.id }, rows),
                span = ItemSpanLookup({ _, _ -> GridItemSpan(1) }, rows),
                contentType = ItemContentTypeLookup(NullItemKey, rows)
            ) { index -> content(this, index) }
        }
    }

    // Composed only while the flag is set, so NewPlaylistDialog's remembered text starts empty on
    // each opening.
    if (showCreateDialog) {
        NewPlaylistDialog(
            onCreate = { name -> viewModel.createPlaylist(name) },
            onDismiss = { showCreateDialog = false }
        )
    }

    // close only clears the menu; each action calls it first and then sets the holder of the next
    // dialog, so the menu and the follow-up dialog are never shown together.
    contextMenuRow.value?.let { row ->
        val close = { contextMenuRow.value = null }
        AlertDialog(
            onDismissRequest = close,
            title = playlistsContextMenuTitle,
            text = {
                Column {
                    // Opens the cover dialog for this playlist.
                    TextButton(onClick = { close(); coverRow = row }, content = playlistsContextCoverButtonContent)
                    TextButton(
                        onClick = { close(); renameInput = row.playlist.name; renameRow = row },
                        content = playlistsContextRenameButtonContent
                    )
                    // Leads to a confirmation dialog rather than deleting at once.
                    TextButton(onClick = { close(); deleteRow = row }, content = playlistsContextDeleteButtonContent)
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = close, content = playlistsContextCancelButtonText) }
        )
    }

    // Pick image closes this dialog, records the target id and only then launches, because the
    // picker callback reads coverTargetId.
    coverRow?.let { row ->
        AlertDialog(
            onDismissRequest = { coverRow = null },
            title = playlistsCoverDialogTitle,
            text = { Text(stringResource(R.string.playlist_cover_dialog_hint)) },
            confirmButton = {
                TextButton(
                    onClick = {
                        coverRow = null
                        coverTargetId = row.playlist.id
                        pickCover.launch(arrayOf("image/*"))
                    },
                    content = playlistsPickImageButtonText
                )
            },
            dismissButton = {
                Row {
                    // Clearing is offered only when a custom cover is set; it writes null and
                    // closes the dialog.
                    if (row.playlist.coverUri != null) {
                        TextButton(
                            onClick = { viewModel.setPlaylistCover(row.playlist.id, null); coverRow = null },
                            content = playlistsClearCustomCoverButtonText
                        )
                    }
                    // Cancel changes nothing.
                    TextButton(onClick = { coverRow = null }, content = playlistsCoverCancelButtonText)
                }
            }
        )
    }

    // Confirm sends the trimmed text, so "  Trip " is saved as "Trip"; the button is disabled
    // while the input is blank, so a whitespace-only name never reaches renamePlaylist.
    renameRow?.let { row ->
        AlertDialog(
            onDismissRequest = { renameRow = null },
            title = playlistsRenameTitle,
            text = {
                OutlinedTextField(
                    value = renameInput,
                    onValueChange = { renameInput = it },
                    placeholder = playlistsRenameHint,
                    singleLine = true
                )
            },
            confirmButton = {
                TextButton(
                    onClick = { viewModel.renamePlaylist(row.playlist.id, renameInput.trim()); renameRow = null },
                    enabled = renameInput.isNotBlank(),
                    content = playlistsRenameConfirmButtonText
                )
            },
            dismissButton = { TextButton(onClick = { renameRow = null }, content = playlistsRenameCancelButtonText) }
        )
    }

    // Deletion happens only from this confirm button; dismissing or cancelling just clears
    // deleteRow.
    deleteRow?.let { row ->
        AlertDialog(
            onDismissRequest = { deleteRow = null },
            title = playlistsDeleteConfirmTitle,
            text = { Text(stringResource(R.string.playlist_delete_confirm_message)) },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.deletePlaylist(row.playlist.id)
                        deleteRow = null
                    },
                    content = playlistsDeleteButtonText
                )
            },
            dismissButton = { TextButton(onClick = { deleteRow = null }, content = playlistsDeleteCancelButtonText) }
        )
    }
}

/** One grid cell: the cover (loadCoverBitmap off the main thread, else a plain box), the name and the count. */
@Composable
fun PlaylistGridCard(row: PlaylistWithCount, onOpen: () -> Unit, onContextMenuOpen: () -> Unit) {
    // Used both to load the cover and to localise the name.
    val context = LocalContext.current
    val coverUri = row.playlist.coverUri
    // Starts as null, so the square shows only its background until loading finishes; a change of
    // coverUri runs the loader again and replaces the value, and a null coverUri sets it to null
    // without any IO.
    val cover by produceState<ImageBitmap?>(null, coverUri) {
        // The bitmap is decoded on Dispatchers.IO so reading the image never blocks the UI thread.
        value = coverUri?.let { withContext(Dispatchers.IO) { loadCoverBitmap(it, context) } }
    }
    // One shape clips both the clickable column and the cover box, so the press ripple and the
    // image share the same rounded corners.
    val shape = RoundedCornerShape(12.dp)
    // A tap opens the playlist, and a long press opens the context menu through the caller's
    // callback.
    Column(modifier = Modifier.clip(shape).combinedClickable(onClick = onOpen, onLongClick = onContextMenuOpen)) {
        // Square box as wide as the cell; its primaryContainer colour shows whenever there is no
        // bitmap.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(shape)
                .background(MaterialTheme.colorScheme.primaryContainer)
        ) {
            // ContentScale.Crop fills the square and trims whatever the image has beyond a 1:1
            // ratio.
            cover?.let {
                Image(
                    it,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
        }
        // The stored name goes through PlaylistRepository.getLocalizedPlaylistName instead of
        // being shown raw; it is cut to one line with an ellipsis.
        Text(
            text = PlaylistRepository.getLocalizedPlaylistName(context, row.playlist.name),
            modifier = Modifier.padding(horizontal = 4.dp),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // itemCount is the format argument of the playlist_track_count string.
        Text(
            text = stringResource(R.string.playlist_track_count, row.itemCount),
            modifier = Modifier.padding(horizontal = 4.dp),
            style = MaterialTheme.typography.labelMedium
        )
    }
}

/** The new-playlist dialog of the playlists and library screens; a blank name becomes default_playlist_name. */
@Composable
internal fun NewPlaylistDialog(onCreate: (String) -> Unit, onDismiss: () -> Unit) {
    // Lives only while the dialog is composed, so each opening starts with an empty field.
    var nameInput by remember { mutableStateOf("") }
    // Read during composition because stringResource cannot be called inside the onClick lambda.
    val defaultName = stringResource(R.string.default_playlist_name)
    // Confirm is always enabled: the input is trimmed and a blank result falls back to
    // defaultName, so "   " creates a playlist with the default name, and onDismiss then closes
    // the dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = playlistsNewPlaylistTitle,
        text = {
            OutlinedTextField(
                value = nameInput,
                onValueChange = { nameInput = it },
                placeholder = playlistsNewPlaylistHint,
                singleLine = true
            )
        },
        confirmButton = {
            TextButton(
                onClick = {
                    onCreate(nameInput.trim().ifBlank { defaultName })
                    onDismiss()
                },
                content = playlistsCreateButtonText
            )
        },
        dismissButton = { TextButton(onClick = onDismiss, content = playlistsCreateCancelButtonText) }
    )
}

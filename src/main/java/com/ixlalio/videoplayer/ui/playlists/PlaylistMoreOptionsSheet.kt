/*
 * Renders the content of a per-item options sheet as a scrollable column, while the surrounding
 * sheet and all state stay with the caller. Membership labels come from playlistIdsContainingVideo
 * and the favourite label from isFavorite, and both are passed in. The labels therefore change
 * only when the caller supplies new values.
 */
package com.ixlalio.videoplayer.ui.playlists

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ixlalio.videoplayer.R
import com.ixlalio.videoplayer.data.local.PlaylistItemEntity
import com.ixlalio.videoplayer.data.local.PlaylistWithCount

/**
 * Options for one playlist item: toggle it in each other user playlist (onAddToPlaylist), favourite,
 * remove it from this playlist (onDelete, then onDismiss), new playlist.
 */
@Composable
fun PlaylistMoreOptionsSheetContent(
    entity: PlaylistItemEntity,
    playlists: List<PlaylistWithCount>,
    isFavorite: Boolean,
    onAddToPlaylist: (Long) -> Unit,
    onToggleFavorite: () -> Unit,
    onDelete: () -> Unit,
    onCreatePlaylist: () -> Unit,
    onDismiss: () -> Unit,
    playlistIdsContainingVideo: Set<Long>
) {
    // The column scrolls, so a long list of playlists cannot push the last options off screen.
    Column(modifier = Modifier.verticalScroll(rememberScrollState()).padding(bottom = 24.dp)) {
        Text(
            entity.displayTitle,
            modifier = Modifier.padding(horizontal = 16.dp),
            style = MaterialTheme.typography.titleMedium
        )
        // Only playlists of kind 0 are offered, leaving out entity.playlistId, the playlist the
        // item is in. The same callback fires whether the label says add or remove, so the caller
        // decides which way to go.
        playlists.filter { it.playlist.kind == 0 && it.playlist.id != entity.playlistId }.forEach { row ->
            val contains = row.playlist.id in playlistIdsContainingVideo
            ListItem(
                headlineContent = {
                    Text(
                        stringResource(
                            if (contains) R.string.sheet_remove_from_playlist else R.string.sheet_add_to_playlist
                        ) + ": " + row.playlist.name
                    )
                },
                modifier = Modifier.clickable { onAddToPlaylist(row.playlist.id) }
            )
        }
        // Unlike the delete option, this one and the new-playlist option leave closing the sheet
        // to the caller.
        ListItem(
            headlineContent = {
                Text(stringResource(if (isFavorite) R.string.sheet_remove_favorite else R.string.sheet_add_favorite))
            },
            modifier = Modifier.clickable(onClick = onToggleFavorite)
        )
        // The error colour marks the destructive choice, and onDelete runs before onDismiss.
        ListItem(
            headlineContent = {
                Text(stringResource(R.string.sheet_remove_from_playlist), color = MaterialTheme.colorScheme.error)
            },
            leadingContent = playlistMoreOptionsDeleteIcon,
            modifier = Modifier.clickable { onDelete(); onDismiss() }
        )
        ListItem(
            headlineContent = { Text(stringResource(R.string.sheet_new_playlist)) },
            modifier = Modifier.clickable(onClick = onCreatePlaylist)
        )
    }
}

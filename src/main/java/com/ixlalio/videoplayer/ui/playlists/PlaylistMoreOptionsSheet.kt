package com.ixlalio.videoplayer.ui.playlists

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistAdd
import androidx.compose.material.icons.automirrored.filled.PlaylistAddCheck
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ixlalio.videoplayer.R
import com.ixlalio.videoplayer.data.local.PlaylistItemEntity
import com.ixlalio.videoplayer.data.local.PlaylistWithCount

/**
 * Options for one playlist item, shown inside the detail screen's bottom sheet. Each user playlist
 * other than the item's own toggles the video in it through onAddToPlaylist. Removing the item from
 * its own playlist calls onDelete, then onDismiss.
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
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(bottom = 24.dp)
    ) {
        Text(
            text = stringResource(R.string.sheet_more_options_title),
            modifier = Modifier.padding(horizontal = 16.dp),
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold)
        )
        Text(
            text = entity.displayTitle,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyMedium
        )
        HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
        // Only user playlists (kind 0); the liked one is reached through the favourite row.
        playlists.filter { it.playlist.kind == 0 && it.playlist.id != entity.playlistId }.forEach { row ->
            val contains = row.playlist.id in playlistIdsContainingVideo
            ListItem(
                headlineContent = { Text(row.playlist.name, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                supportingContent = {
                    Text(stringResource(if (contains) R.string.sheet_remove_from_playlist else R.string.sheet_add_to_playlist))
                },
                leadingContent = {
                    Icon(
                        imageVector = if (contains) Icons.AutoMirrored.Filled.PlaylistAddCheck else Icons.AutoMirrored.Filled.PlaylistAdd,
                        contentDescription = null
                    )
                },
                modifier = Modifier.clickable { onAddToPlaylist(row.playlist.id) }
            )
        }
        ListItem(
            headlineContent = {
                Text(stringResource(if (isFavorite) R.string.sheet_remove_favorite else R.string.sheet_add_favorite))
            },
            leadingContent = {
                Icon(imageVector = if (isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder, contentDescription = null)
            },
            modifier = Modifier.clickable(onClick = onToggleFavorite)
        )
        ListItem(
            headlineContent = {
                Text(stringResource(R.string.sheet_remove_from_playlist), color = MaterialTheme.colorScheme.error)
            },
            leadingContent = playlistMoreOptionsDeleteIcon,
            modifier = Modifier.clickable {
                onDelete()
                onDismiss()
            }
        )
        ListItem(
            headlineContent = { Text(stringResource(R.string.sheet_new_playlist)) },
            leadingContent = { Icon(imageVector = Icons.Default.Add, contentDescription = null) },
            modifier = Modifier.clickable(onClick = onCreatePlaylist)
        )
    }
}

/*
 * Builds the library tab from LibraryViewModel flows collected with lifecycle awareness: the
 * filtered video list, the search query, the scanning flag and the set of favourite URIs. Typing
 * writes back through setSearchQuery, so the list shown is whatever filteredVideos emits next. A
 * row's menu button stores the video in menuVideo, which opens a bottom sheet. The sheet's
 * playlist entries read a per-video flow of containing playlist ids from PlaylistViewModel. A
 * separate flag shows NewPlaylistDialog.
 */
package com.ixlalio.videoplayer.ui.library

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ixlalio.videoplayer.R
import com.ixlalio.videoplayer.data.LocalVideo
import com.ixlalio.videoplayer.data.local.PlaylistWithCount
import com.ixlalio.videoplayer.library.LibraryViewModel
import com.ixlalio.videoplayer.playlists.PlaylistViewModel
import com.ixlalio.videoplayer.ui.components.VideoListItem
import com.ixlalio.videoplayer.ui.formatDurationMs
import com.ixlalio.videoplayer.ui.playlists.NewPlaylistDialog
import com.ixlalio.videoplayer.ui.theme.headerGradientEnd
import com.ixlalio.videoplayer.ui.theme.headerGradientStart

/**
 * The library tab: the filtered videos under a search field. A row plays through onPlayVideoClose
 * (mini player) or onPlayVideo (full player) with the shown list and its index; its menu adds the
 * video to or removes it from each user playlist, (un)favourites or ignores it, or creates a playlist.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LibraryScreen(
    libraryViewModel: LibraryViewModel,
    playlistViewModel: PlaylistViewModel,
    allPlaylists: List<PlaylistWithCount>,
    onPlayVideoClose: (List<LocalVideo>, Int) -> Unit,
    onPlayVideo: (List<LocalVideo>, Int) -> Unit,
    onCreatePlaylist: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Collection pauses below the STARTED lifecycle state, so the flows are not read while the
    // screen is hidden.
    val videos by libraryViewModel.filteredVideos.collectAsStateWithLifecycle()
    val searchQuery by libraryViewModel.searchQuery.collectAsStateWithLifecycle()
    val isScanning by libraryViewModel.isScanning.collectAsStateWithLifecycle()
    val favoriteUris by libraryViewModel.favoriteUriSet.collectAsStateWithLifecycle()
    // Null means no sheet is open; a non-null value is the video the sheet acts on.
    var menuVideo by remember { mutableStateOf<LocalVideo?>(null) }
    var showCreateDialog by remember { mutableStateOf(false) }

    Column(modifier = modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Brush.linearGradient(listOf(headerGradientStart, headerGradientEnd)))
                .padding(horizontal = 16.dp, vertical = 12.dp)
        ) {
            Text(
                stringResource(R.string.screen_library_title),
                color = Color.White,
                style = MaterialTheme.typography.titleLarge
            )
            // The count covers the filtered list, so it drops as the search narrows.
            Text(
                stringResource(R.string.library_recent_count, videos.size),
                color = Color.White,
                style = MaterialTheme.typography.labelMedium
            )
        }
        // The bar appears only while a scan runs, and the list stays usable meanwhile.
        if (isScanning) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        // The field shows the view model's query rather than a local copy, so each keystroke
        // round-trips through setSearchQuery.
        OutlinedTextField(
            value = searchQuery,
            onValueChange = { libraryViewModel.setSearchQuery(it) },
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 8.dp, end = 16.dp),
            placeholder = { Text(stringResource(R.string.search_videos_hint)) },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            singleLine = true
        )
        LazyColumn(
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Rows are keyed by content URI, and lazy lists require each key to be unique among
            // the items. Both play callbacks get the whole filtered list plus the index, so the
            // third row shown passes index 2. Favourite, playing and selection flags stay at their
            // defaults here.
            itemsIndexed(videos, key = { _, video -> video.contentUri.toString() }) { index, video ->
                VideoListItem(
                    title = video.displayName,
                    duration = video.durationMs.formatDurationMs(),
                    contentUri = video.contentUri.toString(),
                    durationMs = video.durationMs,
                    onPlayInMiniPlayer = { onPlayVideoClose(videos, index) },
                    onOpenFullPlayer = { onPlayVideo(videos, index) },
                    onOpenMenu = { menuVideo = video }
                )
            }
        }
    }

    menuVideo?.let { video ->
        val uri = video.contentUri.toString()
        // Remembered per URI, so the flow is fetched once for each video whose menu opens. Until
        // it emits, the empty set gives every playlist the add label.
        val playlistIds by remember(uri) {
            playlistViewModel.observePlaylistIdsContainingVideo(uri)
        }.collectAsStateWithLifecycle(initialValue = emptySet())
        val isFavorite = uri in favoriteUris
        // Each option acts, then closes the sheet.
        val option = @Composable { text: String, action: () -> Unit ->
            ListItem(headlineContent = { Text(text) }, modifier = Modifier.clickable { action(); menuVideo = null })
        }
        // Dismissing the sheet, by swipe or by a tap outside it, only clears menuVideo.
        ModalBottomSheet(onDismissRequest = { menuVideo = null }) {
            Column(modifier = Modifier.verticalScroll(rememberScrollState()).padding(bottom = 16.dp)) {
                Text(
                    video.displayName,
                    modifier = Modifier.padding(horizontal = 16.dp),
                    style = MaterialTheme.typography.titleMedium
                )
                // Only playlists whose kind is 0 are listed. Each label flips between remove and
                // add by membership, and the same toggle call runs either way.
                allPlaylists.filter { it.playlist.kind == 0 }.forEach { row ->
                    val inPlaylist = row.playlist.id in playlistIds
                    option(
                        stringResource(
                            if (inPlaylist) R.string.sheet_remove_from_playlist else R.string.sheet_add_to_playlist
                        ) +
                            ": " + row.playlist.name
                    ) { playlistViewModel.toggleVideoInPlaylist(row.playlist.id, video) }
                }
                // isFavorite comes from the collected set, so the label changes only once
                // favoriteUriSet emits after the change.
                option(
                    stringResource(if (isFavorite) R.string.sheet_remove_favorite else R.string.sheet_add_favorite)
                ) {
                    if (isFavorite) libraryViewModel.removeFavorite(video) else libraryViewModel.addFavorite(video)
                }
                // Ignoring goes straight to the view model, with no confirmation step.
                option(stringResource(R.string.sheet_ignore_video)) { libraryViewModel.ignoreVideo(video) }
                // The option raises the flag and then closes the sheet, so the dialog stands on
                // its own. The video is not passed to the dialog; only the typed name reaches
                // onCreatePlaylist.
                option(stringResource(R.string.sheet_new_playlist)) { showCreateDialog = true }
            }
        }
    }

    if (showCreateDialog) {
        // Here only onDismiss clears the flag.
        NewPlaylistDialog(onCreate = onCreatePlaylist, onDismiss = { showCreateDialog = false })
    }
}

/*
 * Click handler that passes a playlist row's id and name to the open-playlist callback.
 */
package com.ixlalio.videoplayer.ui.playlists

import com.ixlalio.videoplayer.data.local.PlaylistWithCount

internal class OpenPlaylistAction(
    private val onOpenPlaylist: (Long, String) -> Unit,
    private val row: PlaylistWithCount
) : () -> Unit {
    override fun invoke() {
        onOpenPlaylist(row.playlist.id, row.playlist.name)
    }
}

package com.ixlalio.videoplayer.data

import android.content.Context
import android.net.Uri
import com.ixlalio.videoplayer.R
import com.ixlalio.videoplayer.data.local.PlaylistDao
import com.ixlalio.videoplayer.data.local.PlaylistEntity
import com.ixlalio.videoplayer.data.local.PlaylistItemEntity
import com.ixlalio.videoplayer.data.local.PlaylistWithCount
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * Playlists, including the system ones: kind 1 holds the liked videos, kind 2 the ignored ones.
 * Adding to or removing from those two writes the favourite or ignored URI table in the same
 * transaction, and [setFavorite]/[setIgnored] write both.
 */
class PlaylistRepository(
    private val playlistDao: PlaylistDao,
    private val libraryVideoActionsRepository: LibraryVideoActionsRepository,
) {
    /** System playlists first (kind 1, then 2), then user playlists by creation. */
    val playlists: Flow<List<PlaylistWithCount>> = flow {
        ensureSystemPlaylists()
        emitAll(playlistDao.observePlaylistsWithCount())
    }

    suspend fun ensureSystemPlaylists() {
        val now = System.currentTimeMillis()
        playlistDao.ensurePlaylistOfKind(KIND_LIKED, SYSTEM_LIKED_NAME, now)
        playlistDao.ensurePlaylistOfKind(KIND_IGNORED, SYSTEM_IGNORED_NAME, now)
    }

    suspend fun createPlaylist(name: String): Long =
        playlistDao.insertPlaylist(PlaylistEntity(name = name, kind = 0, createdAtMillis = System.currentTimeMillis()))

    suspend fun renamePlaylist(id: Long, name: String) = playlistDao.renamePlaylist(id, name)

    /** Deletes a user playlist with its items; the system playlists stay. */
    suspend fun deletePlaylist(id: Long) = playlistDao.deleteUserPlaylist(id)

    suspend fun setPlaylistCover(id: Long, coverUri: String?) = playlistDao.setPlaylistCover(id, coverUri)

    fun observeItems(playlistId: Long): Flow<List<PlaylistItemEntity>> = playlistDao.observeItems(playlistId)

    /** Appends the video at the end unless its URI is in the playlist already. */
    suspend fun addVideo(playlistId: Long, video: LocalVideo) =
        playlistDao.addItem(
            playlistId,
            video.contentUri.toString(),
            video.displayName,
            video.durationMs,
            System.currentTimeMillis(),
        )

    suspend fun toggleVideo(playlistId: Long, video: LocalVideo) =
        playlistDao.toggleItem(
            playlistId,
            video.contentUri.toString(),
            video.displayName,
            video.durationMs,
            System.currentTimeMillis(),
        )

    suspend fun removeItem(itemId: Long) = playlistDao.removeItemById(itemId)

    suspend fun removeItems(itemIds: List<Long>) = playlistDao.removeItemsById(itemIds)

    fun observePlaylistIdsContainingVideo(contentUri: String): Flow<Set<Long>> =
        playlistDao.observePlaylistIdsContaining(contentUri).map { it.toSet() }

    suspend fun setFavorite(video: LocalVideo, favorite: Boolean) =
        playlistDao.setSystemMembership(
            KIND_LIKED, SYSTEM_LIKED_NAME, video.contentUri.toString(), video.displayName, video.durationMs,
            favorite, System.currentTimeMillis(),
        )

    suspend fun setIgnored(video: LocalVideo, ignored: Boolean) =
        playlistDao.setSystemMembership(
            KIND_IGNORED, SYSTEM_IGNORED_NAME, video.contentUri.toString(), video.displayName, video.durationMs,
            ignored, System.currentTimeMillis(),
        )

    /** For a URI that no longer opens: takes it out of every playlist and both URI tables. */
    suspend fun removeUriEverywhere(contentUri: String) = playlistDao.removeUriEverywhere(contentUri)

    /** Probes the items whose duration is 0 or less; returns how many got one. */
    suspend fun probeMissingDurations(context: Context, playlistId: Long): Int {
        var filled = 0
        for (item in playlistDao.observeItems(playlistId).first()) {
            if (item.durationMs > 0L) continue
            val durationMs = withContext(Dispatchers.IO) {
                VideoDurationProbe.probeDurationMs(context, Uri.parse(item.contentUri))
            }
            if (durationMs > 0L) {
                playlistDao.updateItemDuration(item.id, durationMs)
                filled++
            }
        }
        return filled
    }

    companion object {
        const val SYSTEM_LIKED_NAME = "__system_liked__"
        const val SYSTEM_IGNORED_NAME = "__system_ignored__"

        const val KIND_LIKED = 1
        const val KIND_IGNORED = 2

        /** The system playlists' stored names map to their localized titles. */
        fun getLocalizedPlaylistName(context: Context, name: String): String = when (name) {
            SYSTEM_LIKED_NAME -> context.getString(R.string.system_playlist_liked)
            SYSTEM_IGNORED_NAME -> context.getString(R.string.system_playlist_ignored)
            else -> name
        }
    }
}

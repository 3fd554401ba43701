package com.ixlalio.videoplayer.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

/**
 * Playlists and their items. Implemented by [PlaylistDao_Impl].
 *
 * The system playlists (kind 1 liked, kind 2 ignored) mirror the favourite and ignored URI
 * tables: the [Transaction] members that add or remove items write those tables in the same
 * transaction.
 */
@Dao
interface PlaylistDao {
    /**
     * Every playlist with its item count and the content URI of its first item by sort_order
     * (null when empty). Kind 1, then kind 2, then the rest by creation time.
     */
    @Query(
        "SELECT p.id, p.name, p.kind, p.cover_uri, p.created_at, COUNT(i.id) AS item_count, " +
            "(SELECT f.content_uri FROM playlist_items f WHERE f.playlist_id = p.id " +
            "ORDER BY f.sort_order, f.id LIMIT 1) AS first_item_content_uri " +
            "FROM playlists p LEFT JOIN playlist_items i ON i.playlist_id = p.id " +
            "GROUP BY p.id " +
            "ORDER BY CASE p.kind WHEN 1 THEN 0 WHEN 2 THEN 1 ELSE 2 END, p.created_at, p.id"
    )
    fun observePlaylistsWithCount(): Flow<List<PlaylistWithCount>>

    @Query("SELECT kind FROM playlists WHERE id = :id")
    suspend fun getPlaylistKind(id: Long): Int?

    @Query("SELECT id FROM playlists WHERE kind = :kind ORDER BY id LIMIT 1")
    suspend fun findPlaylistIdByKind(kind: Int): Long?

    @Insert
    suspend fun insertPlaylist(playlist: PlaylistEntity): Long

    @Query("UPDATE playlists SET name = :name WHERE id = :id")
    suspend fun renamePlaylist(id: Long, name: String)

    @Query("UPDATE playlists SET cover_uri = :coverUri WHERE id = :id")
    suspend fun setPlaylistCover(id: Long, coverUri: String?)

    /** Deletes a user playlist (kind 0); its items go with it by the foreign key's CASCADE. */
    @Query("DELETE FROM playlists WHERE id = :id AND kind = 0")
    suspend fun deleteUserPlaylist(id: Long)

    @Query("SELECT * FROM playlist_items WHERE playlist_id = :playlistId ORDER BY sort_order, id")
    fun observeItems(playlistId: Long): Flow<List<PlaylistItemEntity>>

    @Query("SELECT * FROM playlist_items WHERE playlist_id = :playlistId ORDER BY sort_order, id")
    suspend fun getItems(playlistId: Long): List<PlaylistItemEntity>

    @Query("SELECT * FROM playlist_items WHERE id = :id")
    suspend fun getItem(id: Long): PlaylistItemEntity?

    @Query("SELECT id FROM playlist_items WHERE playlist_id = :playlistId AND content_uri = :contentUri LIMIT 1")
    suspend fun findItemId(playlistId: Long, contentUri: String): Long?

    /** The highest sort_order in the playlist, -1 when it is empty. */
    @Query("SELECT COALESCE(MAX(sort_order), -1) FROM playlist_items WHERE playlist_id = :playlistId")
    suspend fun maxSortOrder(playlistId: Long): Int

    @Insert
    suspend fun insertItem(item: PlaylistItemEntity): Long

    @Query("DELETE FROM playlist_items WHERE id = :id")
    suspend fun deleteItem(id: Long)

    @Query("DELETE FROM playlist_items WHERE playlist_id = :playlistId AND content_uri = :contentUri")
    suspend fun deleteItemsWithUriIn(playlistId: Long, contentUri: String)

    @Query("DELETE FROM playlist_items WHERE content_uri = :contentUri")
    suspend fun deleteItemsWithUri(contentUri: String)

    @Query("UPDATE playlist_items SET duration_ms = :durationMs WHERE id = :id")
    suspend fun updateItemDuration(id: Long, durationMs: Long)

    @Query("SELECT DISTINCT playlist_id FROM playlist_items WHERE content_uri = :contentUri")
    fun observePlaylistIdsContaining(contentUri: String): Flow<List<Long>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFavorite(entity: FavoriteVideoUriEntity)

    @Query("DELETE FROM favorite_video_uris WHERE contentUri = :contentUri")
    suspend fun deleteFavorite(contentUri: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertIgnored(entity: IgnoredVideoUriEntity)

    @Query("DELETE FROM ignored_video_uris WHERE contentUri = :contentUri")
    suspend fun deleteIgnored(contentUri: String)

    /** Returns the id of the first playlist of [kind], inserting one named [name] if none exists. */
    @Transaction
    suspend fun ensurePlaylistOfKind(kind: Int, name: String, createdAtMillis: Long): Long =
        findPlaylistIdByKind(kind)
            ?: insertPlaylist(PlaylistEntity(name = name, kind = kind, createdAtMillis = createdAtMillis))

    /**
     * Appends the video after the playlist's last item unless its URI is there already. Nothing
     * happens when the playlist does not exist.
     */
    @Transaction
    suspend fun addItem(playlistId: Long, contentUri: String, displayTitle: String, durationMs: Long, nowMillis: Long) {
        val kind = getPlaylistKind(playlistId) ?: return
        if (findItemId(playlistId, contentUri) == null) {
            insertItem(
                PlaylistItemEntity(
                    playlistId = playlistId,
                    contentUri = contentUri,
                    displayTitle = displayTitle,
                    durationMs = durationMs,
                    sortOrder = maxSortOrder(playlistId) + 1,
                )
            )
        }
        syncSystemTable(kind, contentUri, present = true, nowMillis = nowMillis)
    }

    @Transaction
    suspend fun removeItemById(itemId: Long) {
        val item = getItem(itemId) ?: return
        deleteItem(itemId)
        syncSystemTable(getPlaylistKind(item.playlistId), item.contentUri, present = false, nowMillis = 0L)
    }

    @Transaction
    suspend fun removeItemsById(itemIds: List<Long>) {
        for (itemId in itemIds) removeItemById(itemId)
    }

    @Transaction
    suspend fun removeUriFromPlaylist(playlistId: Long, contentUri: String) {
        deleteItemsWithUriIn(playlistId, contentUri)
        syncSystemTable(getPlaylistKind(playlistId), contentUri, present = false, nowMillis = 0L)
    }

    /** Adds the video when its URI is not in the playlist, removes it when it is. */
    @Transaction
    suspend fun toggleItem(playlistId: Long, contentUri: String, displayTitle: String, durationMs: Long, nowMillis: Long) {
        if (findItemId(playlistId, contentUri) == null) {
            addItem(playlistId, contentUri, displayTitle, durationMs, nowMillis)
        } else {
            removeUriFromPlaylist(playlistId, contentUri)
        }
    }

    /** Puts the video into, or takes it out of, the system playlist of [kind] (created if missing). */
    @Transaction
    suspend fun setSystemMembership(
        kind: Int,
        systemName: String,
        contentUri: String,
        displayTitle: String,
        durationMs: Long,
        member: Boolean,
        nowMillis: Long,
    ) {
        val playlistId = ensurePlaylistOfKind(kind, systemName, nowMillis)
        if (member) {
            addItem(playlistId, contentUri, displayTitle, durationMs, nowMillis)
        } else {
            removeUriFromPlaylist(playlistId, contentUri)
        }
    }

    /** Removes the URI from every playlist and from the favourite and ignored tables. */
    @Transaction
    suspend fun removeUriEverywhere(contentUri: String) {
        deleteItemsWithUri(contentUri)
        deleteFavorite(contentUri)
        deleteIgnored(contentUri)
    }

    /** Kind 1 mirrors into the favourite table, kind 2 into the ignored table; other kinds do nothing. */
    private suspend fun syncSystemTable(kind: Int?, contentUri: String, present: Boolean, nowMillis: Long) {
        when (kind) {
            1 -> if (present) insertFavorite(FavoriteVideoUriEntity(contentUri, nowMillis)) else deleteFavorite(contentUri)
            2 -> if (present) insertIgnored(IgnoredVideoUriEntity(contentUri, nowMillis)) else deleteIgnored(contentUri)
        }
    }
}

package com.ixlalio.videoplayer.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

/**
 * Playlists and their items. Implemented by [PlaylistDao_Impl].
 *
 * The system playlists (kind 1 liked, kind 2 ignored) mirror the favourite and ignored URI
 * tables: the [Transaction] members that add or remove items write those tables too, through the
 * [LibraryVideoActionsDao] members.
 */
@Dao
interface PlaylistDao : LibraryVideoActionsDao {
    /** Kind 1, then kind 2, then the rest by creation; the first item by sort_order. */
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

    /** Items go with the playlist by the foreign key's CASCADE. */
    @Query("DELETE FROM playlists WHERE id = :id AND kind = 0")
    suspend fun deleteUserPlaylist(id: Long)

    @Query("SELECT * FROM playlist_items WHERE playlist_id = :playlistId ORDER BY sort_order, id")
    fun observeItems(playlistId: Long): Flow<List<PlaylistItemEntity>>

    @Query("SELECT * FROM playlist_items WHERE id = :id")
    suspend fun getItem(id: Long): PlaylistItemEntity?

    /** Appends the item after the playlist's last one unless its URI is there already. */
    @Query(
        "INSERT INTO playlist_items (playlist_id, content_uri, display_title, duration_ms, sort_order) " +
            "SELECT :playlistId, :contentUri, :displayTitle, :durationMs, " +
            "(SELECT COALESCE(MAX(sort_order), -1) + 1 FROM playlist_items WHERE playlist_id = :playlistId) " +
            "WHERE NOT EXISTS (SELECT 1 FROM playlist_items WHERE playlist_id = :playlistId AND content_uri = :contentUri)"
    )
    suspend fun appendItemIfAbsent(playlistId: Long, contentUri: String, displayTitle: String, durationMs: Long)

    /** Returns the number of items deleted. */
    @Query("DELETE FROM playlist_items WHERE playlist_id = :playlistId AND content_uri = :contentUri")
    suspend fun deleteItemsWithUriIn(playlistId: Long, contentUri: String): Int

    @Query("DELETE FROM playlist_items WHERE content_uri = :contentUri")
    suspend fun deleteItemsWithUri(contentUri: String)

    @Query("UPDATE playlist_items SET duration_ms = :durationMs WHERE id = :id")
    suspend fun updateItemDuration(id: Long, durationMs: Long)

    @Query("SELECT DISTINCT playlist_id FROM playlist_items WHERE content_uri = :contentUri")
    fun observePlaylistIdsContaining(contentUri: String): Flow<List<Long>>

    /** Returns the id of the first playlist of [kind], inserting one named [name] if none exists. */
    @Transaction
    suspend fun ensurePlaylistOfKind(kind: Int, name: String, createdAtMillis: Long): Long =
        findPlaylistIdByKind(kind)
            ?: insertPlaylist(PlaylistEntity(name = name, kind = kind, createdAtMillis = createdAtMillis))

    /** Nothing happens when the playlist does not exist. */
    @Transaction
    suspend fun addItem(playlistId: Long, contentUri: String, displayTitle: String, durationMs: Long, nowMillis: Long) {
        val kind = getPlaylistKind(playlistId) ?: return
        appendItemIfAbsent(playlistId, contentUri, displayTitle, durationMs)
        syncSystemTable(kind, contentUri, present = true, nowMillis = nowMillis)
    }

    @Transaction
    suspend fun removeItemById(itemId: Long) {
        val item = getItem(itemId) ?: return
        removeUriFromPlaylist(item.playlistId, item.contentUri)
    }

    @Transaction
    suspend fun removeItemsById(itemIds: List<Long>) {
        for (itemId in itemIds) removeItemById(itemId)
    }

    /** Returns true when the URI was in the playlist. */
    @Transaction
    suspend fun removeUriFromPlaylist(playlistId: Long, contentUri: String): Boolean {
        val removed = deleteItemsWithUriIn(playlistId, contentUri) > 0
        syncSystemTable(getPlaylistKind(playlistId), contentUri, present = false, nowMillis = 0L)
        return removed
    }

    @Transaction
    suspend fun toggleItem(
        playlistId: Long,
        contentUri: String,
        displayTitle: String,
        durationMs: Long,
        nowMillis: Long,
    ) {
        if (!removeUriFromPlaylist(playlistId, contentUri)) {
            addItem(playlistId, contentUri, displayTitle, durationMs, nowMillis)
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
        if (member) addItem(playlistId, contentUri, displayTitle, durationMs, nowMillis)
        else removeUriFromPlaylist(playlistId, contentUri)
    }

    @Transaction
    suspend fun removeUriEverywhere(contentUri: String) {
        deleteItemsWithUri(contentUri)
        removeFavorite(contentUri)
        removeIgnored(contentUri)
    }

    private suspend fun syncSystemTable(kind: Int?, contentUri: String, present: Boolean, nowMillis: Long) {
        when (kind) {
            1 -> if (present) addFavorite(FavoriteVideoUriEntity(contentUri, nowMillis)) else removeFavorite(contentUri)
            2 -> if (present) addIgnored(IgnoredVideoUriEntity(contentUri, nowMillis)) else removeIgnored(contentUri)
        }
    }
}

/*
 * Implements PlaylistDao with SQLite statements run through Room's suspend helpers. Reads use a
 * read-only connection, writes go through write() in a writing transaction, and the observe
 * methods are flows that re-run their query when a listed table changes. The @Transaction members
 * wrap the interface's own bodies in one transaction. The DAO calls inside them, including the
 * favourite and ignored table writes inherited from LibraryVideoActionsDao_Impl, therefore commit
 * or roll back together.
 */
package com.ixlalio.videoplayer.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow

/**
 * The LibraryVideoActionsDao members are forwarded to a LibraryVideoActionsDao_Impl built on the
 * same database object.
 */
@Suppress("LocalVariableName")
class PlaylistDao_Impl(
  private val __db: RoomDatabase,
) : PlaylistDao, LibraryVideoActionsDao by LibraryVideoActionsDao_Impl(__db) {
  private val __insertAdapterOfPlaylistEntity = object : EntityInsertAdapter<PlaylistEntity>() {
    // nullif(?, 0) turns a default id of 0 into NULL, so SQLite assigns the next AUTOINCREMENT id.
    // Any other id is inserted as given, and a clash aborts the insert.
    protected override fun createQuery(): String = "INSERT OR ABORT INTO `playlists` (`id`,`name`,`kind`,`cover_uri`,`created_at`) VALUES (nullif(?, 0),?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: PlaylistEntity) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.name)
      statement.bindLong(3, entity.kind.toLong())
      bindTextOrNull(statement, 4, entity.coverUri)
      statement.bindLong(5, entity.createdAtMillis)
    }
  }

  /**
   * Returns the new row id, which ensurePlaylistOfKind returns for a freshly created system
   * playlist.
   */
  public override suspend fun insertPlaylist(playlist: PlaylistEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPlaylistEntity.insertAndReturnId(_connection, playlist)
  }

  /**
   * Re-queries whenever playlists or playlist_items changes, since the count and the first item
   * depend on both tables.
   */
  public override fun observePlaylistsWithCount(): Flow<List<PlaylistWithCount>> = createFlow(
    __db,
    false,
    arrayOf("playlists", "playlist_items"),
  ) { _connection ->
    _connection.prepare("SELECT p.id, p.name, p.kind, p.cover_uri, p.created_at, COUNT(i.id) AS item_count, (SELECT f.content_uri FROM playlist_items f WHERE f.playlist_id = p.id ORDER BY f.sort_order, f.id LIMIT 1) AS first_item_content_uri FROM playlists p LEFT JOIN playlist_items i ON i.playlist_id = p.id GROUP BY p.id ORDER BY CASE p.kind WHEN 1 THEN 0 WHEN 2 THEN 1 ELSE 2 END, p.created_at, p.id").use { _stmt ->
      val _result = mutableListOf<PlaylistWithCount>()
      while (_stmt.step()) {
        // Columns are read by position, matching the order of the SELECT list.
        val _playlist = PlaylistEntity(
          id = _stmt.getLong(0),
          name = _stmt.getText(1),
          kind = _stmt.getLong(2).toInt(),
          coverUri = if (_stmt.isNull(3)) null else _stmt.getText(3),
          createdAtMillis = _stmt.getLong(4),
        )
        _result.add(
          PlaylistWithCount(
            _playlist,
            _stmt.getLong(5).toInt(),
            if (_stmt.isNull(6)) null else _stmt.getText(6),
          )
        )
      }
      _result
    }
  }

  /**
   * Null when no playlist has this id; addItem treats that as nothing to do.
   */
  public override suspend fun getPlaylistKind(id: Long): Int? =
    readLongOrNull("SELECT kind FROM playlists WHERE id = ?") { it.bindLong(1, id) }?.toInt()

  /**
   * When several playlists share one kind, the lowest id wins.
   */
  public override suspend fun findPlaylistIdByKind(kind: Int): Long? =
    readLongOrNull("SELECT id FROM playlists WHERE kind = ? ORDER BY id LIMIT 1") { it.bindLong(1, kind.toLong()) }

  public override suspend fun renamePlaylist(id: Long, name: String) {
    write("UPDATE playlists SET name = ? WHERE id = ?") { it.bindText(1, name); it.bindLong(2, id) }
  }

  public override suspend fun setPlaylistCover(id: Long, coverUri: String?) {
    write("UPDATE playlists SET cover_uri = ? WHERE id = ?") { bindTextOrNull(it, 1, coverUri); it.bindLong(2, id) }
  }

  public override suspend fun deleteUserPlaylist(id: Long) {
    // kind = 0 keeps the liked and ignored playlists from being deleted here; for them, or for a
    // missing id, no row changes.
    write("DELETE FROM playlists WHERE id = ? AND kind = 0") { it.bindLong(1, id) }
  }

  /**
   * Watches only playlist_items, so renaming the playlist does not re-emit.
   */
  public override fun observeItems(playlistId: Long): Flow<List<PlaylistItemEntity>> = createFlow(
    __db,
    false,
    arrayOf("playlist_items"),
  ) { _connection ->
    _connection.prepare("SELECT * FROM playlist_items WHERE playlist_id = ? ORDER BY sort_order, id").use { _stmt ->
      _stmt.bindLong(1, playlistId)
      readItems(_stmt)
    }
  }

  /**
   * Read-only connection, no transaction; null when the id matches no row.
   */
  public override suspend fun getItem(id: Long): PlaylistItemEntity? = performSuspending(__db, true, false) { _connection ->
    _connection.prepare("SELECT * FROM playlist_items WHERE id = ?").use { _stmt ->
      _stmt.bindLong(1, id)
      readItems(_stmt).firstOrNull()
    }
  }

  public override suspend fun appendItemIfAbsent(
    playlistId: Long,
    contentUri: String,
    displayTitle: String,
    durationMs: Long,
  ) {
    // The numbered parameters ?1 and ?2 are used more than once but bound once each. Example: an
    // empty playlist gives MAX of NULL, so the new sort_order is -1 + 1 = 0; after orders 0 to 4
    // it is 5. If the URI is already in the playlist, the SELECT yields no row and nothing is
    // inserted.
    write(
      "INSERT INTO playlist_items (playlist_id, content_uri, display_title, duration_ms, sort_order) SELECT ?1, ?2, ?3, ?4, " +
        "(SELECT COALESCE(MAX(sort_order), -1) + 1 FROM playlist_items WHERE playlist_id = ?1) " +
        "WHERE NOT EXISTS (SELECT 1 FROM playlist_items WHERE playlist_id = ?1 AND content_uri = ?2)"
    ) {
      it.bindLong(1, playlistId)
      it.bindText(2, contentUri)
      it.bindText(3, displayTitle)
      it.bindLong(4, durationMs)
    }
  }

  /**
   * removeUriFromPlaylist reads a result above 0 as the URI having been present.
   */
  public override suspend fun deleteItemsWithUriIn(playlistId: Long, contentUri: String): Int =
    write("DELETE FROM playlist_items WHERE playlist_id = ? AND content_uri = ?") {
      it.bindLong(1, playlistId)
      it.bindText(2, contentUri)
    }

  public override suspend fun deleteItemsWithUri(contentUri: String) {
    write("DELETE FROM playlist_items WHERE content_uri = ?") { it.bindText(1, contentUri) }
  }

  public override suspend fun updateItemDuration(id: Long, durationMs: Long) {
    write("UPDATE playlist_items SET duration_ms = ? WHERE id = ?") { it.bindLong(1, durationMs); it.bindLong(2, id) }
  }

  public override fun observePlaylistIdsContaining(contentUri: String): Flow<List<Long>> = createFlow(
    __db,
    false,
    arrayOf("playlist_items"),
  ) { _connection ->
    _connection.prepare("SELECT DISTINCT playlist_id FROM playlist_items WHERE content_uri = ?").use { _stmt ->
      _stmt.bindText(1, contentUri)
      val _result = mutableListOf<Long>()
      while (_stmt.step()) _result.add(_stmt.getLong(0))
      _result
    }
  }

  /** The @Transaction members run their interface bodies in one transaction, which the DAO calls in them join. */
  public override suspend fun ensurePlaylistOfKind(
    kind: Int,
    name: String,
    createdAtMillis: Long,
  ): Long = performInTransactionSuspending(__db) {
    // Runs the PlaylistDao default body; the members it calls resolve to the overrides in this
    // class.
    super@PlaylistDao_Impl.ensurePlaylistOfKind(kind, name, createdAtMillis)
  }

  public override suspend fun addItem(
    playlistId: Long,
    contentUri: String,
    displayTitle: String,
    durationMs: Long,
    nowMillis: Long,
  ): Unit = performInTransactionSuspending(__db) {
    super@PlaylistDao_Impl.addItem(playlistId, contentUri, displayTitle, durationMs, nowMillis)
  }

  /**
   * A missing item id makes this a no-op. Otherwise every row with that item's URI in its playlist
   * is removed, not only this one.
   */
  public override suspend fun removeItemById(itemId: Long): Unit = performInTransactionSuspending(__db) {
    super@PlaylistDao_Impl.removeItemById(itemId)
  }

  /**
   * All ids are removed in one transaction; missing ids are skipped.
   */
  public override suspend fun removeItemsById(itemIds: List<Long>): Unit = performInTransactionSuspending(__db) {
    super@PlaylistDao_Impl.removeItemsById(itemIds)
  }

  public override suspend fun removeUriFromPlaylist(
    playlistId: Long,
    contentUri: String,
  ): Boolean = performInTransactionSuspending(__db) {
    super@PlaylistDao_Impl.removeUriFromPlaylist(playlistId, contentUri)
  }

  public override suspend fun toggleItem(
    playlistId: Long,
    contentUri: String,
    displayTitle: String,
    durationMs: Long,
    nowMillis: Long,
  ): Unit = performInTransactionSuspending(__db) {
    // Removal comes first; the item is added only when no row was deleted.
    super@PlaylistDao_Impl.toggleItem(playlistId, contentUri, displayTitle, durationMs, nowMillis)
  }

  public override suspend fun setSystemMembership(
    kind: Int,
    systemName: String,
    contentUri: String,
    displayTitle: String,
    durationMs: Long,
    member: Boolean,
    nowMillis: Long,
  ): Unit = performInTransactionSuspending(__db) {
    // The system playlist is created inside the same transaction if it is missing.
    super@PlaylistDao_Impl.setSystemMembership(
      kind,
      systemName,
      contentUri,
      displayTitle,
      durationMs,
      member,
      nowMillis,
    )
  }

  /**
   * Clears the URI from every playlist and from both URI tables together.
   */
  public override suspend fun removeUriEverywhere(contentUri: String): Unit = performInTransactionSuspending(__db) {
    super@PlaylistDao_Impl.removeUriEverywhere(contentUri)
  }

  /** Runs one writing statement; returns the number of rows it changed. */
  private suspend fun write(_sql: String, bind: (SQLiteStatement) -> Unit): Int = performSuspending(__db, false, true) { _connection ->
    _connection.prepare(_sql).use { _stmt ->
      bind(_stmt)
      // A write needs no step result; the changed row count is read afterwards.
      _stmt.step()
    }
    getTotalChangedRows(_connection)
  }

  private suspend fun readLongOrNull(_sql: String, bind: (SQLiteStatement) -> Unit): Long? = performSuspending(__db, true, false) { _connection ->
    _connection.prepare(_sql).use { _stmt ->
      bind(_stmt)
      // No row and a NULL value both give null.
      if (_stmt.step() && !_stmt.isNull(0)) _stmt.getLong(0) else null
    }
  }

  private fun bindTextOrNull(statement: SQLiteStatement, index: Int, value: String?) {
    if (value == null) statement.bindNull(index) else statement.bindText(index, value)
  }

  /** Maps every row of a `SELECT *` on playlist_items. */
  private fun readItems(_stmt: SQLiteStatement): List<PlaylistItemEntity> {
    // SELECT * column positions follow the table, so each index is looked up by name; a missing
    // column throws.
    val _id = getColumnIndexOrThrow(_stmt, "id")
    val _playlistId = getColumnIndexOrThrow(_stmt, "playlist_id")
    val _contentUri = getColumnIndexOrThrow(_stmt, "content_uri")
    val _displayTitle = getColumnIndexOrThrow(_stmt, "display_title")
    val _durationMs = getColumnIndexOrThrow(_stmt, "duration_ms")
    val _sortOrder = getColumnIndexOrThrow(_stmt, "sort_order")
    val _result = mutableListOf<PlaylistItemEntity>()
    while (_stmt.step()) {
      _result.add(
        PlaylistItemEntity(
          id = _stmt.getLong(_id),
          playlistId = _stmt.getLong(_playlistId),
          contentUri = _stmt.getText(_contentUri),
          displayTitle = _stmt.getText(_displayTitle),
          durationMs = _stmt.getLong(_durationMs),
          sortOrder = _stmt.getLong(_sortOrder).toInt(),
        )
      )
    }
    return _result
  }
}

package com.ixlalio.videoplayer.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "REDUNDANT_NULLABLE", "REDUNDANT_CAST", "LocalVariableName")
class PlaylistDao_Impl(
  __db: RoomDatabase,
) : PlaylistDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfPlaylistEntity: EntityInsertAdapter<PlaylistEntity>

  private val __insertAdapterOfPlaylistItemEntity: EntityInsertAdapter<PlaylistItemEntity>

  private val __insertAdapterOfFavoriteVideoUriEntity: EntityInsertAdapter<FavoriteVideoUriEntity>

  private val __insertAdapterOfIgnoredVideoUriEntity: EntityInsertAdapter<IgnoredVideoUriEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfPlaylistEntity = object : EntityInsertAdapter<PlaylistEntity>() {
      // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next key.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `playlists` (`id`,`name`,`kind`,`cover_uri`,`created_at`) VALUES (nullif(?, 0),?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PlaylistEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindLong(3, entity.kind.toLong())
        val _tmpCoverUri: String? = entity.coverUri
        if (_tmpCoverUri == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpCoverUri)
        }
        statement.bindLong(5, entity.createdAtMillis)
      }
    }
    this.__insertAdapterOfPlaylistItemEntity = object : EntityInsertAdapter<PlaylistItemEntity>() {
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `playlist_items` (`id`,`playlist_id`,`content_uri`,`display_title`,`duration_ms`,`sort_order`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PlaylistItemEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.playlistId)
        statement.bindText(3, entity.contentUri)
        statement.bindText(4, entity.displayTitle)
        statement.bindLong(5, entity.durationMs)
        statement.bindLong(6, entity.sortOrder.toLong())
      }
    }
    this.__insertAdapterOfFavoriteVideoUriEntity = object : EntityInsertAdapter<FavoriteVideoUriEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `favorite_video_uris` (`contentUri`,`addedAtMillis`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: FavoriteVideoUriEntity) {
        statement.bindText(1, entity.contentUri)
        statement.bindLong(2, entity.addedAtMillis)
      }
    }
    this.__insertAdapterOfIgnoredVideoUriEntity = object : EntityInsertAdapter<IgnoredVideoUriEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `ignored_video_uris` (`contentUri`,`addedAtMillis`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: IgnoredVideoUriEntity) {
        statement.bindText(1, entity.contentUri)
        statement.bindLong(2, entity.addedAtMillis)
      }
    }
  }

  public override suspend fun insertPlaylist(playlist: PlaylistEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPlaylistEntity.insertAndReturnId(_connection, playlist)
  }

  public override suspend fun insertItem(item: PlaylistItemEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPlaylistItemEntity.insertAndReturnId(_connection, item)
  }

  public override suspend fun insertFavorite(entity: FavoriteVideoUriEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFavoriteVideoUriEntity.insert(_connection, entity)
  }

  public override suspend fun insertIgnored(entity: IgnoredVideoUriEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfIgnoredVideoUriEntity.insert(_connection, entity)
  }

  /**
   * Re-queried whenever either table changes, since the count and the first item come from
   * playlist_items.
   */
  public override fun observePlaylistsWithCount(): Flow<List<PlaylistWithCount>> {
    val _sql: String = "SELECT p.id, p.name, p.kind, p.cover_uri, p.created_at, COUNT(i.id) AS item_count, (SELECT f.content_uri FROM playlist_items f WHERE f.playlist_id = p.id ORDER BY f.sort_order, f.id LIMIT 1) AS first_item_content_uri FROM playlists p LEFT JOIN playlist_items i ON i.playlist_id = p.id GROUP BY p.id ORDER BY CASE p.kind WHEN 1 THEN 0 WHEN 2 THEN 1 ELSE 2 END, p.created_at, p.id"
    return createFlow(__db, false, arrayOf("playlists", "playlist_items")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<PlaylistWithCount> = mutableListOf()
        while (_stmt.step()) {
          val _tmpCoverUri: String?
          if (_stmt.isNull(3)) {
            _tmpCoverUri = null
          } else {
            _tmpCoverUri = _stmt.getText(3)
          }
          val _tmpPlaylist = PlaylistEntity(
            id = _stmt.getLong(0),
            name = _stmt.getText(1),
            kind = _stmt.getLong(2).toInt(),
            coverUri = _tmpCoverUri,
            createdAtMillis = _stmt.getLong(4),
          )
          val _tmpFirstItemContentUri: String?
          if (_stmt.isNull(6)) {
            _tmpFirstItemContentUri = null
          } else {
            _tmpFirstItemContentUri = _stmt.getText(6)
          }
          _result.add(PlaylistWithCount(_tmpPlaylist, _stmt.getLong(5).toInt(), _tmpFirstItemContentUri))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getPlaylistKind(id: Long): Int? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT kind FROM playlists WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindLong(1, id)
      val _result: Int?
      if (_stmt.step() && !_stmt.isNull(0)) {
        _result = _stmt.getLong(0).toInt()
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun findPlaylistIdByKind(kind: Int): Long? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT id FROM playlists WHERE kind = ? ORDER BY id LIMIT 1"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindLong(1, kind.toLong())
      val _result: Long?
      if (_stmt.step() && !_stmt.isNull(0)) {
        _result = _stmt.getLong(0)
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun renamePlaylist(id: Long, name: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE playlists SET name = ? WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindText(1, name)
      _stmt.bindLong(2, id)
      _stmt.step()
    }
  }

  public override suspend fun setPlaylistCover(id: Long, coverUri: String?): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE playlists SET cover_uri = ? WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      if (coverUri == null) {
        _stmt.bindNull(1)
      } else {
        _stmt.bindText(1, coverUri)
      }
      _stmt.bindLong(2, id)
      _stmt.step()
    }
  }

  public override suspend fun deleteUserPlaylist(id: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM playlists WHERE id = ? AND kind = 0"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindLong(1, id)
      _stmt.step()
    }
  }

  public override fun observeItems(playlistId: Long): Flow<List<PlaylistItemEntity>> {
    val _sql: String = "SELECT * FROM playlist_items WHERE playlist_id = ? ORDER BY sort_order, id"
    return createFlow(__db, false, arrayOf("playlist_items")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, playlistId)
        readItems(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getItems(playlistId: Long): List<PlaylistItemEntity> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM playlist_items WHERE playlist_id = ? ORDER BY sort_order, id"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindLong(1, playlistId)
      readItems(_stmt)
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun getItem(id: Long): PlaylistItemEntity? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM playlist_items WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindLong(1, id)
      readItems(_stmt).firstOrNull()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun findItemId(playlistId: Long, contentUri: String): Long? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT id FROM playlist_items WHERE playlist_id = ? AND content_uri = ? LIMIT 1"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindLong(1, playlistId)
      _stmt.bindText(2, contentUri)
      val _result: Long?
      if (_stmt.step() && !_stmt.isNull(0)) {
        _result = _stmt.getLong(0)
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun maxSortOrder(playlistId: Long): Int = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT COALESCE(MAX(sort_order), -1) FROM playlist_items WHERE playlist_id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindLong(1, playlistId)
      val _result: Int
      if (_stmt.step()) {
        _result = _stmt.getLong(0).toInt()
      } else {
        _result = -1
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteItem(id: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM playlist_items WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindLong(1, id)
      _stmt.step()
    }
  }

  public override suspend fun deleteItemsWithUriIn(playlistId: Long, contentUri: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM playlist_items WHERE playlist_id = ? AND content_uri = ?"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindLong(1, playlistId)
      _stmt.bindText(2, contentUri)
      _stmt.step()
    }
  }

  public override suspend fun deleteItemsWithUri(contentUri: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM playlist_items WHERE content_uri = ?"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindText(1, contentUri)
      _stmt.step()
    }
  }

  public override suspend fun updateItemDuration(id: Long, durationMs: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE playlist_items SET duration_ms = ? WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindLong(1, durationMs)
      _stmt.bindLong(2, id)
      _stmt.step()
    }
  }

  public override fun observePlaylistIdsContaining(contentUri: String): Flow<List<Long>> {
    val _sql: String = "SELECT DISTINCT playlist_id FROM playlist_items WHERE content_uri = ?"
    return createFlow(__db, false, arrayOf("playlist_items")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, contentUri)
        val _result: MutableList<Long> = mutableListOf()
        while (_stmt.step()) {
          _result.add(_stmt.getLong(0))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteFavorite(contentUri: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM favorite_video_uris WHERE contentUri = ?"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindText(1, contentUri)
      _stmt.step()
    }
  }

  public override suspend fun deleteIgnored(contentUri: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM ignored_video_uris WHERE contentUri = ?"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindText(1, contentUri)
      _stmt.step()
    }
  }

  /**
   * The @Transaction members run their interface bodies inside one transaction; the DAO calls in
   * those bodies join it.
   */
  public override suspend fun ensurePlaylistOfKind(kind: Int, name: String, createdAtMillis: Long): Long = performInTransactionSuspending(__db) {
    super@PlaylistDao_Impl.ensurePlaylistOfKind(kind, name, createdAtMillis)
  }

  public override suspend fun addItem(playlistId: Long, contentUri: String, displayTitle: String, durationMs: Long, nowMillis: Long): Unit = performInTransactionSuspending(__db) {
    super@PlaylistDao_Impl.addItem(playlistId, contentUri, displayTitle, durationMs, nowMillis)
  }

  public override suspend fun removeItemById(itemId: Long): Unit = performInTransactionSuspending(__db) {
    super@PlaylistDao_Impl.removeItemById(itemId)
  }

  public override suspend fun removeItemsById(itemIds: List<Long>): Unit = performInTransactionSuspending(__db) {
    super@PlaylistDao_Impl.removeItemsById(itemIds)
  }

  public override suspend fun removeUriFromPlaylist(playlistId: Long, contentUri: String): Unit = performInTransactionSuspending(__db) {
    super@PlaylistDao_Impl.removeUriFromPlaylist(playlistId, contentUri)
  }

  public override suspend fun toggleItem(playlistId: Long, contentUri: String, displayTitle: String, durationMs: Long, nowMillis: Long): Unit = performInTransactionSuspending(__db) {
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
    super@PlaylistDao_Impl.setSystemMembership(kind, systemName, contentUri, displayTitle, durationMs, member, nowMillis)
  }

  public override suspend fun removeUriEverywhere(contentUri: String): Unit = performInTransactionSuspending(__db) {
    super@PlaylistDao_Impl.removeUriEverywhere(contentUri)
  }

  /** Maps every row of a `SELECT *` on playlist_items, looking the columns up by name. */
  private fun readItems(_stmt: SQLiteStatement): List<PlaylistItemEntity> {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfPlaylistId: Int = getColumnIndexOrThrow(_stmt, "playlist_id")
    val _columnIndexOfContentUri: Int = getColumnIndexOrThrow(_stmt, "content_uri")
    val _columnIndexOfDisplayTitle: Int = getColumnIndexOrThrow(_stmt, "display_title")
    val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "duration_ms")
    val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
    val _result: MutableList<PlaylistItemEntity> = mutableListOf()
    while (_stmt.step()) {
      _result.add(
        PlaylistItemEntity(
          id = _stmt.getLong(_columnIndexOfId),
          playlistId = _stmt.getLong(_columnIndexOfPlaylistId),
          contentUri = _stmt.getText(_columnIndexOfContentUri),
          displayTitle = _stmt.getText(_columnIndexOfDisplayTitle),
          durationMs = _stmt.getLong(_columnIndexOfDurationMs),
          sortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt(),
        )
      )
    }
    return _result
  }

  public companion object {
    /**
     * Every column is a String, an Int or a Long, so no type converters are registered.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

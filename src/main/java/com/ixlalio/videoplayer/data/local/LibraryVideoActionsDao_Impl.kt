/*
 * Stores and reads two parallel sets of video content URIs, ignored and favorite, each saved with
 * the time it was added. Writes use either a prebuilt insert adapter or a one-off DELETE
 * statement, and performSuspending runs each one as a transaction on a writable connection. Reads
 * come in two forms. Observe methods return Flows that re-run their SELECT whenever Room reports a
 * change to their table. Snapshot methods run the same SELECT once on a read-only connection. Each
 * read statement is closed after use, whether it finishes or throws.
 */
package com.ixlalio.videoplayer.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "REDUNDANT_NULLABLE", "REDUNDANT_CAST", "LocalVariableName")
class LibraryVideoActionsDao_Impl(
  __db: RoomDatabase,
) : LibraryVideoActionsDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfIgnoredVideoUriEntity: EntityInsertAdapter<IgnoredVideoUriEntity>

  private val __insertAdapterOfFavoriteVideoUriEntity: EntityInsertAdapter<FavoriteVideoUriEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfIgnoredVideoUriEntity = object : EntityInsertAdapter<IgnoredVideoUriEntity>() {
      // With OR REPLACE, a row that clashes with a stored one on a unique or primary key replaces
      // it instead of failing, so re-adding a URI overwrites the old row if contentUri carries
      // such a key.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `ignored_video_uris` (`contentUri`,`addedAtMillis`) VALUES (?,?)"

      // Parameter indexes are 1-based and must follow the column list in the SQL: contentUri
      // first, then addedAtMillis.
      protected override fun bind(statement: SQLiteStatement, entity: IgnoredVideoUriEntity) {
        statement.bindText(1, entity.contentUri)
        statement.bindLong(2, entity.addedAtMillis)
      }
    }
    this.__insertAdapterOfFavoriteVideoUriEntity = object : EntityInsertAdapter<FavoriteVideoUriEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `favorite_video_uris` (`contentUri`,`addedAtMillis`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: FavoriteVideoUriEntity) {
        statement.bindText(1, entity.contentUri)
        statement.bindLong(2, entity.addedAtMillis)
      }
    }
  }

  /**
   * The flags ask for a writable connection inside a transaction, so the insert either commits
   * whole or not at all.
   */
  public override suspend fun addIgnored(entity: IgnoredVideoUriEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfIgnoredVideoUriEntity.insert(_connection, entity)
  }

  public override suspend fun addFavorite(entity: FavoriteVideoUriEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFavoriteVideoUriEntity.insert(_connection, entity)
  }

  public override fun observeIgnoredUris(): Flow<List<String>> {
    val _sql: String = "SELECT contentUri FROM ignored_video_uris"
    // Room re-runs this block and emits a new list each time a write invalidates
    // ignored_video_uris, so collectors see additions and removals without polling.
    return createFlow(__db, false, arrayOf("ignored_video_uris")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        // step() returns false once the rows run out, so an empty table yields an empty list; with
        // no ORDER BY, SQLite decides the order of the URIs.
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeFavoriteUris(): Flow<List<String>> {
    val _sql: String = "SELECT contentUri FROM favorite_video_uris"
    return createFlow(__db, false, arrayOf("favorite_video_uris")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * This runs read-only and outside a transaction: it makes one query, returns one list and sends
   * no later updates.
   */
  public override suspend fun snapshotFavoriteUris(): List<String> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT contentUri FROM favorite_video_uris"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _result: MutableList<String> = mutableListOf()
      while (_stmt.step()) {
        val _item: String
        _item = _stmt.getText(0)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun snapshotIgnoredUris(): List<String> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT contentUri FROM ignored_video_uris"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _result: MutableList<String> = mutableListOf()
      while (_stmt.step()) {
        val _item: String
        _item = _stmt.getText(0)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deleting a URI that isn't stored removes nothing and raises no error.
   */
  public override suspend fun removeIgnored(uri: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM ignored_video_uris WHERE contentUri = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, uri)
      _stmt.step()
    }
  }

  public override suspend fun removeFavorite(uri: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM favorite_video_uris WHERE contentUri = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, uri)
      _stmt.step()
    }
  }

  /**
   * Clears every favorite in one statement and leaves the ignored table untouched.
   */
  public override suspend fun deleteAllFavorites(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM favorite_video_uris"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public override suspend fun deleteAllIgnored(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM ignored_video_uris"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public companion object {
    /**
     * The list is empty because every column read or bound here is a String or Long, and those
     * need no type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

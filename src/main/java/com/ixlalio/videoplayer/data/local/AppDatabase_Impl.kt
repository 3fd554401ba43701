/*
 * Opens the Room database for AppDatabase. On a new file it creates the four entity tables, their
 * indexes and room_master_table with the identity hash. On each open it turns on foreign keys and
 * starts invalidation tracking. onValidateSchema rebuilds the expected TableInfo of each table and
 * compares it with what the file holds, so the statements in createAllTables and those
 * expectations must describe the same columns, keys and indexes. The DAOs are created lazily and
 * kept for the life of this database object.
 */
package com.ixlalio.videoplayer.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

/** Room finds this class by the name `AppDatabase_Impl` and makes it through its no-argument constructor. */
@Suppress("LocalVariableName")
class AppDatabase_Impl : AppDatabase() {
  /**
   * Built on the first libraryVideoActionsDao() call; later calls return the same instance.
   */
  private val _libraryVideoActionsDao: LibraryVideoActionsDao by lazy { LibraryVideoActionsDao_Impl(this) }

  /**
   * PlaylistDao_Impl builds its own LibraryVideoActionsDao_Impl for the inherited members,
   * separate from the one above.
   */
  private val _playlistDao: PlaylistDao by lazy { PlaylistDao_Impl(this) }

  /**
   * Schema version 1; the same hash is passed as both the identity hash and the legacy hash.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate = object : RoomOpenDelegate(
    1,
    IDENTITY_HASH,
    IDENTITY_HASH,
  ) {
    public override fun createAllTables(connection: SQLiteConnection) {
      connection.execSQL("CREATE TABLE IF NOT EXISTS `playlists` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `kind` INTEGER NOT NULL, `cover_uri` TEXT, `created_at` INTEGER NOT NULL)")
      // Deleting a playlist deletes its items through ON DELETE CASCADE, which acts only while
      // foreign keys are on (see onOpen).
      connection.execSQL("CREATE TABLE IF NOT EXISTS `playlist_items` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlist_id` INTEGER NOT NULL, `content_uri` TEXT NOT NULL, `display_title` TEXT NOT NULL, `duration_ms` INTEGER NOT NULL, `sort_order` INTEGER NOT NULL, FOREIGN KEY(`playlist_id`) REFERENCES `playlists`(`id`) ON UPDATE RESTRICT ON DELETE CASCADE )")
      connection.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_items_playlist_id` ON `playlist_items` (`playlist_id`)")
      // Serves the per-playlist queries that order by sort_order.
      connection.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_items_playlist_id_sort_order` ON `playlist_items` (`playlist_id`, `sort_order`)")
      // contentUri is the primary key, so a URI appears at most once per table.
      connection.execSQL("CREATE TABLE IF NOT EXISTS `ignored_video_uris` (`contentUri` TEXT NOT NULL, `addedAtMillis` INTEGER NOT NULL, PRIMARY KEY(`contentUri`))")
      connection.execSQL("CREATE TABLE IF NOT EXISTS `favorite_video_uris` (`contentUri` TEXT NOT NULL, `addedAtMillis` INTEGER NOT NULL, PRIMARY KEY(`contentUri`))")
      connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
      // Runs after the tables exist; Room reads this hash to tell whether the file matches this
      // schema.
      connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')")
    }

    // playlist_items, the child of the foreign key, is dropped before its parent, playlists.
    public override fun dropAllTables(connection: SQLiteConnection) {
      connection.execSQL("DROP TABLE IF EXISTS `playlist_items`")
      connection.execSQL("DROP TABLE IF EXISTS `playlists`")
      connection.execSQL("DROP TABLE IF EXISTS `ignored_video_uris`")
      connection.execSQL("DROP TABLE IF EXISTS `favorite_video_uris`")
    }

    public override fun onCreate(connection: SQLiteConnection) {
    }

    /** SQLite leaves foreign keys off unless asked; the playlist_items CASCADE needs them. */
    public override fun onOpen(connection: SQLiteConnection) {
      connection.execSQL("PRAGMA foreign_keys = ON")
      // Starts Room's change tracking on this connection, which the DAO flows rely on to re-run
      // their queries.
      internalInitInvalidationTracker(connection)
    }

    public override fun onPreMigrate(connection: SQLiteConnection) {
    }

    public override fun onPostMigrate(connection: SQLiteConnection) {
    }

    /** Compares each table as found in the file with the table the entities declare. */
    public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
      // Defaults: NOT NULL, not part of the primary key, no default value. Example:
      // column("cover_uri", "TEXT", notNull = false) expects a nullable TEXT column.
      fun column(name: String, type: String, notNull: Boolean = true, primaryKeyPosition: Int = 0) =
        name to TableInfo.Column(name, type, notNull, primaryKeyPosition, null, TableInfo.CREATED_FROM_ENTITY)
      // Both URI tables share one column layout, so one map serves both.
      val _uriColumns = mapOf(column("contentUri", "TEXT", primaryKeyPosition = 1), column("addedAtMillis", "INTEGER"))
      val _expected = listOf(
        TableInfo(
          "playlists",
          mapOf(
            column("id", "INTEGER", primaryKeyPosition = 1),
            column("name", "TEXT"),
            column("kind", "INTEGER"),
            column("cover_uri", "TEXT", notNull = false),
            column("created_at", "INTEGER"),
          ),
          emptySet(),
          emptySet(),
        ),
        TableInfo(
          "playlist_items",
          mapOf(
            column("id", "INTEGER", primaryKeyPosition = 1),
            column("playlist_id", "INTEGER"),
            column("content_uri", "TEXT"),
            column("display_title", "TEXT"),
            column("duration_ms", "INTEGER"),
            column("sort_order", "INTEGER"),
          ),
          setOf(TableInfo.ForeignKey("playlists", "CASCADE", "RESTRICT", listOf("playlist_id"), listOf("id"))),
          setOf(
            TableInfo.Index("index_playlist_items_playlist_id", false, listOf("playlist_id"), listOf("ASC")),
            TableInfo.Index(
              "index_playlist_items_playlist_id_sort_order",
              false,
              listOf("playlist_id", "sort_order"),
              listOf("ASC", "ASC"),
            ),
          ),
        ),
        TableInfo("ignored_video_uris", _uriColumns, emptySet(), emptySet()),
        TableInfo("favorite_video_uris", _uriColumns, emptySet(), emptySet()),
      )
      // Stops at the first mismatching table and reports its name with the expected and found
      // info; later tables are not checked.
      for (_info in _expected) {
        val _existing = read(connection, _info.name)
        if (_info != _existing) {
          return RoomOpenDelegate.ValidationResult(
            false,
            _info.name + "\n Expected:\n" + _info + "\n Found:\n" + _existing,
          )
        }
      }
      return RoomOpenDelegate.ValidationResult(true, null)
    }
  }

  /**
   * The two empty maps mean no shadow tables and no views; the four names are the tables that
   * observers can watch.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker =
    InvalidationTracker(
      this,
      emptyMap(),
      emptyMap(),
      "playlists",
      "playlist_items",
      "ignored_video_uris",
      "favorite_video_uris",
    )

  /** true: the schema has a foreign key, so Room defers foreign key checks while clearing. */
  public override fun clearAllTables() {
    super.performClear(true, "playlists", "playlist_items", "ignored_video_uris", "favorite_video_uris")
  }

  public override fun libraryVideoActionsDao(): LibraryVideoActionsDao = _libraryVideoActionsDao

  public override fun playlistDao(): PlaylistDao = _playlistDao

  private companion object {
    /** Stored in room_master_table; a file holding another hash fails to open instead of being misread. */
    const val IDENTITY_HASH: String = "f8f4216f0cf62ea7a1010549a932d032"
  }
}

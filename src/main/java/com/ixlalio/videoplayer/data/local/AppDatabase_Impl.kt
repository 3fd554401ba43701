package com.ixlalio.videoplayer.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.Lazy
import kotlin.reflect.KClass

/**
 * Room looks this class up by the name `AppDatabase_Impl` and instantiates it through reflection,
 * so it keeps a public no-argument constructor.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
class AppDatabase_Impl : AppDatabase() {
  private val _libraryVideoActionsDao: Lazy<LibraryVideoActionsDao> = lazy {
    LibraryVideoActionsDao_Impl(this)
  }

  private val _playlistDao: Lazy<PlaylistDao> = lazy {
    PlaylistDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, IDENTITY_HASH, IDENTITY_HASH) {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `playlists` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `kind` INTEGER NOT NULL, `cover_uri` TEXT, `created_at` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `playlist_items` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlist_id` INTEGER NOT NULL, `content_uri` TEXT NOT NULL, `display_title` TEXT NOT NULL, `duration_ms` INTEGER NOT NULL, `sort_order` INTEGER NOT NULL, FOREIGN KEY(`playlist_id`) REFERENCES `playlists`(`id`) ON UPDATE RESTRICT ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_items_playlist_id` ON `playlist_items` (`playlist_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_items_playlist_id_sort_order` ON `playlist_items` (`playlist_id`, `sort_order`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ignored_video_uris` (`contentUri` TEXT NOT NULL, `addedAtMillis` INTEGER NOT NULL, PRIMARY KEY(`contentUri`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `favorite_video_uris` (`contentUri` TEXT NOT NULL, `addedAtMillis` INTEGER NOT NULL, PRIMARY KEY(`contentUri`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `playlist_items`")
        connection.execSQL("DROP TABLE IF EXISTS `playlists`")
        connection.execSQL("DROP TABLE IF EXISTS `ignored_video_uris`")
        connection.execSQL("DROP TABLE IF EXISTS `favorite_video_uris`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      /**
       * SQLite leaves foreign keys off unless asked, and the CASCADE from playlists to
       * playlist_items needs them on.
       */
      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      /** Compares each table as found in the file with the table the entities declare. */
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsPlaylists: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPlaylists.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylists.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylists.put("kind", TableInfo.Column("kind", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylists.put("cover_uri", TableInfo.Column("cover_uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylists.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPlaylists: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPlaylists: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPlaylists: TableInfo = TableInfo("playlists", _columnsPlaylists, _foreignKeysPlaylists, _indicesPlaylists)
        val _existingPlaylists: TableInfo = read(connection, "playlists")
        if (!_infoPlaylists.equals(_existingPlaylists)) {
          return RoomOpenDelegate.ValidationResult(false, "playlists(com.ixlalio.videoplayer.data.local.PlaylistEntity).\n Expected:\n" + _infoPlaylists + "\n Found:\n" + _existingPlaylists)
        }
        val _columnsPlaylistItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPlaylistItems.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylistItems.put("playlist_id", TableInfo.Column("playlist_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylistItems.put("content_uri", TableInfo.Column("content_uri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylistItems.put("display_title", TableInfo.Column("display_title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylistItems.put("duration_ms", TableInfo.Column("duration_ms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylistItems.put("sort_order", TableInfo.Column("sort_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPlaylistItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysPlaylistItems.add(TableInfo.ForeignKey("playlists", "CASCADE", "RESTRICT", listOf("playlist_id"), listOf("id")))
        val _indicesPlaylistItems: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesPlaylistItems.add(TableInfo.Index("index_playlist_items_playlist_id", false, listOf("playlist_id"), listOf("ASC")))
        _indicesPlaylistItems.add(TableInfo.Index("index_playlist_items_playlist_id_sort_order", false, listOf("playlist_id", "sort_order"), listOf("ASC", "ASC")))
        val _infoPlaylistItems: TableInfo = TableInfo("playlist_items", _columnsPlaylistItems, _foreignKeysPlaylistItems, _indicesPlaylistItems)
        val _existingPlaylistItems: TableInfo = read(connection, "playlist_items")
        if (!_infoPlaylistItems.equals(_existingPlaylistItems)) {
          return RoomOpenDelegate.ValidationResult(false, "playlist_items(com.ixlalio.videoplayer.data.local.PlaylistItemEntity).\n Expected:\n" + _infoPlaylistItems + "\n Found:\n" + _existingPlaylistItems)
        }
        val _columnsIgnoredVideoUris: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsIgnoredVideoUris.put("contentUri", TableInfo.Column("contentUri", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsIgnoredVideoUris.put("addedAtMillis", TableInfo.Column("addedAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _infoIgnoredVideoUris: TableInfo = TableInfo("ignored_video_uris", _columnsIgnoredVideoUris, mutableSetOf(), mutableSetOf())
        val _existingIgnoredVideoUris: TableInfo = read(connection, "ignored_video_uris")
        if (!_infoIgnoredVideoUris.equals(_existingIgnoredVideoUris)) {
          return RoomOpenDelegate.ValidationResult(false, "ignored_video_uris(com.ixlalio.videoplayer.data.local.IgnoredVideoUriEntity).\n Expected:\n" + _infoIgnoredVideoUris + "\n Found:\n" + _existingIgnoredVideoUris)
        }
        val _columnsFavoriteVideoUris: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFavoriteVideoUris.put("contentUri", TableInfo.Column("contentUri", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavoriteVideoUris.put("addedAtMillis", TableInfo.Column("addedAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _infoFavoriteVideoUris: TableInfo = TableInfo("favorite_video_uris", _columnsFavoriteVideoUris, mutableSetOf(), mutableSetOf())
        val _existingFavoriteVideoUris: TableInfo = read(connection, "favorite_video_uris")
        if (!_infoFavoriteVideoUris.equals(_existingFavoriteVideoUris)) {
          return RoomOpenDelegate.ValidationResult(false, "favorite_video_uris(com.ixlalio.videoplayer.data.local.FavoriteVideoUriEntity).\n Expected:\n" + _infoFavoriteVideoUris + "\n Found:\n" + _existingFavoriteVideoUris)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "playlists", "playlist_items", "ignored_video_uris", "favorite_video_uris")
  }

  /** true: the schema has a foreign key, so Room defers foreign key checks while clearing. */
  public override fun clearAllTables() {
    super.performClear(true, "playlists", "playlist_items", "ignored_video_uris", "favorite_video_uris")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(LibraryVideoActionsDao::class, LibraryVideoActionsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PlaylistDao::class, PlaylistDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun libraryVideoActionsDao(): LibraryVideoActionsDao = _libraryVideoActionsDao.value

  public override fun playlistDao(): PlaylistDao = _playlistDao.value

  private companion object {
    /** Stored in room_master_table; a file holding another hash fails to open instead of being misread. */
    const val IDENTITY_HASH: String = "f8f4216f0cf62ea7a1010549a932d032"
  }
}

package com.ixlalio.videoplayer.data.local

import androidx.room.Database
import androidx.room.RoomDatabase

/** The app's Room database. Room builds [AppDatabase_Impl] for it by name. */
@Database(
    entities = [
        PlaylistEntity::class,
        PlaylistItemEntity::class,
        IgnoredVideoUriEntity::class,
        FavoriteVideoUriEntity::class,
    ],
    version = 1,
    exportSchema = false,
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun libraryVideoActionsDao(): LibraryVideoActionsDao

    abstract fun playlistDao(): PlaylistDao
}

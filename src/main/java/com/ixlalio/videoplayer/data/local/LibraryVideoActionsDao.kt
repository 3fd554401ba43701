/*
 * Declares writes, live queries and one-time reads over the favourite and ignored URI tables,
 * which hold one row per URI.
 */
package com.ixlalio.videoplayer.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/** The favourite and ignored video URI tables. Implemented by [LibraryVideoActionsDao_Impl]. */
@Dao
interface LibraryVideoActionsDao {
    /**
     * REPLACE: adding a URI that is already present overwrites its row, updating addedAtMillis
     * instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addIgnored(entity: IgnoredVideoUriEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addFavorite(entity: FavoriteVideoUriEntity)

    /**
     * There is no ORDER BY, so the list comes in whatever order SQLite returns.
     */
    @Query("SELECT contentUri FROM ignored_video_uris")
    fun observeIgnoredUris(): Flow<List<String>>

    @Query("SELECT contentUri FROM favorite_video_uris")
    fun observeFavoriteUris(): Flow<List<String>>

    /**
     * A one-time read, unlike the observe flow that runs the same query.
     */
    @Query("SELECT contentUri FROM favorite_video_uris")
    suspend fun snapshotFavoriteUris(): List<String>

    @Query("SELECT contentUri FROM ignored_video_uris")
    suspend fun snapshotIgnoredUris(): List<String>

    /**
     * Deleting a URI that is absent changes nothing.
     */
    @Query("DELETE FROM ignored_video_uris WHERE contentUri = :uri")
    suspend fun removeIgnored(uri: String)

    @Query("DELETE FROM favorite_video_uris WHERE contentUri = :uri")
    suspend fun removeFavorite(uri: String)

    @Query("DELETE FROM favorite_video_uris")
    suspend fun deleteAllFavorites()

    @Query("DELETE FROM ignored_video_uris")
    suspend fun deleteAllIgnored()
}

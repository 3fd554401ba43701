package com.ixlalio.videoplayer.data

import com.ixlalio.videoplayer.data.local.LibraryVideoActionsDao
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Read side of the favourite and ignored URI tables. Writes go through [PlaylistRepository], which
 * keeps the system playlists in step with these tables.
 */
class LibraryVideoActionsRepository(private val dao: LibraryVideoActionsDao) {
    /** Content URIs of the liked videos; emits again on every change of the table. */
    val favoriteUris: Flow<Set<String>> = dao.observeFavoriteUris().map { it.toSet() }

    /** Content URIs of the ignored videos; emits again on every change of the table. */
    val ignoredUris: Flow<Set<String>> = dao.observeIgnoredUris().map { it.toSet() }
}

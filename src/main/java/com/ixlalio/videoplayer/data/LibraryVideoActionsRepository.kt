package com.ixlalio.videoplayer.data

import com.ixlalio.videoplayer.data.local.LibraryVideoActionsDao
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Read side of the favourite and ignored URI tables; writes go through [PlaylistRepository]. */
class LibraryVideoActionsRepository(private val dao: LibraryVideoActionsDao) {
    val favoriteUris: Flow<Set<String>> = dao.observeFavoriteUris().map { it.toSet() }

    val ignoredUris: Flow<Set<String>> = dao.observeIgnoredUris().map { it.toSet() }
}

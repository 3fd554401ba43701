/*
 * Builds the app's three ViewModels from repositories that are created lazily from the
 * application's database and shared within one factory. The playlist repository wraps the library
 * actions repository, so every ViewModel from this factory sees the same instances. The
 * application must be a VideoPlayerApp, or the cast fails on first repository use.
 */
package com.ixlalio.videoplayer

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixlalio.videoplayer.data.LibraryVideoActionsRepository
import com.ixlalio.videoplayer.data.PlaylistRepository
import com.ixlalio.videoplayer.library.LibraryViewModel
import com.ixlalio.videoplayer.playback.MainPlaybackViewModel
import com.ixlalio.videoplayer.playlists.PlaylistViewModel

class VideoPlayerViewModelFactory(
    private val application: Application
) : ViewModelProvider.Factory {

    /**
     * Lazy, so the database is first touched only when a ViewModel needs it.
     */
    private val libraryVideoActionsRepository by lazy {
        val db = (application as VideoPlayerApp).database
        LibraryVideoActionsRepository(db.libraryVideoActionsDao())
    }

    private val playlistRepository by lazy {
        val db = (application as VideoPlayerApp).database
        // Reading libraryVideoActionsRepository here creates it first if it does not exist yet.
        PlaylistRepository(db.playlistDao(), libraryVideoActionsRepository)
    }

    /**
     * Each cast is sound because its branch has already checked that modelClass accepts the built
     * instance.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        when {
            // Branches are tried in order, and a supertype also matches, so requesting
            // ViewModel::class.java returns a LibraryViewModel.
            modelClass.isAssignableFrom(LibraryViewModel::class.java) -> {
                return LibraryViewModel(application, libraryVideoActionsRepository, playlistRepository) as T
            }
            modelClass.isAssignableFrom(PlaylistViewModel::class.java) -> {
                return PlaylistViewModel(playlistRepository, libraryVideoActionsRepository) as T
            }
            modelClass.isAssignableFrom(MainPlaybackViewModel::class.java) -> {
                // This path still creates the library actions repository, because
                // playlistRepository depends on it.
                return MainPlaybackViewModel(playlistRepository) as T
            }
            else -> throw IllegalArgumentException("Unknown ViewModel: ${modelClass.name}")
        }
    }
}

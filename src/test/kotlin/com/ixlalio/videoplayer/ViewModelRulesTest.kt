package com.ixlalio.videoplayer

import com.ixlalio.videoplayer.library.LibraryViewModel
import com.ixlalio.videoplayer.playback.MainPlaybackViewModel
import com.ixlalio.videoplayer.start.AndroidHost
import mediastorestub.FolderMediaStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ViewModelRulesTest {
    private val factory by lazy { VideoPlayerViewModelFactory(AndroidHost.app) }

    private fun waitFor(condition: () -> Boolean) {
        repeat(500) { if (condition()) return else AndroidHost.idle(20) }
        assertTrue(condition())
    }

    @Test
    fun newQueueBumpsGenerationAndRestoredQueueStartsPaused() {
        val vm = factory.create(MainPlaybackViewModel::class.java)
        val uris = listOf("a", "b", "c")
        vm.playQueue(uris, listOf("A", "B", "C"), listOf(1L, 2L, 3L), startIndex = 2)
        assertEquals(1, vm.sessionGeneration.value)
        assertEquals(2, vm.playbackRequest.value!!.startIndex)
        assertFalse(vm._pauseAfterRestore)

        val coldStart = factory.create(MainPlaybackViewModel::class.java)
        coldStart.restoreCachedPlayback()
        assertEquals(1, coldStart.sessionGeneration.value)
        assertEquals(uris, coldStart.playbackRequest.value!!.uriStrings)
        assertEquals(2, coldStart.playbackRequest.value!!.startIndex)
        assertTrue(coldStart._pauseAfterRestore)
        coldStart.stopAndClearSession() // the cache lives in objects that outlast the test
    }

    @Test
    fun favouritesFollowAddAndRemoveAndInvalidUriLeavesLibrary() {
        FolderMediaStore.install(File("samples"))
        val vm = factory.create(LibraryViewModel::class.java)
        vm.syncFromFile()
        waitFor { vm.filteredVideos.value.any { it.displayName == "blue-sky.mp4" } }
        val video = vm.filteredVideos.value.first { it.displayName == "blue-sky.mp4" }
        val uri = video.contentUri.toString()
        vm.addFavorite(video)
        waitFor { uri in vm.favoriteUriSet.value }
        vm.removeFavorite(video)
        waitFor { uri !in vm.favoriteUriSet.value }
        vm.removeInvalidUri(uri)
        waitFor { vm.filteredVideos.value.none { it.contentUri == video.contentUri } }
    }
}

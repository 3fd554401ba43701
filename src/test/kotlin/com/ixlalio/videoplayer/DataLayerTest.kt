/*
 * Robolectric tests that drive the app's real database, library scan and duration probe against
 * the sample videos. Some tests go through the UI with launchMain and waitUntilShown; the others
 * call PlaylistRepository, LibraryVideoActionsRepository and the app's library methods directly
 * and advance the app with AndroidHost.idle. actions and repo are built lazily over app.database,
 * and repo is given that same actions instance, so effects made through repo can be checked on
 * actions' flows.
 */
package com.ixlalio.videoplayer

import android.Manifest
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.ixlalio.videoplayer.data.FileStorageManager
import com.ixlalio.videoplayer.data.LibraryVideoActionsRepository
import com.ixlalio.videoplayer.data.LocalVideo
import com.ixlalio.videoplayer.data.PlaylistRepository
import com.ixlalio.videoplayer.data.VideoDurationProbe
import com.ixlalio.videoplayer.library.LibraryViewModel
import com.ixlalio.videoplayer.start.AndroidHost
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import mediastorestub.FolderMediaStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Runs on the JVM under Robolectric's Android environment.
 */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    /**
     * Empty rule: activities come from ActivityScenario in launchMain rather than from the rule.
     */
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Closes every screen a test launched once the test finishes.
     */
    @get:Rule val screens = ClosesScreens()

    private val app get() = AndroidHost.app as VideoPlayerApp
    private val actions by lazy { LibraryVideoActionsRepository(app.database.libraryVideoActionsDao()) }
    private val repo by lazy { PlaylistRepository(app.database.playlistDao(), actions) }
    private val permission = Manifest.permission.READ_MEDIA_VIDEO

    /** A video as the stand-in serves it: ids 1.. in name order of samples/. */
    private fun video(id: Long, name: String = "v$id.mp4") =
        LocalVideo(id, Uri.parse("content://media/external/video/media/$id"), name, 0L, 0L, 0L)

    /**
     * Up to 300 rounds of idle(20), skipping the idle once the condition holds, followed by an
     * assertion so a timeout fails the test.
     */
    private fun await(condition: () -> Boolean) {
        repeat(300) { if (!condition()) AndroidHost.idle(20) }
        assertTrue(condition())
    }

    /**
     * Kinds of the playlists in the first emission, in the repository's order.
     */
    private fun kinds() = runBlocking { repo.playlists.first().map { it.playlist.kind } }

    /**
     * The three durations show that every sample was listed with its length; index 0 is taken
     * because "Playlists" can match more than one node.
     */
    @Test fun libraryListsTheSamplesAndPlaylistsTabShowsTheSystemPlaylists() {
        prepareDevice()
        compose.launchMain("green-field-fragmented.mp4")
        for (duration in listOf("0:04", "0:05", "0:07")) compose.waitUntilShown(duration)
        compose.onAllNodesWithText("Playlists")[0].performClick()
        compose.waitUntilShown("Liked")
        compose.waitUntilShown("Ignored")
    }

    /**
     * Without the permission the first prefetch call loads nothing even after 50 idle rounds;
     * after the grant, a second call fills libraryVideos.
     */
    @Test fun warmPrefetchWaitsForThePermissionAndWarmRescanKeepsKnownDurations() {
        FolderMediaStore.install(File("samples"))
        app.ensureLibraryWarmPrefetch(permission)
        repeat(50) { AndroidHost.idle(20) }
        assertNull(app.libraryVideos.value)
        shadowOf(app).grantPermissions(permission)
        app.ensureLibraryWarmPrefetch(permission)
        val videos = runBlocking { withTimeout(10_000) { app.libraryVideos.filterNotNull().first() } }
        assertEquals(
            listOf("blue-sky.mp4" to 4000L, "green-field-fragmented.mp4" to 5000L, "red-sunset.mp4" to 7000L),
            videos.map { it.displayName to it.durationMs }.sortedBy { it.first },
        )
        // MediaStore has no duration for the fragmented file: a warm rescan takes the kept one, a full one probes.
        val fragmented = video(2).contentUri
        // Seeds a kept duration of 1234 ms for the fragmented file as "ms, tab, URI"; id 2 is that
        // file, being second of the three samples by name.
        FileStorageManager.write("durations.txt", "1234\t$fragmented")
        fun rescan(full: Boolean) = runBlocking { app.rescanLibrary(full) }.single { it.contentUri == fragmented }.durationMs
        // The warm rescan uses the kept 1234, the full rescan probes 5000, and the last warm
        // rescan sees 5000, so the full rescan replaced the kept value.
        assertEquals(1234L, rescan(false))
        assertEquals(5000L, rescan(true))
        assertEquals(5000L, rescan(false))
    }

    @Test fun anIgnoredVideoLeavesTheLibraryUntilItLeavesTheIgnoredPlaylist() {
        FolderMediaStore.install(File("samples"))
        val blue = runBlocking { app.rescanLibrary(false) }.single { it.displayName == "blue-sky.mp4" }
        val vm = LibraryViewModel(app, actions, repo)
        // All three samples are present before anything is ignored.
        await { vm.filteredVideos.value.size == 3 }
        vm.ignoreVideo(blue)
        await { vm.filteredVideos.value.size == 2 && blue !in vm.filteredVideos.value }
        // The kind 2 row, taken here as the ignored playlist, must hold exactly blue, with blue as
        // its first item.
        val ignored = runBlocking { repo.playlists.first() }.single { it.playlist.kind == 2 }
        assertEquals(1 to blue.contentUri.toString(), ignored.itemCount to ignored.firstItemContentUri)
        // Removing that one item from the playlist brings blue back into the filtered library.
        runBlocking { repo.removeItem(repo.observeItems(ignored.playlist.id).first().single().id) }
        await { vm.filteredVideos.value.size == 3 }
    }

    /**
     * Each change through repo must show up in actions' URI sets; the final list of two zero
     * counts also shows that only the two system playlists exist.
     */
    @Test fun favouritesAndTheLikedPlaylistStayInStepBothWays(): Unit = runBlocking {
        val v = video(1)
        val uri = setOf(v.contentUri.toString())
        repo.setFavorite(v, true)
        val liked = repo.playlists.first().single { it.playlist.kind == 1 }
        assertEquals(1, liked.itemCount)
        assertEquals(uri, actions.favoriteUris.first())
        repo.toggleVideo(liked.playlist.id, v)
        assertEquals(emptySet<String>(), actions.favoriteUris.first())
        repo.addVideo(liked.playlist.id, v)
        assertEquals(uri, actions.favoriteUris.first())
        repo.setIgnored(v, true)
        assertEquals(uri, actions.ignoredUris.first())
        repo.removeUriEverywhere(v.contentUri.toString())
        assertEquals(emptySet<String>(), actions.favoriteUris.first() + actions.ignoredUris.first())
        assertEquals(listOf(0, 0), repo.playlists.first().map { it.itemCount })
    }

    /**
     * Adding a twice keeps a single entry at its first position, so the order stays a, b, c;
     * removing a makes b the first item with a count of 2.
     */
    @Test fun playlistItemsKeepTheirOrderAndGoWithTheirPlaylist(): Unit = runBlocking {
        assertEquals(listOf(1, 2), kinds())
        val id = repo.createPlaylist("Trip")
        val (a, b, c) = listOf(video(3), video(1), video(2))
        for (v in listOf(a, b, a, c)) repo.addVideo(id, v)
        val items = repo.observeItems(id).first()
        assertEquals(listOf(a, b, c).map { it.contentUri.toString() }, items.map { it.contentUri })
        repo.removeItems(listOf(items[0].id))
        val row = repo.playlists.first().single { it.playlist.id == id }
        assertEquals(2 to b.contentUri.toString(), row.itemCount to row.firstItemContentUri)
        repo.deletePlaylist(id)
        assertEquals(emptyList<Any>(), repo.observeItems(id).first())
        // Deleting every row still leaves both system kinds in the list.
        for (system in repo.playlists.first()) repo.deletePlaylist(system.playlist.id)
        assertEquals(listOf(1, 2), kinds())
    }

    /**
     * Only the item with no duration is probed, so the count is 1 and the 1 ms item keeps its
     * value.
     */
    @Test fun probeFillsMissingDurationsAndGivesZeroWithoutVideoTrackOrForABrokenBox(): Unit = runBlocking {
        FolderMediaStore.install(File("samples"))
        val id = repo.createPlaylist("P")
        repo.addVideo(id, video(2))
        repo.addVideo(id, video(1).copy(durationMs = 1L))
        assertEquals(1, repo.probeMissingDurations(app, id))
        assertEquals(listOf(5000L, 1L), repo.observeItems(id).first().map { it.durationMs })

        fun probe(bytes: ByteArray) = VideoDurationProbe.probeDurationMs(
            app, Uri.fromFile(File.createTempFile("probe", ".mp4").apply { writeBytes(bytes) }),
        )
        // ISO_8859_1 maps each byte to one char, so the index found is the box's byte offset in
        // the file.
        fun ByteArray.at(box: String, from: Int = 0) = String(this, Charsets.ISO_8859_1).indexOf(box, from)
        val blue = File("samples/blue-sky.mp4").readBytes()
        assertEquals(4000L, probe(blue))
        // Renaming the avc1 sample entry inside stsd to mp4a leaves no video track, so the probe
        // gives 0.
        val audioOnly = blue.copyOf().also { "mp4a".toByteArray().copyInto(it, it.at("avc1", it.at("stsd"))) }
        assertEquals(0L, probe(audioOnly))
        val fragmented = File("samples/green-field-fragmented.mp4").readBytes()
        assertEquals(5000L, probe(fragmented))
        // Cutting the file 40 bytes past the start of the moof name leaves that box broken, so the
        // probe gives 0.
        assertEquals(0L, probe(fragmented.copyOf(fragmented.at("moof") + 40)))
    }
}

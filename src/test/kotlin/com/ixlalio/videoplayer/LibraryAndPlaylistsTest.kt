/*
 * Drives MainActivity through Compose test actions under Robolectric to check library search,
 * playing rows in the mini and full player, the favourite and ignore options, playlist create,
 * cover, rename and delete, adding and removing playlist tracks, the agreement gate on playlist
 * play, and duration formatting. Each test calls launch first, which assigns main, so vm and the
 * node helpers work only after it. Expected texts come from resource strings through the app
 * context, and every wait calls AndroidHost.idle(20) before each check of its condition.
 */
package com.ixlalio.videoplayer

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.ixlalio.videoplayer.data.LegalAgreementCache
import com.ixlalio.videoplayer.playback.MainPlaybackViewModel
import com.ixlalio.videoplayer.playlists.PlaylistViewModel
import com.ixlalio.videoplayer.start.AndroidHost
import com.ixlalio.videoplayer.ui.formatDurationMs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LibraryAndPlaylistsTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val screens = ClosesScreens()
    /**
     * Assigned by launch; vm reads view models through it, so a test must launch before calling
     * vm.
     */
    private lateinit var main: ActivityScenario<MainActivity>

    private fun launch() {
        prepareDevice()
        main = compose.launchMain()
    }

    /**
     * Resolves a string resource, with optional format arguments, from the app context, so
     * expected texts follow the language the app runs in.
     */
    private fun s(id: Int, vararg args: Any) = AndroidHost.app.getString(id, *args)
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    private fun clickIcon(description: String) = compose.onNodeWithContentDescription(description).performClick()
    private fun longClick(text: String) = compose.onNodeWithText(text).performTouchInput { longClick() }
    /**
     * Picks the icon whose description is the string id and whose parent also carries the row
     * text, so the right row's button is hit when every row has the same icon.
     */
    private fun button(id: Int, row: String) = compose.onNode(hasContentDescription(s(id)) and hasParent(hasText(row))).performClick()
    /**
     * onNode expects exactly one matching node, so this only works while a single text field is on
     * screen; it replaces the text rather than appending to it.
     */
    private fun type(text: String) = compose.onNode(hasSetTextAction()).performTextReplacement(text)
    /**
     * onActivity runs the block and returns before vm is read; ViewModelProvider hands back the
     * activity's existing instance of the class, which is the one the screen uses.
     */
    private fun <T : ViewModel> vm(type: Class<T>): T { var vm: T? = null; main.onActivity { vm = ViewModelProvider(it)[type] }; return vm!! }
    /**
     * Polls for up to 5 seconds; waitUntil throws on timeout, which fails the test.
     */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(5_000) { AndroidHost.idle(20); condition() }
    /**
     * Unlike assertDoesNotExist, which checks once, this keeps polling until no node shows the
     * text.
     */
    private fun gone(text: String) = waitFor { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    @Test fun searchNarrowsTheLibrary() {
        launch()
        // Uppercase input that still finds blue-sky.mp4, so the search has to ignore case.
        compose.onNodeWithText(s(R.string.search_videos_hint)).performTextInput("BLUE")
        compose.waitUntilShown(s(R.string.library_recent_count, 1))
        compose.onNodeWithText("blue-sky.mp4").assertExists()
        gone("red-sunset.mp4")
    }

    @Test fun libraryRowsPlayInTheMiniAndTheFullPlayer() {
        launch()
        // Agreed first, so tapping a row makes a playback request instead of raising the agreement
        // dialog seen in playlistPlayWithoutTheAgreementLeadsToSettings.
        LegalAgreementCache.agree()
        val playback = vm(MainPlaybackViewModel::class.java)
        // Title at the start index of the latest request, or null while no request exists.
        val playing = { playback.playbackRequest.value?.run { titles[startIndex] } }
        type("s") // blue-sky and red-sunset: both rows in view
        click("blue-sky.mp4")
        waitFor { playing() == "blue-sky.mp4" }
        assertEquals(2, playback.playbackRequest.value!!.titles.size) // the shown list
        assertFalse(playback.fullPlayerVisible.value)
        type("red") // the mini player leaves room for one row
        // The row's open button both switches the item and shows the full player; the wait needs
        // both to hold.
        button(R.string.cd_open_fullscreen_player, "red-sunset.mp4")
        waitFor { playing() == "red-sunset.mp4" && playback.fullPlayerVisible.value }
    }

    @Test fun libraryOptionsFavouriteAndIgnore() {
        launch()
        val green = "green-field-fragmented.mp4"
        type("green") // one row each, whatever the rows' order
        // Add, remove, then add again: the sheet's label follows the state, and green ends as a
        // favourite so the Liked playlist can show it below.
        button(R.string.cd_more, green)
        click(s(R.string.sheet_add_favorite))
        button(R.string.cd_more, green)
        click(s(R.string.sheet_remove_favorite)) // the sheet shows the state and turns it off
        button(R.string.cd_more, green)
        click(s(R.string.sheet_add_favorite))
        type("red")
        button(R.string.cd_more, "red-sunset.mp4")
        // Ignoring takes the row out of the library list, which gone waits for.
        click(s(R.string.sheet_ignore_video))
        gone("red-sunset.mp4")
        click(s(R.string.tab_playlists))
        compose.waitUntilShown(s(R.string.system_playlist_liked))
        click(s(R.string.system_playlist_liked))
        compose.waitUntilShown(green)
    }

    @Test fun createCoverRenameAndDeleteAPlaylist() {
        launch()
        click(s(R.string.tab_playlists))
        clickIcon(s(R.string.cd_new_playlist))
        // Only spaces typed, so creation goes ahead with the default name checked below.
        type("   ")
        click(s(R.string.action_create))
        val name = s(R.string.default_playlist_name) // for the blank name
        compose.waitUntilShown(name)
        longClick(s(R.string.system_playlist_liked)) // system playlists have no context menu
        gone(s(R.string.playlist_context_title))

        // A lambda so each wait rereads the view model's current list; true once any playlist has
        // a cover URI.
        val covered = { vm(PlaylistViewModel::class.java).playlists.value.any { it.playlist.coverUri != null } }
        longClick(name)
        click(s(R.string.playlist_context_cover))
        click(s(R.string.playlist_cover_pick_image))
        // A 4x4 PNG written to a temp file serves as the picked image.
        val image = File.createTempFile("cover", ".png")
        image.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Robolectric records started activities instead of running them: the recorded request is
        // checked to be an open-document picker, then answered with RESULT_OK and the file's URI.
        main.onActivity {
            val pick = shadowOf(it).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.action)
            shadowOf(it).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        }
        waitFor(covered)
        longClick(name)
        click(s(R.string.playlist_context_cover))
        // Clearing the custom cover leaves no playlist with a cover URI, which the wait below
        // checks.
        click(s(R.string.playlist_cover_clear_custom))
        waitFor { !covered() }

        longClick(name)
        click(s(R.string.playlist_context_rename))
        type("Trips")
        click(s(R.string.action_confirm))
        compose.waitUntilShown("Trips")
        longClick("Trips")
        click(s(R.string.playlist_context_delete))
        click(s(R.string.action_delete)) // the confirmation
        gone("Trips")
    }

    /**
     * Shared setup for the playlist detail tests: launches, puts librarySearch into the library's
     * field (an empty string clears it), creates a playlist named Trips and opens it.
     */
    private fun openNewPlaylist(librarySearch: String = "") {
        launch()
        type(librarySearch)
        click(s(R.string.tab_playlists))
        clickIcon(s(R.string.cd_new_playlist))
        type("Trips")
        click(s(R.string.action_create))
        compose.waitUntilShown("Trips")
        click("Trips")
    }

    /** The sheet has its own search: the Library's query does not narrow it. */
    @Test fun addFromLibraryThenRemoveTheSelected() {
        // The library is narrowed to red first, yet blue-sky must still be offered in the sheet.
        openNewPlaylist(librarySearch = "red")
        clickIcon(s(R.string.cd_add_videos))
        type("s") // red-sunset and blue-sky
        val green = "green-field-fragmented.mp4"
        // green-field-fragmented.mp4 has no letter s, so the sheet's own search hides it.
        gone(green)
        click("red-sunset.mp4")
        click("blue-sky.mp4")
        click(s(R.string.action_confirm))
        // Two picks confirmed give playlist_track_count with 2.
        compose.waitUntilShown(s(R.string.playlist_track_count, 2))
        // In the reopened sheet green is listed again, while blue-sky, now a track, is not offered
        // a second time.
        clickIcon(s(R.string.cd_add_videos))
        assertEquals(1, compose.onAllNodesWithText("blue-sky.mp4").fetchSemanticsNodes().size) // the list's row only
        click(green)
        click(s(R.string.action_confirm))
        compose.waitUntilShown(s(R.string.playlist_track_count, 3))
        button(R.string.cd_more, green)
        click(s(R.string.sheet_remove_from_playlist)) // the options sheet's own removal
        compose.waitUntilShown(s(R.string.playlist_track_count, 2))

        // A long press starts selection on red-sunset; a plain click then adds blue-sky, giving a
        // count of 2.
        longClick("red-sunset.mp4")
        click("blue-sky.mp4")
        compose.onNodeWithText(s(R.string.selection_count, 2)).assertExists()
        // The toolbar's delete icon first, then the dialog button with the same label.
        clickIcon(s(R.string.action_delete))
        click(s(R.string.action_delete))
        compose.waitUntilShown(s(R.string.playlist_track_count, 0))
        gone("red-sunset.mp4")
    }

    /**
     * No agreement is given here: tapping a track raises the agreement dialog, whose confirm
     * button opens the privacy section of settings without any playback request.
     */
    @Test fun playlistPlayWithoutTheAgreementLeadsToSettings() {
        openNewPlaylist()
        clickIcon(s(R.string.cd_add_videos))
        click("blue-sky.mp4")
        click(s(R.string.action_confirm))
        compose.waitUntilShown(s(R.string.playlist_track_count, 1))
        click("blue-sky.mp4")
        click(s(R.string.legal_agreement_dialog_confirm))
        compose.waitUntilShown(s(R.string.settings_section_privacy))
        assertEquals(null, vm(MainPlaybackViewModel::class.java).playbackRequest.value)
    }

    /**
     * 0 shows the dashes; 3,599,999 ms is one ms short of an hour, so the whole seconds 3,599 give
     * 59:59 with no hour field; 36,061,000 ms is 36,061 s, that is 10 h 1 min 1 s.
     */
    @Test fun durationFormatAtItsBoundaries() {
        mapOf(0L to "--:--", 3_599_999L to "59:59", 36_061_000L to "10:01:01")
            .forEach { (ms, text) -> assertEquals(text, ms.formatDurationMs()) }
    }
}

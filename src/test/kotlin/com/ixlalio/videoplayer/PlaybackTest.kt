/*
 * Every test starts with the agreement given, no cached queue and no running timer, then launches
 * MainActivity and follows playback through the MediaController held by MainPlaybackViewModel.
 * names is read from the screen after each launch, so row order comes from what the library shows.
 * Each wait calls AndroidHost.idle(20) between checks so the controller and screen can advance.
 */
package com.ixlalio.videoplayer

import android.content.pm.ActivityInfo
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.media3.common.ForwardingPlayer
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.test.core.app.ActivityScenario
import com.ixlalio.videoplayer.data.FileStorageManager
import com.ixlalio.videoplayer.data.LegalAgreementCache
import com.ixlalio.videoplayer.data.PlaybackCacheManager
import com.ixlalio.videoplayer.data.SleepTimerManager
import com.ixlalio.videoplayer.playback.MainPlaybackViewModel
import com.ixlalio.videoplayer.player.ui.ScrubberState
import com.ixlalio.videoplayer.start.AndroidHost
import kotlinx.coroutines.MainScope
import mediastorestub.FolderMediaStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** Playing, the mini bar, the full player, the sleep timer's pause and the cold-start restore, through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val tmp = TemporaryFolder()
    /**
     * Assigned by launch, which every test reaches directly or through play; tearDown closes
     * scenario.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var names: List<String>
    /**
     * A getter, so each read asks the current activity's provider; after a relaunch it returns the
     * new activity's view model.
     */
    private val vm get() = ViewModelProvider(activity)[MainPlaybackViewModel::class.java]

    @Before fun setUp() {
        prepareDevice()
        LegalAgreementCache.agree()
        // These managers keep their state across tests, so both are reset before each one.
        PlaybackCacheManager.clear()
        SleepTimerManager.cancel()
    }

    // A screen left open would go on composing in the next test.
    @After fun tearDown() = scenario.close()

    private fun launch(text: String = "blue-sky.mp4") {
        scenario = compose.launchMain(text)
        scenario.onActivity { activity = it }
        // The mp4 titles in the order the screen lists them, which tests compare with the
        // controller's queue.
        names = AndroidHost.screenTexts(activity).filter { it.endsWith(".mp4") }
    }

    private fun until(timeout: Long = 10_000, condition: () -> Boolean) =
        compose.waitUntil(timeout) { AndroidHost.idle(20); condition() }

    /**
     * Lets ms of real time pass while idling the host, for checking that something does not happen
     * within that time.
     */
    private fun pass(ms: Long) {
        val end = System.currentTimeMillis() + ms
        until { System.currentTimeMillis() > end }
    }

    /** Taps the library row [title] (the first row if null) and waits until it plays. */
    private fun play(title: String? = null): MediaController {
        launch()
        compose.onNodeWithText(title ?: names[0]).performClick()
        until { vm.mediaController.value?.isPlaying == true }
        return vm.mediaController.value!!
    }

    private fun described(label: String) = compose.onAllNodes(hasContentDescription(label)).fetchSemanticsNodes().isNotEmpty()

    private fun tap(id: Int) = compose.onNodeWithContentDescription(activity.getString(id)).performClick()

    /**
     * Uses the mini bar node that has both the open description and the title, then waits for the
     * full player's lyrics placeholder.
     */
    private fun openFullPlayer(title: String) {
        compose.onNode(hasContentDescription(activity.getString(R.string.cd_open_fullscreen_player)) and hasText(title)).performClick()
        compose.waitUntilShown(activity.getString(R.string.lyrics_placeholder))
    }

    @Test fun tappedRowPlaysItsQueueWithTitlesInTheMiniBar() {
        val c = play("blue-sky.mp4")
        // The whole shown list becomes the queue in screen order, each item titled in its
        // metadata.
        assertEquals(names, List(c.mediaItemCount) { c.getMediaItemAt(it).mediaMetadata.title.toString() })
        assertEquals(names.indexOf("blue-sky.mp4"), c.currentMediaItemIndex)
        compose.onNode(hasContentDescription(activity.getString(R.string.cd_open_fullscreen_player)) and hasText("blue-sky.mp4")).assertExists()
    }

    @Test fun miniBarAndFullPlayerControlsActOnThePlayer() {
        val c = play()
        // Pausing is checked through playWhenReady, since isPlaying is also false while buffering.
        tap(R.string.cd_play_pause)
        until { !c.playWhenReady }
        tap(R.string.cd_play_pause)
        until { c.isPlaying }
        tap(R.string.cd_next)
        // play started at names[0], so next lands on index 1.
        until { c.currentMediaItemIndex == 1 }
        openFullPlayer(names[1])
        tap(R.string.cd_previous)
        until { c.currentMediaItemIndex == 0 }
        // One repeat tap has to reach REPEAT_MODE_ALL; shuffle is found by its
        // playlist_play_shuffle description.
        tap(R.string.cd_repeat_toggle)
        tap(R.string.playlist_play_shuffle)
        until { c.repeatMode == Player.REPEAT_MODE_ALL && c.shuffleModeEnabled }
        tap(R.string.cd_play_pause)
        until { !c.playWhenReady }
    }

    /** A landscape window without Expand: the portrait layout keeps its controls in view. */
    @Config(qualifiers = "w760dp-h360dp-land")
    @Test fun landscapeHidesControlsTogglesOnTapAndDoubleTapSeeksWithinTheItem() {
        launch()
        compose.onNode(hasSetTextAction()).performTextReplacement("red") // the short window shows one row
        compose.onNodeWithText("red-sunset.mp4").performClick()
        until { vm.mediaController.value?.isPlaying == true }
        val c = vm.mediaController.value!!
        // Paused so the position stays where seekTo puts it and the double-tap steps give exact
        // values.
        c.pause()
        openFullPlayer("red-sunset.mp4")
        compose.onNodeWithContentDescription(activity.getString(R.string.cd_play_pause)).assertIsDisplayed()
        tap(R.string.cd_expand)
        // Expand requests landscape, and the controls then hide, seen as the collapse description
        // leaving.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        val collapse = activity.getString(R.string.cd_collapse)
        until { !described(collapse) }
        // From 1,000 ms a double tap on the left quarter goes back 3 s and stops at 0 instead of
        // going negative.
        c.seekTo(1_000)
        compose.onRoot().performTouchInput { doubleClick(Offset(width * 0.25f, centerY)) }
        compose.onNodeWithText("-3s").assertExists()
        until { c.currentPosition == 0L }
        // From 0 a double tap on the right quarter goes forward 3 s, to 3,000.
        compose.onRoot().performTouchInput { doubleClick(Offset(width * 0.75f, centerY)) }
        compose.onNodeWithText("+3s").assertExists()
        until { c.currentPosition == 3_000L }
        // A single tap in the centre brings the controls back.
        compose.onRoot().performTouchInput { click(center) }
        until { described(collapse) }
        tap(R.string.cd_collapse)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
    }

    /** The panel goes once a good item plays; Remove takes out the failing item only. */
    @Test fun playbackErrorOffersRemovalThatDropsTheItemAndStops() {
        val dir = tmp.newFolder()
        // blue-sky gets the older modification time and broken.mp4 the newer; broken.mp4 holds
        // plain text, so the player fails on it.
        File("samples/blue-sky.mp4").copyTo(File(dir, "blue-sky.mp4")).setLastModified(1_000_000_000_000L)
        File(dir, "broken.mp4").apply { writeText("not a video") }.setLastModified(2_000_000_000_000L)
        FolderMediaStore.folder = dir
        launch("broken.mp4")
        compose.onNodeWithText("broken.mp4").performClick()
        openFullPlayer("broken.mp4")
        val failed = activity.getString(R.string.error_playback_failed)
        compose.waitUntilShown(failed)
        // Next, then play, moves to the good item; the wait needs both playing and the failure
        // text gone.
        tap(R.string.cd_next)
        tap(R.string.cd_play_pause)
        until { vm.mediaController.value!!.isPlaying && compose.onAllNodesWithText(failed).fetchSemanticsNodes().isEmpty() }
        // Back to the broken item through the controller so the error shows again for the removal.
        vm.mediaController.value!!.seekToPreviousMediaItem()
        compose.waitUntilShown(failed)
        compose.onNodeWithText(activity.getString(R.string.cd_remove)).performClick()
        // The removal stops playback until the controller is null, keeps blue-sky in the library
        // and leaves no saved queue.
        until { vm.mediaController.value == null }
        compose.waitUntilShown("blue-sky.mp4")
        compose.onNodeWithText("broken.mp4").assertDoesNotExist()
        assertNull(PlaybackCacheManager.load())
    }

    /** Closed while playing, then a new process: the queue comes back paused where it was. */
    @Test fun coldStartRestoresTheCachedQueuePausedAtItsPosition() {
        val playing = play("red-sunset.mp4")
        val index = playing.currentMediaItemIndex
        // At least one second in, so the saved position is clearly past the start.
        until { playing.currentPosition >= 1_000L }
        // After the close, prepareDevice and the two init calls set the app up again before the
        // cached state is read.
        scenario.close()
        prepareDevice() // the old process's service is gone with it
        FileStorageManager.init(AndroidHost.app)
        PlaybackCacheManager.init(AndroidHost.app)
        // The position saved at close; the restored controller must land on exactly this value.
        val position = PlaybackCacheManager.load()!!.positionMs
        assertTrue(position >= 1_000L)
        launch("red-sunset.mp4")
        until { vm.mediaController.value?.currentPosition == position }
        val c = vm.mediaController.value!!
        assertEquals(index, c.currentMediaItemIndex)
        // The restored queue waits paused: playWhenReady is false.
        assertFalse(c.playWhenReady)
        compose.onNode(hasContentDescription(activity.getString(R.string.cd_open_fullscreen_player)) and hasText("red-sunset.mp4")).assertExists()
    }

    @Test fun sleepTimerPausesOnlyOnce() {
        val c = play()
        SleepTimerManager.start(1)
        // The ticks are driven by hand, so the timer gets near its end without waiting; the wait
        // then sees the pause and the timer no longer running.
        repeat(58) { SleepTimerManager.tick() }
        until { !c.playWhenReady }
        assertFalse(SleepTimerManager.isRunning())
        // Played again by hand; 2.5 s later playWhenReady is still true, so the finished timer
        // does not pause a second time.
        c.play()
        pass(2_500)
        assertTrue(c.playWhenReady)
    }

    @Test fun scrubberClampsToTheItemAndItsSettleStopsWhenTheItemChanges() {
        val c = play("red-sunset.mp4")
        // The player never gets to the target, so only the item change ends the settle.
        val player = object : ForwardingPlayer(c) {
            override fun getCurrentPosition() = 0L
            override fun seekTo(positionMs: Long) {}
        }
        val state = ScrubberState(player)
        state.sync()
        // -500 is clamped up to 0 and Long.MAX_VALUE down to the item's duration, so positionMs
        // stays within 0..duration.
        state.scrubTo(-500)
        assertEquals(0L, state.positionMs)
        state.scrubTo(Long.MAX_VALUE)
        assertEquals(c.duration, state.positionMs)
        state.scrubTo(3_000)
        // After finishScrub the settle waits for the player to reach 3,000; with the position
        // stuck at 0 it is still scrubbing 500 ms later.
        state.finishScrub(MainScope())
        pass(500)
        assertTrue(state.scrubbing)
        // The real controller moves to the next item, wrapping to 0 after the last; that change
        // has to end the settle within a second and clear settleJob.
        c.seekTo((c.currentMediaItemIndex + 1) % c.mediaItemCount, 0)
        until(1_000) { !state.scrubbing }
        assertNull(state.settleJob)
    }
}

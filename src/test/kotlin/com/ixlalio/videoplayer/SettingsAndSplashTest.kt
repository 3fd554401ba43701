/*
 * Checks the splash's hand-off to MainActivity, the agreement gate before play, and settings that
 * change the library filter, the storage folder, the sleep timer, the theme colour and the
 * language. Every test but the splash one launches MainActivity and finds controls by their
 * English labels. Settings has several Apply buttons, picked by their index in screen order;
 * scroll brings a node into view first.
 */
package com.ixlalio.videoplayer

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.ixlalio.videoplayer.data.FileStorageManager
import com.ixlalio.videoplayer.data.PlaybackCacheManager
import com.ixlalio.videoplayer.data.SleepTimerManager
import com.ixlalio.videoplayer.playback.MainPlaybackViewModel
import com.ixlalio.videoplayer.ui.theme.ThemeColorManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsAndSplashTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val screens = ClosesScreens()

    /** The managers are objects that outlive a test's app: no saved queue, no timer. */
    @Before fun freshDevice() {
        prepareDevice()
        PlaybackCacheManager.clear()
        SleepTimerManager.cancel()
    }

    /**
     * The agreement notice in settings; clicking Agree makes it disappear.
     */
    private val notice = "Videos can be played after you accept the user agreement. Do you accept it?"

    private fun click(text: String, scroll: Boolean = false) =
        compose.onNodeWithText(text).apply { if (scroll) performScrollTo() }.performClick()

    /** Under the compose rule the splash's delay runs on the rule's clock. */
    @Test fun splashGoesOnByItselfAndOnSkip() {
        // Nothing starts before the rule's clock moves on by 1,600 ms; then MainActivity is
        // started and the splash finishes.
        val timed = Robolectric.buildActivity(SplashActivity::class.java).setup()
        compose.waitForIdle()
        assertNull(shadowOf(timed.get()).nextStartedActivity)
        compose.mainClock.advanceTimeBy(1600)
        compose.waitForIdle()
        assertEquals(MainActivity::class.java.name, shadowOf(timed.get()).nextStartedActivity.component?.className)
        assertTrue(timed.get().isFinishing)
        timed.pause().stop().destroy()

        // Skip starts MainActivity at once; nextStartedActivity takes the recorded intent off the
        // list, so the null after the later clock advance shows no second start.
        val skipped = Robolectric.buildActivity(SplashActivity::class.java).setup()
        click("Skip")
        compose.waitForIdle()
        assertEquals(MainActivity::class.java.name, shadowOf(skipped.get()).nextStartedActivity.component?.className)
        // The timer's later call starts nothing more.
        compose.mainClock.advanceTimeBy(1600)
        compose.waitForIdle()
        assertNull(shadowOf(skipped.get()).nextStartedActivity)
    }

    @Test fun playWaitsForTheAgreementGivenInSettings() {
        val main = compose.launchMain()
        var vm: MainPlaybackViewModel? = null
        main.onActivity { vm = ViewModelProvider(it)[MainPlaybackViewModel::class.java] }
        click("blue-sky.mp4")
        // A tap before agreeing shows a dialog and makes no playback request.
        compose.onNodeWithText("使用须知").assertExists()
        assertNull(vm!!.playbackRequest.value)
        click("去设置")
        compose.onNodeWithText(notice).assertExists()
        click("Agree", true)
        compose.onNodeWithText(notice).assertDoesNotExist()
        click("Library")
        compose.waitUntilShown("blue-sky.mp4")
        click("blue-sky.mp4")
        compose.waitForIdle()
        // After agreeing, the same tap gives a request that starts at blue-sky.
        val request = vm!!.playbackRequest.value!!
        assertEquals("blue-sky.mp4", request.titles[request.startIndex])
    }

    @Test fun durationRangeStoragePathAndSleepTimerTakeEffect() {
        compose.launchMain()
        click("Settings")
        // Kept to check that a failed Apply leaves the storage path unchanged.
        val path = FileStorageManager.storagePath
        val file = File.createTempFile("plain", ".txt")
        // The folder path lies under a regular file, so it cannot be created: a toast says so and
        // storagePath stays as it was.
        compose.onNodeWithText("Folder path").performScrollTo().performTextInput("${file.path}/videos")
        compose.onAllNodesWithText("Apply")[1].performScrollTo().performClick()
        assertEquals("Could not create this folder", ShadowToast.getTextOfLatestToast())
        assertEquals(path, FileStorageManager.storagePath)

        // The timer's Apply shows 30:00; moving the rule's clock on by 2,100 ms takes off two
        // whole seconds, to 29:58.
        compose.onAllNodesWithText("Apply")[2].performScrollTo().performClick()
        compose.onNodeWithText("Stops in 30:00").assertExists()
        compose.mainClock.advanceTimeBy(2100)
        compose.onNodeWithText("Stops in 29:58").assertExists()
        click("Cancel timer", true)
        assertFalse(SleepTimerManager.isRunning())

        // With Min set to 5, the library narrows to 2 videos and blue-sky.mp4 is no longer listed.
        compose.onNodeWithText("Min").performScrollTo().performTextReplacement("5")
        compose.onAllNodesWithText("Apply")[0].performScrollTo().performClick()
        click("Library")
        compose.waitUntilShown("2 videos")
        compose.onNodeWithText("blue-sky.mp4").assertDoesNotExist()
    }

    /** At 360 dp every preset circle shows whole. */
    @Config(qualifiers = "w360dp-h640dp")
    @Test fun themeColourAndLanguageApply() {
        compose.launchMain()
        click("Settings")
        // The preset circles: clickables with neither text nor a description.
        val presets = compose.onAllNodes(hasClickAction() and !hasText("", true) and !hasContentDescription("", true))
            .fetchSemanticsNodes()
        // One clickable for each preset entry, each exactly as tall as it is wide.
        assertEquals(ThemeColorManager.PresetTheme.entries.size, presets.size)
        presets.forEach { assertEquals(it.size.height, it.size.width) }
        click("Custom colour", true)
        // An incomplete #12 puts the field in its error state; its label then reads Invalid colour
        // value, the text used to find it again.
        compose.onNodeWithText("Enter a colour value").performScrollTo().performTextInput("#12")
        compose.onNodeWithText("Invalid colour value").assertExists()
        compose.onNodeWithText("Enter a colour value").assertDoesNotExist()
        // #FF0000 applied gives Color.Red and sets the preset name to custom.
        compose.onNodeWithText("Invalid colour value").performTextReplacement("#FF0000")
        compose.onAllNodesWithText("Apply")[0].performScrollTo().performClick()
        assertEquals(Color.Red, ThemeColorManager.themeColor)
        assertEquals("custom", ThemeColorManager.currentPresetName)

        // The language choice applies on screen at once: the wait needs a text in the new language
        // to appear.
        click("中文", true)
        compose.waitUntilShown("视频库")
    }

}

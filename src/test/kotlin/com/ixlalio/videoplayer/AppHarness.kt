package com.ixlalio.videoplayer

import android.Manifest
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import com.ixlalio.videoplayer.player.service.MediaPlaybackService
import com.ixlalio.videoplayer.start.AndroidHost
import mediastorestub.FolderMediaStore
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.robolectric.Shadows.shadowOf
import java.io.File

private val opened = mutableListOf<ActivityScenario<MainActivity>>()

/** Closes the screens a test opened with [launchMain]: one left open would go on composing in the next test. */
class ClosesScreens : TestWatcher() {
    override fun finished(description: Description) = opened.onEach { it.close() }.clear()
}

/** The sample videos as the device library, the video permission granted, and the playback service bindable. */
fun prepareDevice(videos: File = File("samples")): MediaPlaybackService {
    FolderMediaStore.install(videos)
    shadowOf(AndroidHost.app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO)
    return AndroidHost.bindPlaybackService()
}

/** Launches MainActivity on a prepared device and waits until [text] shows. */
fun ComposeTestRule.launchMain(text: String = "blue-sky.mp4"): ActivityScenario<MainActivity> {
    val scenario = ActivityScenario.launch(MainActivity::class.java)
    opened += scenario
    waitUntilShown(text)
    return scenario
}

/** Advances the app (the host's part included) until [text] is on the screen. */
fun ComposeTestRule.waitUntilShown(text: String, substring: Boolean = false) {
    waitUntil(10_000) {
        AndroidHost.idle(20)
        onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }
}

package com.ixlalio.videoplayer

import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.ixlalio.videoplayer.data.DurationFilterManager
import com.ixlalio.videoplayer.data.FileStorageManager
import com.ixlalio.videoplayer.data.LanguageManager
import com.ixlalio.videoplayer.data.LegalAgreementCache
import com.ixlalio.videoplayer.data.PlaybackCacheManager
import com.ixlalio.videoplayer.data.SleepTimerManager
import com.ixlalio.videoplayer.start.AndroidHost
import com.ixlalio.videoplayer.start.AndroidHost.app
import com.ixlalio.videoplayer.ui.theme.ThemeColorManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsStateTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val screens = ClosesScreens()

    private fun openSettings() = compose.run {
        prepareDevice()
        launchMain().also { onNodeWithText("Settings").performClick() }
    }

    @Test
    fun languageChangeShowsAfterRecreateAndIsKept() {
        openSettings()
        compose.onNodeWithText("中文").performClick()
        compose.waitUntilShown("设置")
        LanguageManager.init(app)
        assertEquals(LanguageManager.AppLanguage.Chinese, LanguageManager.currentLanguage)
    }

    @Test
    fun customColourShowsInHeaderAndIsKept() {
        val main = openSettings()
        compose.onNodeWithText("Custom colour").performClick()
        compose.onNodeWithText("Enter a colour value").performTextInput("#D00000")
        compose.onAllNodesWithText("Apply")[0].performClick()
        compose.onNodeWithText("Library").performClick()
        val at = compose.onNodeWithText("3 videos").fetchSemanticsNode().boundsInWindow
        val png = File("target/theme.png")
        main.onActivity { AndroidHost.screenshot(it, png) }
        val header = BitmapFactory.decodeFile(png.path).getPixel(at.left.toInt(), at.top.toInt())
        Color(header).run { assertTrue(red > 0.6f && blue < 0.2f) }
        ThemeColorManager.init(app)
        assertEquals(Color(0xFFD00000), ThemeColorManager.themeColor)
    }

    @Test
    fun agreementFalseUntilAgreedInSettingsAndKept() {
        openSettings()
        assertFalse(LegalAgreementCache.hasAgreed)
        compose.onNodeWithText("Agree").performScrollTo().performClick()
        LegalAgreementCache.init(app)
        assertTrue(LegalAgreementCache.hasAgreed)
    }

    @Test
    fun durationRangeFiltersAtItsEndsAndIsKept() = with(DurationFilterManager) {
        setRange(10, 20)
        init(app)
        val accepted = listOf(0L, 9_999L, 10_000L, 20_000L, 20_001L).map(::accepts)
        assertEquals(listOf(false, false, true, true, false), accepted)
        setRange(0, 0)
        assertTrue(accepts(0L) && accepts(Long.MAX_VALUE))
    }

    @Test
    fun storageFolderMovesFilesRefusesInvalidPathAndIsKept() = with(FileStorageManager) {
        write("a.txt", "A")
        flushAll()
        val old = File(storagePath, "a.txt")
        assertTrue(old.isFile)
        assertFalse(setStoragePath(" ") || setStoragePath(File(old, "sub").path))
        val dir = File(app.filesDir, "store")
        assertTrue(setStoragePath(dir.path))
        assertEquals("A", File(dir, "a.txt").readText())
        assertFalse(old.exists() || needsStoragePermission())
        init(app)
        assertEquals(dir.path, storagePath)
    }

    @Test
    fun sleepTimerExpiresOnce() {
        SleepTimerManager.start(1)
        assertEquals(listOf(60), (1..61).filter { SleepTimerManager.tick() })
        assertFalse(SleepTimerManager.isRunning())
    }

    @Test
    fun playbackCacheSurvivesRestartUntilCleared() = with(PlaybackCacheManager) {
        val uris = listOf("u1", "u2")
        save(uris, uris, listOf(1L, 2L), 0, 0L)
        updateProgress(1, 5_000L)
        FileStorageManager.flushAll()
        init(app)
        assertEquals(PlaybackCacheManager.CachedPlayback(uris, uris, listOf(1L, 2L), 1, 5_000L), load())
        assertTrue(hasCachedPlayback.value)
        clear()
        init(app)
        assertNull(load())
        assertFalse(hasCachedPlayback.value)
    }
}

/*
 * Checks under Robolectric that two settings survive a fresh init(app): the duration range, where
 * 0 to 0 accepts any length, and the storage folder, where a change moves existing files.
 */
package com.ixlalio.videoplayer

import com.ixlalio.videoplayer.data.DurationFilterManager
import com.ixlalio.videoplayer.data.FileStorageManager
import com.ixlalio.videoplayer.start.AndroidHost.app
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsStateTest {
    @Test
    fun durationRangeIsKeptAndZeroMeansNoLimit() = with(DurationFilterManager) {
        setRange(10, 20)
        // Calling init after setRange shows that the range was stored and not only held in memory.
        init(app)
        assertEquals(10 to 20, minDurationSec to maxDurationSec)
        setRange(0, 0)
        assertTrue(accepts(0L) && accepts(Long.MAX_VALUE))
    }

    @Test
    fun storageFolderMovesFilesAndIsKept() = with(FileStorageManager) {
        write("a.txt", "A")
        flushAll()
        val old = File(storagePath, "a.txt")
        assertTrue(old.isFile)
        val dir = File(app.filesDir, "store")
        assertTrue(setStoragePath(dir.path))
        assertEquals("A", File(dir, "a.txt").readText())
        // The move must leave no copy behind, and a folder under app.filesDir must need no storage
        // permission.
        assertFalse(old.exists() || needsStoragePermission())
        init(app)
        assertEquals(dir.path, storagePath)
    }
}

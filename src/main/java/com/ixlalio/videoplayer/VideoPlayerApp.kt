package com.ixlalio.videoplayer

import android.app.Application
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.room.Room
import com.ixlalio.videoplayer.data.DurationFilterManager
import com.ixlalio.videoplayer.data.FileStorageManager
import com.ixlalio.videoplayer.data.LanguageManager
import com.ixlalio.videoplayer.data.LegalAgreementCache
import com.ixlalio.videoplayer.data.LocalVideo
import com.ixlalio.videoplayer.data.PlaybackCacheManager
import com.ixlalio.videoplayer.data.VideoLibraryScanner
import com.ixlalio.videoplayer.data.local.AppDatabase
import com.ixlalio.videoplayer.ui.theme.ThemeColorManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** Holds the database and the scanned video library, and sets up the managers before any activity starts. */
class VideoPlayerApp : Application() {
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    val database: AppDatabase by lazy {
        Room.databaseBuilder(this, AppDatabase::class.java, "video_player.db").build()
    }

    private val _libraryVideos = MutableStateFlow<List<LocalVideo>?>(null)

    /** null until the first scan has finished. */
    val libraryVideos: StateFlow<List<LocalVideo>?> = _libraryVideos.asStateFlow()

    /** One scan at a time; a rescan asked for during a scan runs after it. */
    private val scanMutex = Mutex()

    private var warmPrefetchJob: Job? = null

    override fun onCreate() {
        super.onCreate()
        LanguageManager.init(this)
        LegalAgreementCache.init(this)
        FileStorageManager.init(this)
        PlaybackCacheManager.init(this)
        DurationFilterManager.init(this)
        ThemeColorManager.init(this)
    }

    /** Starts a scan when [permission] is granted and no scan has finished or is running. */
    fun ensureLibraryWarmPrefetch(permission: String) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) return
        synchronized(this) {
            if (_libraryVideos.value != null || warmPrefetchJob?.isActive == true || scanMutex.isLocked) return
            warmPrefetchJob = appScope.launch { rescanLibrary(full = false) }
        }
    }

    /**
     * Scans the library and publishes it. With [full] false the durations of the last scan (kept in
     * [DURATIONS_FILE]) are reused; with [full] true they are probed again.
     */
    suspend fun rescanLibrary(full: Boolean): List<LocalVideo> = scanMutex.withLock {
        val known = if (full) emptyMap() else withContext(Dispatchers.IO) { readKnownDurations() }
        val videos = VideoLibraryScanner.scan(this, known)
        withContext(Dispatchers.IO) { writeKnownDurations(videos) }
        _libraryVideos.value = videos
        videos
    }

    /** Lines of `<duration ms>\t<content uri>`. */
    private fun readKnownDurations(): Map<String, Long> =
        FileStorageManager.read(DURATIONS_FILE).orEmpty().lineSequence()
            .mapNotNull { line -> line.split('\t', limit = 2).takeIf { it.size == 2 } }
            .associate { (durationMs, uri) -> uri to (durationMs.toLongOrNull() ?: 0L) }

    private fun writeKnownDurations(videos: List<LocalVideo>) {
        val text = videos.filter { it.durationMs > 0L }
            .joinToString("\n") { "${it.durationMs}\t${it.contentUri}" }
        FileStorageManager.write(DURATIONS_FILE, text)
    }

    private companion object {
        const val DURATIONS_FILE = "durations.txt"
    }
}

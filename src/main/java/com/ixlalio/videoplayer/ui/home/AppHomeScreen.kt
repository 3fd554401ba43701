/*
 * Builds the app's root screen: it gets the library, playlist and main playback view models from
 * one factory and collects their flows as Compose state. It shows either a playlist detail screen
 * or the screen for the tab chosen in the bottom navigation. Play requests from the library are
 * gated on LegalAgreementCache.hasAgreed, and the full-screen player is placed last in the outer
 * Box, so it draws over the Scaffold while fullPlayerVisible is true. Remembered flags such as
 * landscapeLocked, the dialog flags and showPrivacyAccessDenied are shared by the back handlers,
 * dialogs and player callbacks. Lifecycle observers react to storage permission changes and save
 * playback progress on pause, and a sleep-timer loop pauses the controller when the timer expires.
 */
package com.ixlalio.videoplayer.ui.home

import android.app.Activity
import android.content.pm.ActivityInfo
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixlalio.videoplayer.R
import com.ixlalio.videoplayer.VideoPlayerViewModelFactory
import com.ixlalio.videoplayer.data.FileStorageManager
import com.ixlalio.videoplayer.data.LegalAgreementCache
import com.ixlalio.videoplayer.data.LocalVideo
import com.ixlalio.videoplayer.data.PlaybackCacheManager
import com.ixlalio.videoplayer.data.SleepTimerManager
import com.ixlalio.videoplayer.library.LibraryViewModel
import com.ixlalio.videoplayer.playback.MainPlaybackViewModel
import com.ixlalio.videoplayer.playback.PlaybackConnector
import com.ixlalio.videoplayer.playback.PlaybackQueueOrigin
import com.ixlalio.videoplayer.player.ui.PlayerContent
import com.ixlalio.videoplayer.playlists.PlaylistViewModel
import com.ixlalio.videoplayer.ui.library.LibraryScreen
import com.ixlalio.videoplayer.ui.playlists.PlaylistDetailScreen
import com.ixlalio.videoplayer.ui.playlists.PlaylistsScreen
import com.ixlalio.videoplayer.ui.settings.SettingsScreen
import com.ixlalio.videoplayer.ui.theme.contentBackground
import kotlinx.coroutines.delay

@Composable
fun AppHomeScreen(viewModelFactory: VideoPlayerViewModelFactory, modifier: Modifier = Modifier) {
    // viewModel() scopes each instance to the current ViewModelStoreOwner, so recompositions reuse
    // the same three view models instead of building new ones from the factory.
    val libraryVm: LibraryViewModel = viewModel(factory = viewModelFactory)
    val playlistVm: PlaylistViewModel = viewModel(factory = viewModelFactory)
    val mainVm: MainPlaybackViewModel = viewModel(factory = viewModelFactory)
    PlaybackConnector(mainVm)

    // These use remember rather than rememberSaveable, so the tab, the open playlist and the flags
    // below go back to their initial values if the activity is recreated.
    var selectedTab by remember { mutableStateOf(AppTab.Library) }
    // Holds the playlist id and name. While it is non-null the detail screen replaces the tab
    // content and the first BackHandler is enabled.
    var selectedPlaylist by remember { mutableStateOf<Pair<Long, String>?>(null) }

    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED; the last
    // value is kept while stopped.
    val mediaController by mainVm.mediaController.collectAsStateWithLifecycle()
    val fullPlayerVisible by mainVm.fullPlayerVisible.collectAsStateWithLifecycle()
    val playlists by playlistVm.playlists.collectAsStateWithLifecycle()
    val favoriteUriSet by libraryVm.favoriteUriSet.collectAsStateWithLifecycle()
    val playbackRequest by mainVm.playbackRequest.collectAsStateWithLifecycle()
    val libraryVideos by libraryVm.libraryVideos.collectAsStateWithLifecycle()
    // Read from the PlaybackCacheManager singleton rather than from a view model, and used below
    // as a key for the restore effect.
    val hasCachedPlayback by PlaybackCacheManager.hasCachedPlayback.collectAsStateWithLifecycle()

    // 退出全屏播放器时，若处于横屏则恢复竖屏
    var landscapeLocked by remember { mutableStateOf(false) }
    // Null when the context is not an Activity; every orientation change and the moveTaskToBack
    // call use a safe call, so they then do nothing.
    val activity = LocalContext.current as? Activity
    // 未同意协议时拦截播放，弹出提示框
    var showLegalDialog by remember { mutableStateOf(false) }
    // Holds the play closure built while the agreement is missing; dismissing or cancelling the
    // legal dialog sets it back to null.
    var pendingPlayAction by remember { mutableStateOf<(() -> Unit)?>(null) }
    // Passed to SettingsScreen so it can explain a refused play. It is set by the legal dialog and
    // by the detail screen's onNavigateToLegal, and cleared by a tab change or by SettingsScreen's
    // dismiss callback.
    var showPrivacyAccessDenied by remember { mutableStateOf(false) }
    // The body runs each time fullPlayerVisible changes, but only the hide transition with
    // landscapeLocked set restores portrait. The returned disposable gives nothing to undo.
    DisposableEffect(fullPlayerVisible) {
        if (!fullPlayerVisible && landscapeLocked) {
            landscapeLocked = false
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        AppHomeScreenEmptyDisposable()
    }

    // ── 定时关闭：每秒 tick，到时暂停播放 ──
    val sleepRunning = SleepTimerManager.isRunning()
    // sleepRunning is read during composition, so this loop starts or restarts only when a
    // recomposition sees the running state change. It polls once a second until tick() reports
    // expiry.
    LaunchedEffect(sleepRunning) {
        while (SleepTimerManager.isRunning()) {
            delay(1000L)
            if (SleepTimerManager.tick()) {
                // While the full-screen player is visible, no pause happens here; a controller
                // that is already paused is left alone.
                if (!fullPlayerVisible) mainVm.mediaController.value?.let { c ->
                    if (c.playWhenReady) c.pause()
                }
                // The loop ends on expiry whether or not a pause was issued, so the timer fires
                // once per run.
                break
            }
        }
    }

    // ── 返回键 ──
    BackHandler(enabled = selectedPlaylist != null && !fullPlayerVisible) {
        // Back closes the playlist detail first; with the full player visible, this handler and
        // the next are both disabled.
        selectedPlaylist = null
    }

    // 短时间内按两次返回键即返回桌面
    var lastBackPressTime by remember { mutableStateOf(0L) }
    // Its enabled condition is the opposite of the handler above in selectedPlaylist, so at most
    // one of the two is active.
    BackHandler(enabled = selectedPlaylist == null && !fullPlayerVisible) {
        val now = System.currentTimeMillis()
        // Example: a press at 10 000 ms stores the time and shows the toast, a press at 11 500 ms
        // (1 500 < 2 000) sends the task back, and a press at 12 500 ms would only toast again and
        // store the new time.
        if (now - lastBackPressTime < 2000) {
            // moveTaskToBack backgrounds the whole task instead of finishing the activity.
            activity?.moveTaskToBack(true)
        } else {
            lastBackPressTime = now
            // The literal is the fallback text used when activity is null.
            Toast.makeText(activity, activity?.getString(R.string.press_back_again_to_exit) ?: "再按一次返回桌面", Toast.LENGTH_SHORT).show()
        }
    }

    // ── 启动时恢复上次播放缓存 ──
    // 冷启动：hasCachedPlayback=true 但 mediaController=null → 恢复缓存
    // 热启动：App 在后台仍持有活跃会话 (mediaController != null) → 跳过
    LaunchedEffect(hasCachedPlayback, mediaController) {
        // 仅当没有用户主动发起的播放请求时才恢复缓存
        if (hasCachedPlayback && mediaController == null && !mainVm.userInitiatedPlay) {
            // The effect reruns when either key changes. userInitiatedPlay is read but is not a
            // key, so changes to it alone do not rerun the check.
            mainVm.restoreCachedPlayback()
        }
    }

    // ── 布局 ──
    Box(modifier = modifier.fillMaxSize()) {
        // The bottom bar stacks the mini player above the navigation bar in one Column.
        Scaffold(
            bottomBar = {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .background(Color.Transparent),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The mini player shows only when a controller exists and the full player is
                    // hidden; previous and next go straight to the controller.
                    mediaController?.let { c ->
                        if (!fullPlayerVisible) {
                            Box(
                                Modifier.fillMaxWidth().padding(start = 12.dp, end = 12.dp, bottom = 6.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                MiniPlayerBar(
                                    c,
                                    onOpenFullPlayer = { mainVm.openFullPlayer() },
                                    onPrevious = { c.seekToPrevious() },
                                    onNext = { c.seekToNext() },
                                )
                            }
                        }
                    }

                    // Changing tabs also leaves any open playlist detail and clears
                    // showPrivacyAccessDenied.
                    GlassBottomNav(selectedTab = selectedTab, onTabSelected = { selectedTab = it; selectedPlaylist = null; showPrivacyAccessDenied = false })
                }
            },
            containerColor = contentBackground,
        ) { contentPadding ->
        Box(modifier = Modifier.padding(contentPadding).fillMaxSize()) {
            // Copied into a local val because a delegated var cannot be smart-cast to non-null.
            val playlistPair = selectedPlaylist
            if (playlistPair != null) {
                // Favorite membership is tested on contentUri.toString(), the same string form the
                // favorite set is checked against.
                PlaylistDetailScreen(
                    playlistId = playlistPair.first,
                    playlistName = playlistPair.second,
                    onBack = { selectedPlaylist = null },
                    playlistViewModel = playlistVm,
                    playbackViewModel = mainVm,
                    playlists = playlists,
                    favoriteUriSet = favoriteUriSet,
                    onToggleFavorite = { video ->
                        if (video.contentUri.toString() in favoriteUriSet) libraryVm.removeFavorite(video) else libraryVm.addFavorite(video)
                    },
                    onCreatePlaylist = { name -> playlistVm.createPlaylist(name) },
                    libraryVideos = libraryVideos,
                    onNavigateToLegal = {
                        selectedPlaylist = null
                        showPrivacyAccessDenied = true
                        selectedTab = AppTab.Settings
                    },
                )
            } else {
                // Reached only when no playlist is open.
                when (selectedTab) {
                    // The two play callbacks differ only in the last call: onPlayVideoClose closes
                    // the full player and onPlayVideo opens it.
                    AppTab.Library -> LibraryScreen(
                        libraryViewModel = libraryVm,
                        playlistViewModel = playlistVm,
                        allPlaylists = playlists,
                        onPlayVideoClose = { videos: List<LocalVideo>, clickedIndex: Int ->
                            val action = {
                                val uris = videos.map { v -> v.contentUri.toString() }
                                val titles = videos.map { v -> v.displayName }
                                val durations = videos.map { v -> v.durationMs }
                                mainVm.playQueue(uris, titles, durations, clickedIndex, origin = PlaybackQueueOrigin.LocalLibrary)
                                mainVm.closeFullPlayer()
                            }
                            if (LegalAgreementCache.hasAgreed) {
                                // The uri, title and duration lists are built in the same order,
                                // so clickedIndex points at the same item in each; for example,
                                // videos [a, b, c] with index 1 queue all three and start at b.
                                action()
                            } else {
                                // Without agreement nothing is queued; the closure is stored and
                                // the dialog asks the user to agree first.
                                pendingPlayAction = action
                                showLegalDialog = true
                            }
                        },
                        onPlayVideo = { videos: List<LocalVideo>, clickedIndex: Int ->
                            val action = {
                                val uris = videos.map { v -> v.contentUri.toString() }
                                val titles = videos.map { v -> v.displayName }
                                val durations = videos.map { v -> v.durationMs }
                                mainVm.playQueue(uris, titles, durations, clickedIndex, origin = PlaybackQueueOrigin.LocalLibrary)
                                mainVm.openFullPlayer()
                            }
                            if (LegalAgreementCache.hasAgreed) {
                                action()
                            } else {
                                pendingPlayAction = action
                                showLegalDialog = true
                            }
                        },
                        onCreatePlaylist = { name -> playlistVm.createPlaylist(name) },
                    )
                    // Opening a playlist sets selectedPlaylist, which swaps the content to the
                    // detail screen on the next composition.
                    AppTab.Playlists -> PlaylistsScreen(
                        viewModel = playlistVm,
                        onOpenPlaylist = { id, name -> selectedPlaylist = Pair(id, name) },
                    )
                    // The settings callbacks forward to library rescans, and clearing caches stops
                    // the session.
                    AppTab.Settings -> SettingsScreen(
                        onDurationFilterChanged = { libraryVm.updateDurationFilter() },
                        onPathSwitchFullRescan = { libraryVm.syncOnPathSwitch() },
                        onIncrementalRescan = { libraryVm.syncFromFile() },
                        showPrivacyAccessDenied = showPrivacyAccessDenied,
                        onPrivacyAccessDeniedDismiss = { showPrivacyAccessDenied = false },
                        onClearCaches = { mainVm.stopAndClearSession() },
                    )
                }
            }
        }
        }

        // ── 存储权限：启动时检查，授权返回后触发同步 ──
        var showStorageDialog by remember { mutableStateOf(false) }
        // Set when the user taps the grant button; the next ON_RESUME consumes it.
        var awaitingPermissionResult by remember { mutableStateOf(false) }
        val context = LocalContext.current
        val lifecycleOwner = LocalLifecycleOwner.current
        // Keyed on Unit, so the permission check and dialog happen only when this composable first
        // enters composition.
        LaunchedEffect(Unit) {
            if (FileStorageManager.needsStoragePermission()) {
                showStorageDialog = true
            }
        }
        var triggerSync by remember { mutableStateOf(false) }
        // Seeded with the permission state at first composition; only a change from needing
        // permission to not needing it triggers a resync.
        var lastNeedsPermission by remember { mutableStateOf(FileStorageManager.needsStoragePermission()) }
        DisposableEffect(lifecycleOwner) {
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_RESUME) {
                    // Example: the app starts without permission (last = true), and the user taps
                    // grant, allows access and returns. ON_RESUME then sees needs = false, hides
                    // the dialog, sets triggerSync and stores last = false.
                    val needsPermission = FileStorageManager.needsStoragePermission()
                    if (awaitingPermissionResult) {
                        awaitingPermissionResult = false
                        if (!needsPermission) {
                            showStorageDialog = false
                        }
                    }
                    // 权限从无到有时重新同步
                    if (lastNeedsPermission && !needsPermission) {
                        // Only sets a flag; the sync itself runs in the LaunchedEffect keyed on
                        // triggerSync.
                        triggerSync = true
                    }
                    lastNeedsPermission = needsPermission
                }
                // The live position is cached before MainActivity.onPause flushes the files.
                if (event == Lifecycle.Event.ON_PAUSE) {
                    mainVm.mediaController.value?.let {
                        PlaybackCacheManager.updateProgress(it.currentMediaItemIndex, it.currentPosition)
                    }
                }
            }
            // The observer is registered once per lifecycleOwner; the owner and observer are
            // handed to AppHomeScreenLifecycleDisposable as the effect's result.
            lifecycleOwner.lifecycle.addObserver(observer)
            AppHomeScreenLifecycleDisposable(lifecycleOwner, observer)
        }
        LaunchedEffect(triggerSync) {
            if (triggerSync) {
                // Reset before syncing so that a later permission grant changes the key from false
                // to true again and restarts the effect.
                triggerSync = false
                libraryVm.syncFromFile()
            }
        }

        if (showStorageDialog) {
            // Confirm does not close the dialog. It stays until an ON_RESUME finds the permission
            // granted, or until the user cancels or dismisses it.
            AlertDialog(
                onDismissRequest = { showStorageDialog = false },
                confirmButton = {
                    TextButton(onClick = {
                        awaitingPermissionResult = true
                        FileStorageManager.requestManageStoragePermission(context)
                    }) {
                        Text("去授权")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { showStorageDialog = false }) {
                        Text("取消")
                    }
                },
                title = { Text("需要存储权限") },
                text = { Text("请授予文件访问权限以扫描本地视频") },
            )
        }

        // Confirm switches to Settings with showPrivacyAccessDenied set, so that screen says why
        // playback was refused.
        if (showLegalDialog) {
            // Dismiss and cancel both drop the deferred play. Confirm hides the dialog and
            // switches to Settings.
            AlertDialog(
                onDismissRequest = {
                    showLegalDialog = false
                    pendingPlayAction = null
                },
                confirmButton = {
                    TextButton(onClick = {
                        showLegalDialog = false
                        showPrivacyAccessDenied = true
                        selectedTab = AppTab.Settings
                    }) {
                        Text("去设置")
                    }
                },
                dismissButton = {
                    TextButton(onClick = {
                        showLegalDialog = false
                        pendingPlayAction = null
                    }) {
                        Text("取消")
                    }
                },
                title = { Text("使用须知") },
                text = { Text("播放前请先在设置中同意用户协议") },
            )
        }

        // ── 全屏播放器 ──
        if (fullPlayerVisible) {
            // Snapshot of the request so the null check and the reads use one value.
            val request = playbackRequest
            var title = ""
            if (request != null) {
                // The controller's current item is preferred, and startIndex is used before a
                // controller exists. getOrElse gives "" for an index outside titles, such as 5
                // with three titles.
                val index = mediaController?.currentMediaItemIndex ?: request.startIndex
                title = request.titles.getOrElse(index) { "" }
            }
            // Arguments in order: controller, title, lock state, close, unplayable-item handler
            // and orientation toggle.
            PlayerContent(
                mediaController,
                title,
                landscapeLocked,
                {
                    // Closing always forces portrait and clears the lock before hiding the player.
                    landscapeLocked = false
                    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    mainVm.closeFullPlayer()
                },
                {
                    // 移除当前无法播放的条目并结束会话
                    val currentRequest = playbackRequest
                    if (currentRequest != null) {
                        val index = mediaController?.currentMediaItemIndex ?: currentRequest.startIndex
                        // Uses the same index rule as the title; a blank or missing uri skips the
                        // library removal, but the session is still stopped.
                        val uri = currentRequest.uriStrings.getOrElse(index) { "" }
                        if (uri.isNotBlank()) {
                            libraryVm.removeInvalidUri(uri)
                        }
                    }
                    mainVm.stopAndClearSession()
                },
                {
                    // The lock is flipped first, and the orientation is then chosen from the new
                    // value.
                    landscapeLocked = !landscapeLocked
                    activity?.requestedOrientation = if (!landscapeLocked) {
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    } else {
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    }
                },
                Modifier.fillMaxSize(),
            )
        }
    }
}

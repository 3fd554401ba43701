/*
 * Sets this activity's locale, then gates its single Compose screen on the system permission to
 * read videos. A PermissionViewModel holds the permission state. A loop that runs on every resume
 * reads the live grant and a stored "prompt attempted" flag from the VideoPermissionGate
 * preferences and sends them to the view model. The view model's events open the system request
 * dialog or this app's settings page, and the dialog's result goes back to the view model. When
 * the permission is granted the home screen is shown; otherwise a rationale screen sends the
 * user's choices back to the view model.
 */
package com.ixlalio.videoplayer

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixlalio.videoplayer.data.DurationFilterManager
import com.ixlalio.videoplayer.data.FileStorageManager
import com.ixlalio.videoplayer.data.LanguageManager
import com.ixlalio.videoplayer.library.ui.PermissionEvent
import com.ixlalio.videoplayer.library.ui.PermissionIntent
import com.ixlalio.videoplayer.library.ui.PermissionRationaleContent
import com.ixlalio.videoplayer.library.ui.PermissionViewModel
import com.ixlalio.videoplayer.ui.home.AppHomeScreen
import com.ixlalio.videoplayer.ui.theme.ThemeColorManager
import com.ixlalio.videoplayer.ui.theme.VideoPlayerTheme
import com.ixlalio.videoplayer.ui.theme.contentBackground
import kotlinx.coroutines.delay
import java.util.Locale

class MainActivity : ComponentActivity() {
    /**
     * Runs before onCreate, so the language must already be known. It copies the incoming
     * configuration, sets its locale list to the chosen language alone, and attaches a context
     * built from it, so every resource lookup in this activity uses that language.
     */
    override fun attachBaseContext(newBase: Context) {
        val locale = Locale.forLanguageTag(LanguageManager.currentLanguage.localeTag)
        val config = Configuration(newBase.resources.configuration)
        config.setLocales(LocaleList(locale))
        super.attachBaseContext(newBase.createConfigurationContext(config))
    }

    override fun onPause() {
        super.onPause()
        FileStorageManager.flushAll()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both managers are initialized before setContent, so the theme and the home screen can
        // read them from the first composition.
        ThemeColorManager.init(this)
        DurationFilterManager.init(this)
        enableEdgeToEdge()
        setContent {
            VideoPlayerTheme {
                val permissionVm: PermissionViewModel = viewModel()
                val permissionState by permissionVm.state.collectAsState()
                val permissionId = remember {
                    // From API 33, videos are read through the media-specific permission; older
                    // versions use the broad storage permission instead. The choice is remembered,
                    // so the same id is used across recompositions.
                    if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_VIDEO
                    else Manifest.permission.READ_EXTERNAL_STORAGE
                }

                val prefs = remember {
                    getSharedPreferences(VideoPermissionGate.PREF_FILE, MODE_PRIVATE)
                }
                // Stays false until the first resume-time sync has sent the live grant state to
                // the view model; until then the screen choice uses initialGranted.
                var permissionSyncDone by remember { mutableStateOf(false) }
                // Read once, at first composition, so the first frame shows the right screen
                // before the view model has been synced.
                val initialGranted = remember {
                    ContextCompat.checkSelfPermission(
                        this,
                        permissionId,
                    ) == PackageManager.PERMISSION_GRANTED
                }

                val requestLauncher = rememberLauncherForActivityResult(
                    contract = ActivityResultContracts.RequestPermission(),
                ) { isGranted ->
                    prefs.edit().putBoolean(VideoPermissionGate.KEY_SYSTEM_PROMPT_ATTEMPTED, true).apply()
                    // Once the dialog has run, a denial with the rationale flag false means the
                    // system will not show the dialog again.
                    val canAskAgain =
                        isGranted || shouldShowRequestPermissionRationale(permissionId)
                    permissionVm.dispatch(
                        PermissionIntent.OnRequestResult(
                            granted = isGranted,
                            canAskAgain = canAskAgain,
                        ),
                    )
                }

                // Keyed on the view model, so this collector runs for as long as that instance
                // stays in the composition and turns its one-shot events into system actions.
                LaunchedEffect(permissionVm) {
                    permissionVm.events.collect { event ->
                        when (event) {
                            is PermissionEvent.RequestPermission -> {
                                requestLauncher.launch(permissionId)
                            }
                            is PermissionEvent.OpenSettings -> {
                                // The "package" scheme with this app's package name makes the
                                // settings app open this app's own details page, where the
                                // permission can be granted by hand.
                                val uri = Uri.fromParts("package", packageName, null)
                                val intent =
                                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                        data = uri
                                    }
                                startActivity(intent)
                            }
                        }
                    }
                }

                val lifecycleOwner = LocalLifecycleOwner.current
                LaunchedEffect(lifecycleOwner, permissionId) {
                    // repeatOnLifecycle(RESUMED): 回前台与首次进入均从系统刷新权限与偏好
                    lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                        val currentGranted = ContextCompat.checkSelfPermission(
                            this@MainActivity,
                            permissionId,
                        ) == PackageManager.PERMISSION_GRANTED
                        val promptAttempted = prefs.getBoolean(VideoPermissionGate.KEY_SYSTEM_PROMPT_ATTEMPTED, false)
                        val shouldShowRationale =
                            shouldShowRequestPermissionRationale(permissionId)
                        // Denied with no rationale after an earlier prompt means the system will
                        // not show the dialog again, so only that case is treated as unable to
                        // ask again. Before any prompt, the rationale flag is also false, which is
                        // why the attempted flag is needed.
                        val canAskAgain =
                            currentGranted || shouldShowRationale || !promptAttempted
                        permissionVm.dispatch(
                            PermissionIntent.SyncFromCheck(
                                granted = currentGranted,
                                canAskAgain = canAskAgain,
                            ),
                        )
                        // Set only after the dispatch, so the screen switches from initialGranted
                        // to the view model's state once that state holds the live check.
                        permissionSyncDone = true
                        (application as VideoPlayerApp).ensureLibraryWarmPrefetch(permissionId)

                        // Prompts automatically only while no prompt has been recorded. On a fresh
                        // install, granted, rationale and attempted are all false, so canAskAgain
                        // is true and a request is sent after the delay. Once the result callback
                        // has stored the attempted flag, later resumes never prompt automatically.
                        if (!currentGranted && canAskAgain && !promptAttempted) {
                            delay(400)
                            permissionVm.requestPermission()
                        }
                    }
                }

                // Remembered so the home screen gets the same factory instance on every
                // recomposition.
                val viewModelFactory = remember {
                    VideoPlayerViewModelFactory(application)
                }

                // 同步完成前沿用首次检查结果，之后以 VM 的 state.granted 为准
                val granted = if (permissionSyncDone) permissionState.granted else initialGranted

                // statusBarsPadding keeps the content below the status bar, which enableEdgeToEdge
                // otherwise lets the content draw behind.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(contentBackground)
                        .statusBarsPadding(),
                    contentAlignment = Alignment.TopStart,
                ) {
                    if (granted) {
                        AppHomeScreen(viewModelFactory)
                    } else {
                        // Each button only sends an intent to the view model; any system dialog or
                        // settings page is opened by the event collector above.
                        PermissionRationaleContent(
                            state = permissionState,
                            onRequestPermission = { permissionVm.requestPermission() },
                            onOpenSettings = { permissionVm.dispatch(PermissionIntent.OpenSettings) },
                            onDismiss = { permissionVm.dispatch(PermissionIntent.DismissRationale) },
                        )
                    }
                }
            }
        }
    }
}

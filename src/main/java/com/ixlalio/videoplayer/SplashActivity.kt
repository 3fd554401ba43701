/*
 * Shows the splash screen in the language chosen in LanguageManager, warms the video library
 * prefetch while it is visible, and then opens MainActivity. attachBaseContext swaps in a context
 * with the target locale before any UI is built. onCreate sets edge-to-edge bars and composes
 * SplashScreen. A flag that lives outside composition makes sure only the first onContinue call
 * starts MainActivity and finishes the splash.
 */
package com.ixlalio.videoplayer

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.core.view.WindowCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.ixlalio.videoplayer.data.LanguageManager
import com.ixlalio.videoplayer.ui.theme.VideoPlayerTheme
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

class SplashActivity : ComponentActivity() {
    override fun attachBaseContext(newBase: Context) {
        // Paksa Bahasa pada Context Pembuatan (Sebelum UI)
        val targetLocale = Locale.forLanguageTag(LanguageManager.currentLanguage.localeTag)
        // Copy the current configuration, so the locale change applies only to the new context and
        // leaves the base resources untouched.
        val config = Configuration(newBase.resources.configuration)
        config.setLocales(LocaleList(targetLocale))
        // Resources loaded through this derived context resolve strings for the target locale from
        // the first frame.
        super.attachBaseContext(newBase.createConfigurationContext(config))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        // Light appearance means dark bar icons, which suit a light splash background.
        windowInsetsController.isAppearanceLightStatusBars = true
        windowInsetsController.isAppearanceLightNavigationBars = true

        // Created outside setContent, so recompositions keep the same flag and repeated onContinue
        // calls cannot launch MainActivity twice.
        val navigated = AtomicBoolean(false)

        setContent {
            VideoPlayerTheme {
                val videoPermissionName =
                    remember {
                        // API 33 and above use READ_MEDIA_VIDEO, and older versions use
                        // READ_EXTERNAL_STORAGE. remember keeps the value stable, so the
                        // LaunchedEffect key does not change.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            Manifest.permission.READ_MEDIA_VIDEO
                        } else {
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        }
                    }
                val lifecycleOwner = LocalLifecycleOwner.current
                LaunchedEffect(lifecycleOwner, videoPermissionName) {
                    // The prefetch call runs again each time the activity comes back to STARTED,
                    // and the block is cancelled when it drops below that state.
                    lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                        (application as VideoPlayerApp).ensureLibraryWarmPrefetch(videoPermissionName)
                    }
                }
                SplashScreen(
                    onContinue = {
                        if (navigated.compareAndSet(false, true)) {
                            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                            // Finishing removes the splash from the back stack, so Back from
                            // MainActivity does not return here.
                            finish()
                        }
                    },
                )
            }
        }
    }

}

/*
 * Starts the service's play queue each time the session generation changes and a request exists.
 * It then connects a MediaController to that service's session and hands it to the view model. The
 * request's shuffle and repeat settings, plus a one-off pause flag, are applied to the controller
 * before hand-over. Connection is retried a bounded number of times, and any controller not handed
 * over is released.
 */
package com.ixlalio.videoplayer.playback

import android.content.ComponentName
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.ixlalio.videoplayer.player.service.MediaPlaybackService
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resumeWithException

/**
 * 播放连接器
 *
 * 会话生成号变化时，通过 [MediaPlaybackService] 启动播放队列，再建立 [MediaController]
 * 并交给 ViewModel。
 *
 * @param viewModel 负责维护当前连接状态和播放控制动作的播放 ViewModel。
 */
@Composable
fun PlaybackConnector(viewModel: MainPlaybackViewModel) {
    val context = LocalContext.current
    // Only sessionGeneration restarts the effect below, so a changed request alone does not
    // reconnect; the effect reads the request as it stands when it starts.
    val playbackRequest by viewModel.playbackRequest.collectAsStateWithLifecycle()
    val sessionGeneration by viewModel.sessionGeneration.collectAsStateWithLifecycle()
    // The effect keeps the latest view model without being restarted when the parameter changes.
    val latestVm by rememberUpdatedState(viewModel)

    LaunchedEffect(sessionGeneration) {
        val request = playbackRequest ?: return@LaunchedEffect
        val shouldPause = latestVm.pauseAfterRestore
        // The flag is cleared as soon as it is read, so it is used by at most one generation.
        latestVm.pauseAfterRestore = false
        MediaPlaybackService.startQueue(
            context,
            request.uriStrings,
            request.titles,
            request.startIndex,
            request.durationMsList,
            request.shuffleEnabled,
            request.repeatMode,
        )

        val sessionToken = SessionToken(
            context,
            ComponentName(context, MediaPlaybackService::class.java),
        )
        // The future's listener runs on the main thread, where the controller settings and pause
        // are applied.
        val controllerExecutor = ContextCompat.getMainExecutor(context)

        // 有界多次短延迟重试（最多 35 次，间隔 120ms）：连接或交付失败时释放控制器后重试，
        // 耗尽或协程不再活跃时静默返回。
        var built: MediaController? = null
        try {
            // The first attempt has no delay, so the longest total wait is 34 × 120 ms = 4080 ms
            // before giving up silently.
            for (attempt in 0 until 35) {
                if (!coroutineContext.isActive) return@LaunchedEffect
                if (attempt > 0) delay(120L)
                try {
                    val connection = MediaController.Builder(context, sessionToken).buildAsync()
                    built = suspendCancellableCoroutine { continuation ->
                        connection.addListener(
                            {
                                try {
                                    val controller = connection.get()
                                    // A failure while applying shuffle, repeat or pause is
                                    // ignored, and the controller is still delivered.
                                    runCatching {
                                        controller.shuffleModeEnabled = request.shuffleEnabled
                                        controller.repeatMode = request.repeatMode
                                        if (shouldPause) {
                                            controller.pause()
                                        }
                                    }
                                    if (continuation.isActive) {
                                        // If the coroutine is cancelled before it resumes, the
                                        // controller is released instead of leaking.
                                        continuation.resume(controller) {
                                            controller.release()
                                        }
                                    } else {
                                        // The waiting coroutine was already cancelled, so no one
                                        // else will release this controller.
                                        controller.release()
                                    }
                                } catch (error: Exception) {
                                    if (continuation.isActive) {
                                        continuation.resumeWithException(error)
                                    }
                                }
                            },
                            controllerExecutor,
                        )
                    }
                    latestVm.setMediaController(built)
                    // The view model now owns the controller, so clearing the variable stops the
                    // catch and finally blocks from releasing it.
                    built = null
                    return@LaunchedEffect
                } catch (_: Exception) {
                    // For example, if setMediaController throws, the built controller is released
                    // and the next attempt follows.
                    built?.release()
                    built = null
                }
            }
        } finally {
            // 未交给 ViewModel 的控制器在退出时释放。
            built?.release()
        }
    }
}

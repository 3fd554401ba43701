package com.ixlalio.videoplayer.player.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.SurfaceView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material.icons.filled.FastRewind
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material.icons.filled.RepeatOne
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.session.MediaController
import com.ixlalio.videoplayer.R
import com.ixlalio.videoplayer.ui.formatDurationMs
import com.ixlalio.videoplayer.ui.theme.playerOnSurface
import com.ixlalio.videoplayer.ui.theme.playerOnSurfaceDim
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

/**
 * The full-screen player. Portrait shows the video, the transport controls and the lyrics panel;
 * landscape shows the video alone, with controls that a tap shows and hides and double taps that
 * seek 3 s. Shows a connecting note while [controller] is null.
 */
@Composable
fun PlayerContent(
    controller: MediaController?,
    title: String,
    landscapeLocked: Boolean,
    onClose: () -> Unit,
    onRemoveInvalidAndStop: () -> Unit,
    onToggleLandscape: () -> Unit,
    modifier: Modifier = Modifier,
) {
    BackHandler(onBack = onClose)
    Box(
        modifier
            .background(Color.Black)
            // Takes the touches no control uses, so they do not reach the screens below.
            .pointerInput(Unit) {},
    ) {
        if (controller == null) {
            Text(
                text = stringResource(R.string.player_connecting),
                modifier = Modifier.align(Alignment.Center),
                color = playerOnSurfaceDim,
            )
            LabeledIconButton(
                label = stringResource(R.string.cd_back),
                onClick = onClose,
                modifier = Modifier.align(Alignment.TopStart).systemBarsPadding(),
                icon = ComposableSingletonsPlayerContentKt.arrowBackIcon2,
            )
        } else {
            ConnectedPlayer(controller, title, landscapeLocked, onClose, onRemoveInvalidAndStop, onToggleLandscape)
        }
    }
}

@Composable
private fun ConnectedPlayer(
    controller: MediaController,
    title: String,
    landscapeLocked: Boolean,
    onClose: () -> Unit,
    onRemoveInvalidAndStop: () -> Unit,
    onToggleLandscape: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val shuffleEnabled = remember(controller) { mutableStateOf(controller.shuffleModeEnabled) }
    val repeatMode = remember(controller) { mutableIntStateOf(controller.repeatMode) }
    val isPlaying = remember(controller) { mutableStateOf(controller.isPlaying) }
    val playbackError = remember(controller) { mutableStateOf(controller.playerError != null) }
    val currentTitle = remember(controller) { mutableStateOf(title) }
    LaunchedEffect(title) {
        if (title.isNotEmpty()) currentTitle.value = title
    }
    DisposableEffect(controller) {
        val listener = PlayerStateListener(shuffleEnabled, repeatMode, isPlaying, playbackError, controller, currentTitle)
        controller.addListener(listener)
        PlayerListenerDisposable(controller, listener)
    }

    val scrubber = remember(controller) { ScrubberState(controller) }
    DisposableEffect(controller) {
        val listener = ScrubberPlayerListener(scrubber)
        controller.addListener(listener)
        scrubber.sync()
        ScrubberListenerDisposable(scrubber, controller, listener)
    }
    // The position advances without a listener event, so it is polled.
    LaunchedEffect(controller) {
        while (true) {
            scrubber.sync()
            delay(500L)
        }
    }

    // System bars are hidden in landscape and shown again when landscape ends or the player closes.
    val view = LocalView.current
    DisposableEffect(landscapeLocked, view) {
        val window = if (landscapeLocked) view.context.findActivity()?.window else null
        if (window != null) {
            val insetsController = WindowInsetsControllerCompat(window, view)
            insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            insetsController.hide(WindowInsetsCompat.Type.systemBars())
        }
        WindowInsetsRestoreDisposable(window, view)
    }

    val lyrics: LyricsState = EmptyLyricsState

    if (landscapeLocked) {
        LandscapePlayer(
            controller, scope, currentTitle.value, isPlaying.value, scrubber, playbackError.value,
            onClose, onRemoveInvalidAndStop, onToggleLandscape,
        )
    } else {
        Column(Modifier.fillMaxSize().systemBarsPadding()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                LabeledIconButton(stringResource(R.string.cd_back), onClose, icon = ComposableSingletonsPlayerContentKt.arrowBackIcon2)
                Text(
                    text = currentTitle.value,
                    modifier = Modifier.weight(1f),
                    color = playerOnSurface,
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                LabeledIconButton(stringResource(R.string.cd_expand), onToggleLandscape, icon = ComposableSingletonsPlayerContentKt.fullscreenIcon)
            }
            Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f)) {
                VideoSurface(controller, Modifier.fillMaxSize())
                if (playbackError.value) {
                    PlaybackErrorPanel(onRemoveInvalidAndStop, Modifier.align(Alignment.Center))
                }
            }
            PlayerScrubber(scrubber, scope, Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = { controller.shuffleModeEnabled = !shuffleEnabled.value }) {
                    Icon(
                        imageVector = Icons.Filled.Shuffle,
                        contentDescription = stringResource(R.string.playlist_play_shuffle),
                        tint = if (shuffleEnabled.value) playerOnSurface else playerOnSurfaceDim,
                    )
                }
                LabeledIconButton(stringResource(R.string.cd_previous), { controller.seekToPrevious() }, icon = ComposableSingletonsPlayerContentKt.skipPreviousIcon2)
                PlayPauseButton(controller, isPlaying.value)
                LabeledIconButton(stringResource(R.string.cd_next), { controller.seekToNext() }, icon = ComposableSingletonsPlayerContentKt.skipNextIcon2)
                RepeatButton(controller, repeatMode)
            }
            RepeatChip(repeatMode.intValue, Modifier.align(Alignment.CenterHorizontally))
            LyricsPanel(lyrics, scrubber.positionMs)
        }
    }
}

@Composable
private fun LandscapePlayer(
    controller: MediaController,
    scope: CoroutineScope,
    title: String,
    isPlaying: Boolean,
    scrubber: ScrubberState,
    playbackError: Boolean,
    onClose: () -> Unit,
    onRemoveInvalidAndStop: () -> Unit,
    onToggleLandscape: () -> Unit,
) {
    val controlsVisible = remember { mutableStateOf(true) }
    val seekFeedback = remember { mutableStateOf<SeekFeedback?>(null) }
    val seekFeedbackJob = remember { mutableStateOf<Job?>(null) }
    // Shown controls hide again after a while; a tap that shows them starts the wait anew.
    LaunchedEffect(controlsVisible.value) {
        if (controlsVisible.value) hideControlsAfterDelay(controlsVisible)
    }
    val tapHandler = remember(controller) {
        LandscapeTapHandler(controller, scope, seekFeedback, seekFeedbackJob) {
            controlsVisible.value = !controlsVisible.value
        }
    }

    Box(Modifier.fillMaxSize()) {
        VideoSurface(controller, Modifier.fillMaxSize())
        Box(Modifier.fillMaxSize().pointerInput(controller, tapHandler))
        seekFeedback.value?.let { feedback ->
            SeekFeedbackBadge(
                feedback,
                Modifier
                    .align(if (feedback.forward) Alignment.CenterEnd else Alignment.CenterStart)
                    .padding(horizontal = 48.dp),
            )
        }
        if (controlsVisible.value) {
            Row(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .fillMaxWidth()
                    .background(Color.Black.copy(alpha = 0.4f))
                    .padding(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                LabeledIconButton(stringResource(R.string.cd_back), onClose, icon = ComposableSingletonsPlayerContentKt.arrowBackIcon)
                Text(
                    text = title,
                    modifier = Modifier.weight(1f),
                    color = playerOnSurface,
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                LabeledIconButton(stringResource(R.string.cd_collapse), onToggleLandscape, icon = ComposableSingletonsPlayerContentKt.fullscreenExitIcon)
            }
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .background(Color.Black.copy(alpha = 0.4f))
                    .padding(horizontal = 16.dp, vertical = 8.dp),
            ) {
                PlayerScrubber(scrubber, scope)
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    LabeledIconButton(stringResource(R.string.cd_previous), { controller.seekToPrevious() }, icon = ComposableSingletonsPlayerContentKt.skipPreviousIcon)
                    PlayPauseButton(controller, isPlaying)
                    LabeledIconButton(stringResource(R.string.cd_next), { controller.seekToNext() }, icon = ComposableSingletonsPlayerContentKt.skipNextIcon)
                }
            }
        }
        if (playbackError) {
            PlaybackErrorPanel(onRemoveInvalidAndStop, Modifier.align(Alignment.Center))
        }
    }
}

/** The video, drawn on a SurfaceView at the video's aspect ratio. */
@Composable
private fun VideoSurface(controller: MediaController, modifier: Modifier = Modifier) {
    var aspect by remember(controller) { mutableFloatStateOf(aspectOf(controller.videoSize)) }
    DisposableEffect(controller) {
        val listener = object : Player.Listener {
            override fun onVideoSizeChanged(videoSize: VideoSize) {
                aspect = aspectOf(videoSize)
            }
        }
        controller.addListener(listener)
        onDispose { controller.removeListener(listener) }
    }
    Box(modifier, contentAlignment = Alignment.Center) {
        key(controller) {
            AndroidView(
                factory = { context -> SurfaceView(context).also { controller.setVideoSurfaceView(it) } },
                modifier = Modifier.aspectRatio(aspect),
                onRelease = { controller.clearVideoSurfaceView(it) },
            )
        }
    }
}

/** Width over height; 16:9 until the size is known. */
private fun aspectOf(videoSize: VideoSize): Float =
    if (videoSize.width > 0 && videoSize.height > 0) {
        videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height
    } else {
        16f / 9f
    }

@Composable
private fun PlayerScrubber(state: ScrubberState, scope: CoroutineScope, modifier: Modifier = Modifier) {
    val duration = state.durationMs
    val position = state.positionMs
    Column(modifier) {
        Slider(
            value = if (duration > 0L) position.toFloat() else 0f,
            onValueChange = { state.scrubTo(it.toLong()) },
            onValueChangeFinished = { state.finishScrub(scope) },
            valueRange = 0f..(if (duration > 0L) duration.toFloat() else 1f),
            enabled = duration > 0L,
            colors = SliderDefaults.colors(
                thumbColor = playerOnSurface,
                activeTrackColor = playerOnSurface,
                inactiveTrackColor = playerOnSurfaceDim,
            ),
        )
        Row(Modifier.fillMaxWidth()) {
            Text(
                text = if (position > 0L) position.formatDurationMs() else "0:00",
                color = playerOnSurfaceDim,
                style = MaterialTheme.typography.labelSmall,
            )
            Spacer(Modifier.weight(1f))
            Text(duration.formatDurationMs(), color = playerOnSurfaceDim, style = MaterialTheme.typography.labelSmall)
        }
    }
}

@Composable
private fun PlayPauseButton(controller: MediaController, isPlaying: Boolean) {
    IconButton(
        onClick = {
            if (isPlaying) {
                controller.pause()
            } else {
                if (controller.playbackState == Player.STATE_ENDED) controller.seekToDefaultPosition()
                controller.play()
            }
        },
        modifier = Modifier.size(64.dp),
    ) {
        Icon(
            imageVector = if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
            contentDescription = stringResource(R.string.cd_play_pause),
            modifier = Modifier.size(48.dp),
            tint = playerOnSurface,
        )
    }
}

/** Steps the repeat mode off, list, one, off. */
@Composable
private fun RepeatButton(controller: MediaController, repeatMode: MutableIntState) {
    val mode = repeatMode.intValue
    IconButton(
        onClick = {
            controller.repeatMode = when (mode) {
                Player.REPEAT_MODE_OFF -> Player.REPEAT_MODE_ALL
                Player.REPEAT_MODE_ALL -> Player.REPEAT_MODE_ONE
                else -> Player.REPEAT_MODE_OFF
            }
        },
    ) {
        Icon(
            imageVector = if (mode == Player.REPEAT_MODE_ONE) Icons.Filled.RepeatOne else Icons.Filled.Repeat,
            contentDescription = stringResource(R.string.cd_repeat_toggle),
            tint = if (mode == Player.REPEAT_MODE_OFF) playerOnSurfaceDim else playerOnSurface,
        )
    }
}

/** Names the repeat mode while one is on. */
@Composable
private fun RepeatChip(mode: Int, modifier: Modifier = Modifier) {
    val label = when (mode) {
        Player.REPEAT_MODE_ALL -> R.string.player_repeat_list_chip
        Player.REPEAT_MODE_ONE -> R.string.player_repeat_one_chip
        else -> return
    }
    Text(
        text = stringResource(label),
        modifier = modifier
            .border(1.dp, playerOnSurfaceDim, RoundedCornerShape(50))
            .padding(horizontal = 12.dp, vertical = 4.dp),
        color = playerOnSurface,
        style = MaterialTheme.typography.labelMedium,
    )
}

@Composable
private fun ColumnScope.LyricsPanel(lyrics: LyricsState, positionMs: Long) {
    Text(
        text = stringResource(R.string.player_lyrics_label),
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        color = playerOnSurfaceDim,
        style = MaterialTheme.typography.labelLarge,
    )
    val activeIndex = lyrics.activeLineIndex(positionMs)
    LazyColumn(
        modifier = Modifier.fillMaxWidth().weight(1f),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (lyrics.lines.isEmpty()) {
            item(content = ComposableSingletonsPlayerContentKt.lyricsPlaceholder)
        } else {
            itemsIndexed(lyrics.lines) { index, line ->
                Text(
                    text = line.text,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
                    color = if (index == activeIndex) playerOnSurface else playerOnSurfaceDim,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

@Composable
private fun PlaybackErrorPanel(onRemoveInvalidAndStop: () -> Unit, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .background(Color.Black.copy(alpha = 0.8f), RoundedCornerShape(12.dp))
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.error_playback_failed), color = playerOnSurface, textAlign = TextAlign.Center)
        TextButton(onClick = onRemoveInvalidAndStop) {
            Text(stringResource(R.string.cd_remove))
        }
    }
}

/** The double-tap badge: an arrow and the seconds skipped. */
@Composable
private fun SeekFeedbackBadge(feedback: SeekFeedback, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier
            .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(50))
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = if (feedback.forward) Icons.Filled.FastForward else Icons.Filled.FastRewind,
            contentDescription = null,
            tint = playerOnSurface,
        )
        Text(
            text = if (feedback.forward) "+${feedback.seconds}" else "-${feedback.seconds}",
            modifier = Modifier.padding(start = 4.dp),
            color = playerOnSurface,
        )
    }
}

@Composable
private fun LabeledIconButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: @Composable () -> Unit,
) {
    IconButton(onClick = onClick, modifier = modifier.semantics { contentDescription = label }, content = icon)
}

private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

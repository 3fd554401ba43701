/*
 * Draws the full-screen player around a MediaController. PlayerContent takes back presses and
 * stray touches, then shows either a connecting note or ConnectedPlayer. ConnectedPlayer mirrors
 * the shuffle, repeat, playing, error and title values into Compose state through a player
 * listener. It keeps a ScrubberState current through a second listener plus a 500 ms poll, and
 * hides the system bars in landscape. State remembered with the controller as key is rebuilt when
 * a new controller arrives. Controls call the controller directly, and the icons change only once
 * the listener reports the new value back.
 */
package com.ixlalio.videoplayer.player.ui

import android.app.Activity
import android.view.SurfaceView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material.icons.filled.RepeatOne
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import com.ixlalio.videoplayer.R
import com.ixlalio.videoplayer.ui.formatDurationMs
import com.ixlalio.videoplayer.ui.theme.playerOnSurface
import com.ixlalio.videoplayer.ui.theme.playerOnSurfaceDim
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

/**
 * The full-screen player: the video, its title, the scrubber, the transport controls, and in portrait
 * the lyrics panel. In landscape the system bars are hidden, a tap on the video shows or hides the
 * controls and a double tap seeks 3 s. Shows a connecting note while [controller] is null.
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
    // Back closes the player instead of reaching the back handling of the screens underneath.
    BackHandler(onBack = onClose)
    // The pointer input takes the touches no control uses, so they do not reach the screens below.
    Box(modifier.background(Color.Black).pointerInput(Unit) {}) {
        // Until a controller arrives, only a back button, kept clear of the system bars, lets the
        // user leave.
        if (controller == null) {
            Text(stringResource(R.string.player_connecting), Modifier.align(Alignment.Center), playerOnSurfaceDim)
            LabeledIconButton(
                R.string.cd_back,
                onClose,
                Modifier.systemBarsPadding(),
                ComposableSingletonsPlayerContentKt.connectingBackIcon,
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
    landscape: Boolean,
    onClose: () -> Unit,
    onRemoveInvalidAndStop: () -> Unit,
    onToggleLandscape: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // These initial values are read once from each new controller. After that, PlayerStateListener
    // receives the same state holders to write into.
    val shuffleEnabled = remember(controller) { mutableStateOf(controller.shuffleModeEnabled) }
    val repeatMode = remember(controller) { mutableIntStateOf(controller.repeatMode) }
    val isPlaying = remember(controller) { mutableStateOf(controller.isPlaying) }
    val playbackError = remember(controller) { mutableStateOf(controller.playerError != null) }
    // An empty title leaves the last non-empty one showing, so the header does not go blank while
    // a title is missing.
    val currentTitle = remember(controller) { mutableStateOf(title) }
    LaunchedEffect(title) {
        if (title.isNotEmpty()) currentTitle.value = title
    }
    DisposableEffect(controller) {
        val listener = PlayerStateListener(
            shuffleEnabled,
            repeatMode,
            isPlaying,
            playbackError,
            controller,
            currentTitle,
        )
        controller.addListener(listener)
        // The returned disposable is the effect's cleanup, and it runs when the controller changes
        // or this leaves composition.
        PlayerListenerDisposable(controller, listener)
    }
    val scrubber = remember(controller) { ScrubberState(controller) }
    DisposableEffect(controller) {
        val listener = ScrubberPlayerListener(scrubber)
        controller.addListener(listener)
        // Syncing right after adding the listener shows the current position and duration at once,
        // without waiting for the first event or poll.
        scrubber.sync()
        ScrubberListenerDisposable(scrubber, controller, listener)
    }
    // The position advances without a listener event, so it is polled. The error flag goes once
    // the controller has no error again (the next item plays).
    LaunchedEffect(controller) {
        // The loop ends only when the effect is cancelled by a controller change or by leaving
        // composition. It only ever clears the error flag, so the panel can stay up to about 500
        // ms after the error is gone.
        while (true) {
            scrubber.sync()
            if (controller.playerError == null) playbackError.value = false
            delay(500L)
        }
    }
    val view = LocalView.current
    DisposableEffect(landscape, view) {
        // The window is taken only in landscape and only when the view's context is an Activity.
        // In portrait it is null, so nothing is hidden, and disposing the landscape run hands the
        // restore back its window.
        val window = if (landscape) (view.context as? Activity)?.window else null
        if (window != null) {
            val insets = WindowInsetsControllerCompat(window, view)
            // With this behavior, a swipe shows the bars briefly and they then hide again by
            // themselves.
            insets.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            insets.hide(WindowInsetsCompat.Type.systemBars())
        }
        WindowInsetsRestoreDisposable(window, view)
    }
    // Keyed on landscape, so every orientation switch starts with the controls visible.
    val controlsVisible = remember(landscape) { mutableStateOf(true) }
    // The effect restarts whenever controls become visible again, which restarts the hide timer. A
    // tap that hides them first changes the key, which cancels the pending run.
    LaunchedEffect(landscape, controlsVisible.value) {
        if (landscape && controlsVisible.value) hideControlsAfterDelay(controlsVisible)
    }
    // These are remembered without a key, so the seek badge and its job survive a controller
    // change.
    val seekFeedback = remember { mutableStateOf<SeekFeedback?>(null) }
    val seekFeedbackJob = remember { mutableStateOf<Job?>(null) }
    // controlsVisible is itself recreated on each orientation change, so the handler is rebuilt
    // then too and toggles the current state object.
    val tapHandler = remember(controller, controlsVisible) {
        LandscapeTapHandler(
            controller,
            scope,
            seekFeedback,
            seekFeedbackJob,
        ) { controlsVisible.value = !controlsVisible.value }
    }
    // Portrait always shows the controls, and landscape follows the tap toggle.
    val showControls = !landscape || controlsVisible.value

    Column(Modifier.fillMaxSize().systemBarsPadding()) {
        if (showControls) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                LabeledIconButton(R.string.cd_back, onClose, icon = ComposableSingletonsPlayerContentKt.arrowBackIcon)
                Text(
                    currentTitle.value,
                    Modifier.weight(1f),
                    playerOnSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                if (landscape) {
                    LabeledIconButton(
                        R.string.cd_collapse,
                        onToggleLandscape,
                        icon = ComposableSingletonsPlayerContentKt.fullscreenExitIcon,
                    )
                } else {
                    LabeledIconButton(
                        R.string.cd_expand,
                        onToggleLandscape,
                        icon = ComposableSingletonsPlayerContentKt.fullscreenIcon,
                    )
                }
            }
        }
        // In portrait the 16:9 box takes only the room the controls leave, so they show in a
        // landscape window too.
        Box(
            if (landscape) {
                // In landscape the video takes all the height left under the optional header.
                Modifier.fillMaxWidth().weight(1f)
            } else {
                Modifier
                    .align(Alignment.CenterHorizontally)
                    .weight(1f, fill = false)
                    .aspectRatio(16f / 9f)
            },
        ) {
            // A new controller recreates the view, so the factory attaches a fresh SurfaceView to
            // it. onRelease detaches the old surface from the controller that set it.
            key(controller) {
                AndroidView(
                    factory = { SurfaceView(it).also(controller::setVideoSurfaceView) },
                    modifier = Modifier.fillMaxSize(),
                    onRelease = controller::clearVideoSurfaceView,
                )
            }
            // This transparent overlay lies above the surface and receives the landscape taps. It
            // is keyed on the controller and the handler, so gesture detection restarts when
            // either is replaced.
            if (landscape) Box(Modifier.fillMaxSize().pointerInput(controller, tapHandler))
            // For example, forward with 3 seconds shows "+3s" near the right edge, while a
            // backward seek shows "-3s" near the left.
            seekFeedback.value?.let {
                Text(
                    if (it.forward) "+${it.seconds}s" else "-${it.seconds}s",
                    Modifier
                        .align(if (it.forward) Alignment.CenterEnd else Alignment.CenterStart)
                        .padding(48.dp)
                        .background(Color.DarkGray, RoundedCornerShape(50))
                        .padding(12.dp),
                    playerOnSurface,
                )
            }
            // The panel's remove button hands the decision to onRemoveInvalidAndStop. This
            // composable does not touch the queue itself.
            if (playbackError.value) {
                Column(
                    Modifier
                        .align(Alignment.Center)
                        .background(Color.DarkGray, RoundedCornerShape(12.dp))
                        .padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(stringResource(R.string.error_playback_failed), color = playerOnSurface)
                    TextButton(onClick = onRemoveInvalidAndStop) { Text(stringResource(R.string.cd_remove)) }
                }
            }
        }
        if (showControls) {
            // Duration is read once and shared by the enabled check, the range and the end label.
            val duration = scrubber.durationMs
            // With an unknown duration of 0, the range becomes 0..1 instead of an empty one and
            // the slider is disabled. With 90000 ms, the range is 0..90000. Dragging only moves
            // the thumb, and the seek happens when the drag finishes.
            Slider(
                value = scrubber.positionMs.toFloat(),
                onValueChange = { scrubber.scrubTo(it.toLong()) },
                onValueChangeFinished = { scrubber.finishScrub(scope) },
                modifier = Modifier.padding(horizontal = 16.dp),
                enabled = duration > 0L,
                valueRange = 0f..duration.coerceAtLeast(1L).toFloat(),
            )
            Row(Modifier.padding(horizontal = 16.dp)) {
                // A zero or negative position shows the fixed "0:00" instead of being formatted.
                Text(scrubber.positionMs.takeIf { it > 0L }?.formatDurationMs() ?: "0:00", color = playerOnSurfaceDim)
                Spacer(Modifier.weight(1f))
                Text(duration.formatDurationMs(), color = playerOnSurfaceDim)
            }
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceEvenly, Alignment.CenterVertically) {
                // This writes the opposite of the mirrored value, and the tint follows once the
                // listener reports the change.
                IconButton(onClick = { controller.shuffleModeEnabled = !shuffleEnabled.value }) {
                    Icon(
                        Icons.Filled.Shuffle,
                        stringResource(R.string.playlist_play_shuffle),
                        tint = if (shuffleEnabled.value) playerOnSurface else playerOnSurfaceDim,
                    )
                }
                LabeledIconButton(
                    R.string.cd_previous,
                    controller::seekToPrevious,
                    icon = ComposableSingletonsPlayerContentKt.skipPreviousIcon,
                )
                IconButton(
                    onClick = {
                        if (isPlaying.value) {
                            controller.pause()
                        } else {
                            // Calling play alone in the ended state would not restart playback, so
                            // the player first returns to the default position of the current
                            // item.
                            if (controller.playbackState == Player.STATE_ENDED) controller.seekToDefaultPosition()
                            controller.play()
                        }
                    },
                ) {
                    Icon(
                        if (isPlaying.value) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                        stringResource(R.string.cd_play_pause),
                        tint = playerOnSurface,
                    )
                }
                LabeledIconButton(
                    R.string.cd_next,
                    controller::seekToNext,
                    icon = ComposableSingletonsPlayerContentKt.skipNextIcon,
                )
                // Steps the repeat mode off, all, one, off.
                val mode = repeatMode.intValue
                // With Media3's values OFF 0, ONE 1 and ALL 2, the formula gives (0 + 2) % 3 = 2,
                // then (2 + 2) % 3 = 1, then (1 + 2) % 3 = 0.
                IconButton(onClick = { controller.repeatMode = (mode + 2) % 3 }) {
                    Icon(
                        if (mode == Player.REPEAT_MODE_ONE) Icons.Filled.RepeatOne else Icons.Filled.Repeat,
                        stringResource(R.string.cd_repeat_toggle),
                        tint = if (mode == Player.REPEAT_MODE_OFF) playerOnSurfaceDim else playerOnSurface,
                    )
                }
            }
        }
        if (!landscape) {
            Text(stringResource(R.string.player_lyrics_label), Modifier.padding(16.dp), playerOnSurfaceDim)
            val lyrics: LyricsState = EmptyLyricsState
            // The highlighted line is chosen from the scrubber position, so it follows a drag as
            // well as playback.
            val activeIndex = lyrics.activeLineIndex(scrubber.positionMs)
            LazyColumn(Modifier.fillMaxWidth().weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                // When there are no lines, the placeholder is the only item. Otherwise each line
                // shows, and the one at activeIndex is drawn brighter.
                if (lyrics.lines.isEmpty()) item(content = ComposableSingletonsPlayerContentKt.lyricsPlaceholder)
                itemsIndexed(lyrics.lines) { index, line ->
                    Text(line.text, color = if (index == activeIndex) playerOnSurface else playerOnSurfaceDim)
                }
            }
        }
    }
}

@Composable
private fun LabeledIconButton(
    label: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: @Composable () -> Unit,
) {
    // The label is resolved here and set as the content description, so the icon lambdas need no
    // description of their own.
    val text = stringResource(label)
    IconButton(onClick, modifier.semantics { contentDescription = text }, content = icon)
}

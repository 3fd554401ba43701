/*
 * Shows a compact player bound to one MediaController and keeps a set of Compose states in step
 * with it from three sources: a first syncMetadata call, a listener registered on the controller,
 * and a half-second poll of position and duration. Every state is keyed on the controller, so
 * passing a different one rebuilds them and re-registers the listener. While the slider is
 * dragged, the scrubbing flag stops the poll and syncMetadata from overwriting the dragged
 * position. On release the bar seeks and hands the rest to a settle job kept in settleJobHolder.
 */
package com.ixlalio.videoplayer.ui.home

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.media3.session.MediaController
import com.ixlalio.videoplayer.R
import com.ixlalio.videoplayer.ui.media.scrubSessionIdentity
import com.ixlalio.videoplayer.ui.media.uiDurationMs
import com.ixlalio.videoplayer.ui.media.uiPlaybackPositionMs
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The compact player above the bottom navigation: title, previous, play/pause, next and a progress
 * slider that seeks when released. A tap on the title opens the full player.
 */
@Composable
fun MiniPlayerBar(
    controller: MediaController,
    onOpenFullPlayer: () -> Unit,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The context is passed on for resource strings, such as the subtitle fallback in
    // syncMetadata.
    val context = LocalContext.current
    // Jobs launched in this scope are cancelled when the bar leaves composition, which also ends a
    // pending settle job.
    val scope = rememberCoroutineScope()
    // Holds at most one settle job: a new drag cancels it, and each release replaces it.
    val settleJobHolder = remember(controller) { mutableStateOf<Job?>(null) }
    // Set to true by the first drag event. This composable never clears it; it only hands the flag
    // to the listener and to settleSeek.
    val scrubbing = remember(controller) { mutableStateOf(false) }
    val isPlaying = remember(controller) { mutableStateOf(false) }
    val repeatMode = remember(controller) { mutableIntStateOf(controller.repeatMode) }
    // Duration and position stay at 0 until the first sync, so the slider starts out disabled.
    val durationMs = remember(controller) { mutableLongStateOf(0L) }
    val positionMs = remember(controller) { mutableLongStateOf(0L) }
    val artUri = remember(controller) { mutableStateOf<Uri?>(null) }
    val title = remember(controller) { mutableStateOf("") }
    val subtitle = remember(controller) { mutableStateOf("") }

    // Keyed on the controller: switching controllers runs the old effect's disposal before a new
    // listener is built.
    DisposableEffect(controller) {
        val listener = MiniPlayerBarListener(
            settleJobHolder, scrubbing, controller, scrubbing, isPlaying, repeatMode,
            durationMs, positionMs, artUri, context, title, subtitle,
        )
        // The listener is added before the first sync, and that sync fills every state at once
        // instead of waiting for the first callback.
        controller.addListener(listener)
        syncMetadata(
            controller,
            scrubbing,
            artUri,
            context,
            title,
            subtitle,
            isPlaying,
            repeatMode,
            durationMs,
            positionMs,
        )
        // Compose runs the returned object when the controller changes or the bar leaves
        // composition.
        MiniPlayerBarDisposable(settleJobHolder, controller, listener)
    }
    // The position advances without a listener event, so it is polled.
    LaunchedEffect(controller) {
        // Loops until the effect is cancelled; the cancellation takes effect at the delay when the
        // controller changes or the bar leaves composition.
        while (true) {
            // Skipped while scrubbing, so the thumb stays under the finger.
            if (!scrubbing.value) positionMs.longValue = uiPlaybackPositionMs(controller)
            // The duration is polled too, so it moves off 0 once the player reports a known value.
            durationMs.longValue = uiDurationMs(controller)
            delay(500L)
        }
    }

    Surface(
        modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Column(Modifier.padding(horizontal = 8.dp, vertical = 4.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                val openLabel = stringResource(R.string.cd_open_fullscreen_player)
                // The title column is the only area that opens the full player, and the semantics
                // label names that action for accessibility services.
                Column(
                    Modifier
                        .weight(1f)
                        .semantics { contentDescription = openLabel }
                        .clickable(onClick = onOpenFullPlayer)
                ) {
                    Text(title.value, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(subtitle.value, style = MaterialTheme.typography.bodySmall, maxLines = 1)
                }
                IconButton(onClick = onPrevious) {
                    Icon(Icons.Filled.SkipPrevious, stringResource(R.string.cd_previous))
                }
                // The click reads controller.isPlaying at tap time rather than the polled state,
                // so a stale icon cannot send the opposite command.
                IconButton(onClick = { if (controller.isPlaying) controller.pause() else controller.play() }) {
                    Icon(
                        if (isPlaying.value) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                        stringResource(R.string.cd_play_pause),
                    )
                }
                IconButton(onClick = onNext) {
                    Icon(Icons.Filled.SkipNext, stringResource(R.string.cd_next))
                }
            }
            // Read once per composition, so the value, the range and the enabled flag all agree.
            val duration = durationMs.longValue
            // Example: positionMs 130000 with a duration of 120000 puts the thumb at 120000. With
            // a duration of 0 the slider is disabled and its range becomes 0..1, so it never
            // collapses to a point. Dragging cancels any running settle job and sets scrubbing
            // before it stores the dragged value. On release the session identity is captured
            // before seekTo, so it describes the item that was current when the seek was issued.
            Slider(
                value = positionMs.longValue.coerceIn(0L, duration).toFloat(),
                onValueChange = {
                    settleJobHolder.value?.cancel()
                    scrubbing.value = true
                    positionMs.longValue = it.toLong()
                },
                onValueChangeFinished = {
                    val target = positionMs.longValue.coerceIn(0L, duration)
                    val identity = scrubSessionIdentity(controller)
                    controller.seekTo(target)
                    settleJobHolder.value = scope.launch {
                        // settleSeek receives the holder together with the scrubbing, position and
                        // duration states. The job is stored so the next drag can cancel it.
                        settleSeek(controller, identity, target, settleJobHolder, scrubbing, positionMs, durationMs)
                    }
                },
                valueRange = 0f..duration.coerceAtLeast(1L).toFloat(),
                enabled = duration > 0L,
            )
        }
    }
}

/** Copies the controller's current item and state into the bar's states; the position not while scrubbing. */
internal fun syncMetadata(
    controller: MediaController,
    scrubbingRef: State<Boolean>,
    artUri: MutableState<Uri?>,
    context: Context,
    title: MutableState<String>,
    subtitle: MutableState<String>,
    isPlaying: MutableState<Boolean>,
    repeatMode: MutableIntState,
    durationMs: MutableLongState,
    positionMs: MutableLongState,
) {
    // The current item's own metadata: right at once after a skip, before the controller's catches up.
    val metadata = controller.currentMediaItem?.mediaMetadata ?: controller.mediaMetadata
    // Example: an item without a title whose URI ends in /42 is shown as 42; with no title and no
    // item URI, the title is empty.
    title.value = metadata.title?.toString()
        ?: controller.currentMediaItem?.localConfiguration?.uri?.lastPathSegment
        ?: ""
    // A missing artist falls back to the localized now-playing string, which is why a Context is
    // needed here.
    subtitle.value = metadata.artist?.toString() ?: context.getString(R.string.now_playing)
    artUri.value = metadata.artworkUri
    isPlaying.value = controller.isPlaying
    repeatMode.intValue = controller.repeatMode
    // The duration is always refreshed, but the position only outside a drag, the same rule the
    // poll follows.
    durationMs.longValue = uiDurationMs(controller)
    if (!scrubbingRef.value) positionMs.longValue = uiPlaybackPositionMs(controller)
}

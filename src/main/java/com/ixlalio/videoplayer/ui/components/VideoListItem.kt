/*
 * Renders one video as a rounded, tappable card whose behaviour depends on isSelectionMode.
 * Outside that mode, the row tap, the play icon and the menu icon each go to their own callback.
 * Inside it, both the row tap and the checkbox go to onToggleSelect, and the icons disappear. The
 * caller owns every flag (selection, playing and the mode), so the card only reflects them and
 * forwards events.
 */
package com.ixlalio.videoplayer.ui.components

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ixlalio.videoplayer.R

/**
 * One video row: a tap plays in the mini player, a long press calls onLongClick. In selection mode a
 * checkbox shows isSelected, the buttons hide and every tap calls onToggleSelect.
 */
@Composable
fun VideoListItem(
    title: String,
    duration: String,
    contentUri: String,
    durationMs: Long,
    onPlayInMiniPlayer: () -> Unit,
    onOpenFullPlayer: () -> Unit,
    onOpenMenu: () -> Unit,
    isPlaying: Boolean = false,
    isSelected: Boolean = false,
    isSelectionMode: Boolean = false,
    onLongClick: () -> Unit = {},
    onToggleSelect: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // One shape serves both the clip and the Surface, so the click ripple is cut to the same 12 dp
    // corners the card draws.
    val shape = RoundedCornerShape(12.dp)
    // The long press is wired in both modes; only the plain tap changes its target. Selection
    // colours the whole card, not just the checkbox.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .combinedClickable(
                onClick = if (isSelectionMode) onToggleSelect else onPlayInMiniPlayer,
                onLongClick = onLongClick
            ),
        shape = shape,
        color = if (isSelected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surface,
        tonalElevation = 1.dp
    ) {
        Row(
            modifier = Modifier.padding(start = 12.dp, top = 8.dp, end = 4.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The checkbox ignores the value it is handed and just calls onToggleSelect, so its
            // tick always follows isSelected as the caller stores it.
            if (isSelectionMode) Checkbox(checked = isSelected, onCheckedChange = { onToggleSelect() })
            // weight(1f) gives the text all the width left over, which pushes the icon buttons to
            // the row's end.
            Column(modifier = Modifier.weight(1f)) {
                // Long titles wrap to at most two lines, and the item marked as playing is shown
                // in the primary colour.
                Text(
                    text = title,
                    maxLines = 2,
                    color = if (isPlaying) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
                )
                // The duration is shown exactly as given, already formatted by the caller.
                Text(
                    text = duration,
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // Hiding the buttons in selection mode leaves the whole row as a single toggle target.
            if (!isSelectionMode) {
                // This button opens the full player, while a tap on the row body plays in the mini
                // player instead.
                IconButton(onClick = onOpenFullPlayer) {
                    Icon(
                        imageVector = Icons.Default.PlayCircle,
                        contentDescription = stringResource(R.string.cd_open_fullscreen_player),
                        tint = MaterialTheme.colorScheme.primary
                    )
                }
                IconButton(onClick = onOpenMenu, content = moreVertIcon)
            }
        }
    }
}

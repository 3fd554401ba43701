/*
 * Lets the user tick any number of library videos, tracking the picks as a set of URI strings that
 * survives search changes. Each recomposition derives two lists: candidates, which is the library
 * minus excludedUris, and the visible rows, which are the candidates whose name contains the
 * trimmed query. The header shows the pick count and confirms by mapping the pick set back onto
 * the candidates.
 */
package com.ixlalio.videoplayer.ui.playlists

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ixlalio.videoplayer.R
import com.ixlalio.videoplayer.data.LocalVideo
import com.ixlalio.videoplayer.ui.formatDurationMs
import com.ixlalio.videoplayer.ui.theme.headerGradientEnd
import com.ixlalio.videoplayer.ui.theme.headerGradientStart

/**
 * Picks several library videos, searched by name, leaving out those in excludedUris. Confirm passes
 * the picked ones in library order; the sheet does not close itself.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddFromLibrarySheet(
    libraryVideos: List<LocalVideo>,
    excludedUris: Set<String>,
    onConfirm: (List<LocalVideo>) -> Unit,
    onDismiss: () -> Unit
) {
    // The query lives only in this sheet and starts empty each time the sheet enters composition.
    var query by remember { mutableStateOf("") }
    // A pick stays when the search hides its row.
    var pickedUris by remember { mutableStateOf(emptySet<String>()) }
    // Rebuilt on every recomposition, so it follows changes to both libraryVideos and
    // excludedUris.
    val candidates = libraryVideos.filter { it.contentUri.toString() !in excludedUris }

    // skipPartiallyExpanded opens the sheet at full height rather than half.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Brush.linearGradient(listOf(headerGradientStart, headerGradientEnd))),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onDismiss, content = addFromLibraryCloseIcon)
            // The count includes picks that the current search hides.
            Text(
                text = stringResource(R.string.selection_count, pickedUris.size),
                modifier = Modifier.weight(1f),
                color = Color.White,
                style = MaterialTheme.typography.titleMedium
            )
            // Mapping the picks back over the candidates keeps library order and drops picks that
            // have since become excluded. Example: with a library of A, B and C, picking C and
            // then A calls onConfirm with A, C.
            TextButton(
                onClick = { onConfirm(candidates.filter { it.contentUri.toString() in pickedUris }) },
                enabled = pickedUris.isNotEmpty()
            ) {
                // The explicit white colour would override the disabled look, so an alpha of 0.4
                // dims the label by hand while nothing is picked.
                Text(
                    stringResource(R.string.action_confirm),
                    color = Color.White.copy(alpha = if (pickedUris.isEmpty()) 0.4f else 1f)
                )
            }
        }
        // The clear icon appears only for a non-empty query, and clearing the query keeps every
        // pick.
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            modifier = Modifier.fillMaxWidth().padding(16.dp, 8.dp),
            placeholder = addFromLibrarySearchPlaceholder,
            leadingIcon = addFromLibrarySearchIcon,
            trailingIcon = if (query.isNotEmpty()) {
                { IconButton(onClick = { query = "" }, content = addFromLibraryClearIcon) }
            } else null,
            singleLine = true
        )
        LazyColumn {
            // Matching ignores case and uses the trimmed query, so " cat " matches "Big Cat.mp4".
            // A blank or all-space query shows every candidate.
            items(
                candidates.filter { it.displayName.contains(query.trim(), ignoreCase = true) },
                key = { it.contentUri.toString() }
            ) { video ->
                val uri = video.contentUri.toString()
                val picked = uri in pickedUris
                // toggle captures picked from this composition. The row and the checkbox share it,
                // so both add or remove the same URI.
                val toggle = { pickedUris = if (picked) pickedUris - uri else pickedUris + uri }
                Row(
                    modifier = Modifier.fillMaxWidth().clickable(onClick = toggle),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The checkbox's new value is ignored, and the set alone decides the tick.
                    Checkbox(checked = picked, onCheckedChange = { toggle() })
                    Column {
                        Text(video.displayName, maxLines = 1)
                        // Example: 95000 ms shows as 1:35, and an unknown duration of 0 shows as
                        // --:--.
                        Text(video.durationMs.formatDurationMs(), style = MaterialTheme.typography.labelMedium)
                    }
                }
            }
        }
    }
}

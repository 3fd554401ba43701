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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ixlalio.videoplayer.R
import com.ixlalio.videoplayer.data.LocalVideo
import com.ixlalio.videoplayer.ui.formatDurationMs
import com.ixlalio.videoplayer.ui.theme.headerGradientEnd
import com.ixlalio.videoplayer.ui.theme.headerGradientStart

/**
 * Bottom sheet that picks several library videos to add to a playlist. Videos whose content uri is
 * in excludedUris are not offered. The search matches the display name, ignoring case. Confirm
 * passes the picked videos in the order of libraryVideos; the sheet does not close itself.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddFromLibrarySheet(
    libraryVideos: List<LocalVideo>,
    excludedUris: Set<String>,
    onConfirm: (List<LocalVideo>) -> Unit,
    onDismiss: () -> Unit
) {
    var query by remember { mutableStateOf("") }
    // Content uris of the picked videos; a pick stays when the search hides its row.
    var pickedUris by remember { mutableStateOf(emptySet<String>()) }
    val candidates = remember(libraryVideos, excludedUris) {
        libraryVideos.filter { it.contentUri.toString() !in excludedUris }
    }
    val shown = remember(candidates, query) {
        val needle = query.trim()
        if (needle.isEmpty()) candidates else candidates.filter { it.displayName.contains(needle, ignoreCase = true) }
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(brush = Brush.linearGradient(listOf(headerGradientStart, headerGradientEnd)))
                    .padding(horizontal = 4.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onDismiss, content = addFromLibraryCloseIcon)
                Text(
                    text = stringResource(R.string.selection_count, pickedUris.size),
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 4.dp),
                    color = Color.White,
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold)
                )
                TextButton(
                    onClick = { onConfirm(candidates.filter { it.contentUri.toString() in pickedUris }) },
                    enabled = pickedUris.isNotEmpty()
                ) {
                    Text(
                        text = stringResource(R.string.action_confirm),
                        color = if (pickedUris.isNotEmpty()) Color.White else Color.White.copy(alpha = 0.4f)
                    )
                }
            }
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                placeholder = addFromLibrarySearchPlaceholder,
                leadingIcon = addFromLibrarySearchIcon,
                trailingIcon = if (query.isNotEmpty()) {
                    { IconButton(onClick = { query = "" }, content = addFromLibraryClearIcon) }
                } else null,
                singleLine = true
            )
            LazyColumn(modifier = Modifier.fillMaxWidth()) {
                items(shown, key = { it.contentUri.toString() }) { video ->
                    val uri = video.contentUri.toString()
                    val picked = uri in pickedUris
                    val toggle = { pickedUris = if (picked) pickedUris - uri else pickedUris + uri }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(onClick = toggle)
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Checkbox(checked = picked, onCheckedChange = { toggle() })
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = video.displayName,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                style = MaterialTheme.typography.bodyLarge
                            )
                            Text(
                                text = video.durationMs.formatDurationMs(),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelMedium
                            )
                        }
                    }
                }
            }
        }
    }
}

/*
 * Holds four composable lambdas for the add-from-library sheet: a close icon, a search
 * placeholder, and icons for search and clearing. Each is a top-level value, so it is built once
 * and every caller gets the same instance.
 */
package com.ixlalio.videoplayer.ui.playlists

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The content description is a fixed literal, so unlike stringResource text it does not change
 * with the device locale.
 */
internal val addFromLibraryCloseIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "关闭",
        tint = Color.White,
    )
}

internal val addFromLibrarySearchPlaceholder: @Composable () -> Unit = {
    Text(
        text = "搜索视频",
    )
}

/**
 * A null content description makes this icon decorative, so accessibility services skip it.
 */
internal val addFromLibrarySearchIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Search,
        contentDescription = null,
    )
}

internal val addFromLibraryClearIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "清除",
    )
}

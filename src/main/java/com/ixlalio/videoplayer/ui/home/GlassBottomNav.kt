/*
 * Draws the bottom navigation bar from the AppTab enum, marks the item equal to selectedTab and
 * reports taps through onTabSelected. The caller keeps the selected tab, so a tap shows as
 * selected only once the caller passes the new value back.
 */
package com.ixlalio.videoplayer.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistPlay
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.ixlalio.videoplayer.R

/** The bottom navigation with one item per [AppTab]. */
@Composable
fun GlassBottomNav(selectedTab: AppTab, onTabSelected: (AppTab) -> Unit, modifier: Modifier = Modifier) {
    NavigationBar(modifier = modifier) {
        // Items appear in the enum's declaration order. The when below is exhaustive, so adding a
        // tab fails to compile until that tab gets a label and an icon.
        AppTab.entries.forEach { tab ->
            val (label, icon) = when (tab) {
                AppTab.Library -> R.string.tab_library to Icons.Filled.VideoLibrary
                AppTab.Playlists -> R.string.tab_playlists to Icons.AutoMirrored.Filled.PlaylistPlay
                AppTab.Settings -> R.string.tab_settings to Icons.Filled.Settings
            }
            // The icon has no content description because the label text already names the item.
            NavigationBarItem(
                selected = tab == selectedTab,
                onClick = { onTabSelected(tab) },
                icon = { Icon(icon, contentDescription = null) },
                label = { Text(stringResource(label)) },
            )
        }
    }
}

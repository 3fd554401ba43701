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

/**
 * The bottom navigation with one item per [AppTab].
 */
@Composable
fun GlassBottomNav(selectedTab: AppTab, onTabSelected: (AppTab) -> Unit, modifier: Modifier = Modifier) {
    NavigationBar(modifier = modifier) {
        AppTab.entries.forEach { tab ->
            val label = stringResource(
                when (tab) {
                    AppTab.Library -> R.string.tab_library
                    AppTab.Playlists -> R.string.tab_playlists
                    AppTab.Settings -> R.string.tab_settings
                },
            )
            NavigationBarItem(
                selected = tab == selectedTab,
                onClick = { onTabSelected(tab) },
                icon = {
                    Icon(
                        imageVector = when (tab) {
                            AppTab.Library -> Icons.Filled.VideoLibrary
                            AppTab.Playlists -> Icons.AutoMirrored.Filled.PlaylistPlay
                            AppTab.Settings -> Icons.Filled.Settings
                        },
                        contentDescription = null,
                    )
                },
                label = { Text(label) },
            )
        }
    }
}

/*
 * Holds a reusable composable that draws the Material more-vertical icon, with its content
 * description read from string resources during composition.
 */
package com.ixlalio.videoplayer.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.ixlalio.videoplayer.R

internal val moreVertIcon: @Composable () -> Unit = {
  Icon(imageVector = Icons.Default.MoreVert, contentDescription = stringResource(R.string.cd_more))
}

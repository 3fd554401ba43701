/*
 * Shows a full-screen splash with the logo, app name and two taglines, and hands control back
 * through onContinue when a 1.5-second timer ends or when the skip button is pressed. Both paths
 * call the same remembered callback, so after a skip the timer can still fire, which is why the
 * caller must ignore a second call.
 */
package com.ixlalio.videoplayer

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/** Logo and taglines; [onContinue] runs after 1.5 s, or at once on skip (the caller ignores a second call). */
@Composable
fun SplashScreen(onContinue: () -> Unit) {
    // rememberUpdatedState lets the running timer call the newest onContinue after a recomposition
    // without restarting the delay.
    val currentOnContinue by rememberUpdatedState(onContinue)
    // Keyed on Unit, the effect starts once per entry into composition, and leaving composition
    // cancels the delay, so the timer never calls back after the screen is gone.
    LaunchedEffect(Unit) {
        delay(1500L)
        currentOnContinue()
    }
    // systemBarsPadding keeps the skip button clear of the status and navigation bars.
    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).systemBarsPadding()) {
        TextButton(onClick = { currentOnContinue() }, modifier = Modifier.align(Alignment.TopEnd).padding(8.dp)) {
            Text(stringResource(R.string.splash_skip))
        }
        Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
            // Modifier order matters: the rounded background is drawn around the 20 dp padding,
            // which wraps the 72 dp logo, so the tile is 72 + 2 × 20 = 112 dp wide.
            Image(
                painterResource(R.drawable.logo_white),
                contentDescription = null,
                modifier = Modifier
                    .background(MaterialTheme.colorScheme.primary, RoundedCornerShape(28.dp))
                    .padding(20.dp)
                    .size(72.dp),
            )
            Text(
                stringResource(R.string.app_name),
                Modifier.padding(top = 24.dp),
                style = MaterialTheme.typography.headlineSmall,
            )
            Text(stringResource(R.string.splash_tagline_zh))
            Text(stringResource(R.string.splash_tagline_en), style = MaterialTheme.typography.bodySmall)
        }
    }
}

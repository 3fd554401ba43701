/*
 * Builds the scrollable settings tab on top of process-wide objects: each section reads its
 * current value straight from LanguageManager, DurationFilterManager, FileStorageManager,
 * SleepTimerManager, LegalAgreementCache or ThemeColorManager, and writes back through that object
 * when a control is used. Work beyond those objects, such as rescanning after a filter or path
 * change or clearing caches, goes out through callbacks supplied by the caller. Text inputs keep
 * their drafts in remembered local state, so nothing is applied until the matching button is
 * pressed. NumberField limits those drafts to digits, and ThemeSetting adds the theme presets, a
 * drag picker and a hex field.
 */
package com.ixlalio.videoplayer.ui.settings

import android.app.Activity
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixlalio.videoplayer.R
import com.ixlalio.videoplayer.data.DurationFilterManager
import com.ixlalio.videoplayer.data.FileStorageManager
import com.ixlalio.videoplayer.data.LanguageManager
import com.ixlalio.videoplayer.data.LegalAgreementCache
import com.ixlalio.videoplayer.data.SleepTimerManager
import com.ixlalio.videoplayer.ui.components.ApplyPickedThemeColor
import com.ixlalio.videoplayer.ui.components.ApplyTypedThemeColor
import com.ixlalio.videoplayer.ui.components.ColorPicker
import com.ixlalio.videoplayer.ui.components.ThemeColorPicker
import com.ixlalio.videoplayer.ui.formatDurationMs
import com.ixlalio.videoplayer.ui.theme.ThemeColorManager

/**
 * Settings tab. With [showPrivacyAccessDenied] set and the agreement not yet given, a notice at
 * the top says why playback was refused.
 */
@Composable
fun SettingsScreen(
    onDurationFilterChanged: () -> Unit,
    onPathSwitchFullRescan: () -> Unit,
    onIncrementalRescan: () -> Unit,
    showPrivacyAccessDenied: Boolean,
    onPrivacyAccessDeniedDismiss: () -> Unit,
    onClearCaches: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Used for the Toast and, cast to Activity, for switching language.
    val context = LocalContext.current
    Column(
        modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            stringResource(R.string.screen_settings_title),
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
        )
        // Both conditions must hold, so once hasAgreed is true the notice stays hidden even if the
        // caller's flag is still set.
        if (showPrivacyAccessDenied && !LegalAgreementCache.hasAgreed) {
            Column(
                Modifier
                    .background(MaterialTheme.colorScheme.errorContainer, RoundedCornerShape(12.dp))
                    .padding(12.dp)
            ) {
                Text(stringResource(R.string.legal_agreement_dialog_title), fontWeight = FontWeight.Bold)
                Text(stringResource(R.string.legal_agreement_dialog_message))
                // The confirm button only reports back to the caller; it does not record agreement
                // here.
                TextButton(onClick = onPrivacyAccessDeniedDismiss, modifier = Modifier.align(Alignment.End)) {
                    Text(stringResource(R.string.action_confirm))
                }
            }
        }

        // General section: language chips and theme colour.
        SectionTitle(R.string.settings_section_general)
        Text(stringResource(R.string.settings_language))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // One chip per AppLanguage entry; the label uses the Chinese string for Chinese and
            // the English string for every other entry.
            LanguageManager.AppLanguage.entries.forEach { language ->
                val selected = LanguageManager.currentLanguage == language
                // A click on the chip already selected is ignored, so setLanguage runs only when
                // the language actually changes.
                FilterChip(
                    selected = selected,
                    onClick = { if (!selected) LanguageManager.setLanguage(context as Activity, language) },
                    label = {
                        Text(
                            stringResource(
                                if (language == LanguageManager.AppLanguage.Chinese) R.string.language_chinese
                                else R.string.language_english
                            )
                        )
                    },
                )
            }
        }
        // Theme presets, plus an optional custom colour section below them.
        ThemeSetting()

        SectionTitle(R.string.settings_section_scanning)
        // Both drafts are seeded once from DurationFilterManager when first composed and are not
        // refreshed afterwards, so they reflect the range as it was when the section appeared.
        var minText by remember { mutableStateOf(DurationFilterManager.minDurationSec.toString()) }
        var maxText by remember { mutableStateOf(DurationFilterManager.maxDurationSec.toString()) }
        Text(stringResource(R.string.settings_duration_range))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // NumberField uses RowScope.weight, so the two fields split the row's width equally
            // around the "to" label.
            NumberField(minText, { minText = it }, R.string.settings_duration_min, R.string.settings_unit_seconds)
            Text(stringResource(R.string.settings_duration_to), Modifier.padding(horizontal = 8.dp))
            NumberField(maxText, { maxText = it }, R.string.settings_duration_max, R.string.settings_unit_seconds)
        }
        // Empty input becomes 0, so "" and "600" call setRange(0, 600); the range is stored before
        // onDurationFilterChanged runs, so the caller sees the new values.
        Button(onClick = {
            DurationFilterManager.setRange(minText.toIntOrNull() ?: 0, maxText.toIntOrNull() ?: 0)
            onDurationFilterChanged()
        }) { Text(stringResource(R.string.action_apply)) }

        // Storage section: current path, incremental rescan, path change and cache clearing.
        SectionTitle(R.string.settings_section_storage)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(stringResource(R.string.settings_storage_location))
                // Read from FileStorageManager on each composition.
                Text(FileStorageManager.storagePath, style = MaterialTheme.typography.bodySmall)
            }
            // The refresh icon asks for an incremental rescan and leaves the path as it is.
            IconButton(onClick = onIncrementalRescan) {
                Icon(Icons.Filled.Refresh, contentDescription = stringResource(R.string.cd_scan))
            }
        }
        // Draft of a new path; it starts empty and is cleared only after a successful move.
        var pathText by remember { mutableStateOf("") }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = pathText,
                onValueChange = { pathText = it },
                label = { Text(stringResource(R.string.settings_storage_path_hint)) },
                singleLine = true,
                modifier = Modifier.weight(1f),
            )
            // setStoragePath is called only for a non-blank draft, because it sits in a later when
            // branch. On true the draft is cleared and a full rescan follows; on false nothing
            // else happens. Every outcome ends with a Toast naming it.
            TextButton(onClick = {
                val message = when {
                    pathText.isBlank() -> R.string.settings_storage_path_empty
                    FileStorageManager.setStoragePath(pathText) -> {
                        pathText = ""
                        onPathSwitchFullRescan()
                        R.string.settings_storage_moved
                    }
                    else -> R.string.settings_storage_path_create_failed
                }
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }) { Text(stringResource(R.string.action_apply)) }
        }
        // Cache clearing is left entirely to the caller's callback.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.settings_clear_caches), Modifier.weight(1f))
            OutlinedButton(onClick = onClearCaches) { Text(stringResource(R.string.action_delete)) }
        }

        // The home screen ticks the timer.
        SectionTitle(R.string.settings_section_timer)
        // Shows the countdown with a cancel button while the timer runs, and a minutes field
        // otherwise.
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (SleepTimerManager.isRunning()) {
                // Seconds become milliseconds for formatDurationMs, so 90 s left is passed as
                // 90000; the 1000L makes the product a Long.
                val left = (SleepTimerManager.remainingSeconds * 1000L).formatDurationMs()
                Text(stringResource(R.string.settings_timer_remaining, left), Modifier.weight(1f))
                OutlinedButton(onClick = { SleepTimerManager.cancel() }) {
                    Text(stringResource(R.string.settings_timer_cancel))
                }
            } else {
                // Remembered inside the else branch, so it is dropped while the timer runs and
                // starts again at "30" after the timer ends or is cancelled.
                var minutesText by remember { mutableStateOf("30") }
                NumberField(
                    minutesText,
                    { minutesText = it },
                    R.string.settings_timer_duration,
                    R.string.settings_unit_minutes,
                )
                // Empty input is passed to start as 0.
                TextButton(onClick = { SleepTimerManager.start(minutesText.toIntOrNull() ?: 0) }) {
                    Text(stringResource(R.string.action_apply))
                }
            }
        }

        // Privacy section: the agreement text and a button to accept it.
        SectionTitle(R.string.settings_section_privacy)
        Text(stringResource(R.string.legal_section_agreement))
        Text(stringResource(R.string.legal_agreement_content), style = MaterialTheme.typography.bodySmall)
        // Disabled once agreed, so agree() is reached only while hasAgreed is false.
        Button(onClick = { LegalAgreementCache.agree() }, enabled = !LegalAgreementCache.hasAgreed) {
            Text(stringResource(R.string.legal_agreement_dialog_confirm))
        }
    }
}

/**
 * A divider followed by the title, whose string resource id is passed in, drawn in the primary
 * colour.
 */
@Composable
private fun SectionTitle(title: Int) {
    HorizontalDivider()
    Text(stringResource(title), style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.primary)
}

/**
 * Needs a RowScope receiver for weight. Input is cut down to digits and to at most six characters,
 * so "12a34567" becomes "123456" and "-5" becomes "5"; the value never exceeds 999999, so
 * toIntOrNull never fails on a non-empty draft.
 */
@Composable
private fun RowScope.NumberField(value: String, onValueChange: (String) -> Unit, label: Int, unit: Int) {
    OutlinedTextField(
        value = value,
        onValueChange = { onValueChange(it.filter(Char::isDigit).take(6)) },
        label = { Text(stringResource(label)) },
        suffix = { Text(stringResource(unit)) },
        singleLine = true,
        modifier = Modifier.weight(1f),
    )
}

/** Presets; a custom colour dragged on [ColorPicker] or typed as #RRGGBB / #AARRGGBB. */
@Composable
private fun ThemeSetting() {
    // Seeded once from the current theme colour; ColorPicker's starting colour and both apply
    // helpers share this one state.
    val pickerColor = remember { mutableStateOf(ThemeColorManager.themeColor) }
    var showCustom by remember { mutableStateOf(false) }
    var hexText by remember { mutableStateOf("") }
    // The picker pads itself: it spans the screen's width, over the settings column's padding, so
    // that all seven presets fit at 360 dp.
    ThemeColorPicker(Modifier.requiredWidth(LocalConfiguration.current.screenWidthDp.dp))
    // Toggles the custom section; hexText is declared above the early return, so a typed value
    // survives collapsing and reopening.
    TextButton(onClick = { showCustom = !showCustom }) { Text(stringResource(R.string.theme_custom_color)) }
    // While collapsed, neither the drag picker nor the hex field is composed.
    if (!showCustom) return
    ColorPicker(initialColor = pickerColor.value, onColorChanged = ApplyPickedThemeColor(pickerColor))
    // One leading "#" is removed and one is added back, so "ff0000" and "#ff0000" both parse;
    // parseColor throws on anything else, including the bare "#" of an empty field, and
    // runCatching turns that into null.
    val hexColor = runCatching {
        Color(android.graphics.Color.parseColor("#" + hexText.trim().removePrefix("#")))
    }.getOrNull()
    // An empty field is not marked as an error; only non-blank text that fails to parse is.
    val invalid = hexText.isNotBlank() && hexColor == null
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            value = hexText,
            onValueChange = { hexText = it },
            label = {
                Text(stringResource(if (invalid) R.string.theme_invalid_color else R.string.theme_input_color_value))
            },
            placeholder = { Text(stringResource(R.string.theme_color_format_hint)) },
            isError = invalid,
            singleLine = true,
            modifier = Modifier.weight(1f),
        )
        // Enabled only when the text parsed, and then the parsed colour goes to the helper built
        // from pickerColor.
        TextButton(onClick = { hexColor?.let(ApplyTypedThemeColor(pickerColor)) }, enabled = hexColor != null) {
            Text(stringResource(R.string.action_apply))
        }
    }
}

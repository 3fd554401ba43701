package com.ixlalio.videoplayer.ui.settings

import android.app.Activity
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.ixlalio.videoplayer.R
import com.ixlalio.videoplayer.data.DurationFilterManager
import com.ixlalio.videoplayer.data.FileStorageManager
import com.ixlalio.videoplayer.data.LanguageManager
import com.ixlalio.videoplayer.data.LegalAgreementCache
import com.ixlalio.videoplayer.data.SleepTimerManager
import com.ixlalio.videoplayer.ui.components.ColorPicker
import com.ixlalio.videoplayer.ui.components.ThemeColorPicker
import com.ixlalio.videoplayer.ui.components.ThemeColorPickerCallback1
import com.ixlalio.videoplayer.ui.components.ThemeColorPickerCallback2
import com.ixlalio.videoplayer.ui.formatDurationMs
import com.ixlalio.videoplayer.ui.theme.ThemeColorManager

/**
 * Settings tab: language, theme colour, duration filter, storage folder and rescans, sleep timer,
 * the user agreement and clearing the saved playback. The managers hold the values; this screen
 * only keeps the text typed into its fields.
 *
 * With [showPrivacyAccessDenied] set and the agreement not yet given, a notice at the top says why
 * playback was refused.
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
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = stringResource(R.string.screen_settings_title),
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
        )
        if (showPrivacyAccessDenied && !LegalAgreementCache.hasAgreed) {
            PrivacyAccessDeniedNotice(onDismiss = onPrivacyAccessDeniedDismiss)
        }
        SettingsSection(stringResource(R.string.settings_section_general)) {
            LanguageSetting()
            ThemeSetting()
        }
        SettingsSection(stringResource(R.string.settings_section_scanning)) {
            DurationFilterSetting(onDurationFilterChanged)
        }
        SettingsSection(stringResource(R.string.settings_section_storage)) {
            StorageSetting(onPathSwitchFullRescan, onIncrementalRescan)
            ClearCachesSetting(onClearCaches)
        }
        SettingsSection(stringResource(R.string.settings_section_timer)) {
            SleepTimerSetting()
        }
        SettingsSection(stringResource(R.string.settings_section_privacy)) {
            AgreementSetting()
        }
    }
}

/** A section title, its content and a divider below. */
@Composable
private fun SettingsSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.primary,
        )
        content()
        HorizontalDivider(modifier = Modifier.padding(top = 4.dp))
    }
}

@Composable
private fun PrivacyAccessDeniedNotice(onDismiss: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.errorContainer, RoundedCornerShape(12.dp))
            .padding(12.dp),
    ) {
        Text(
            text = stringResource(R.string.legal_agreement_dialog_title),
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.onErrorContainer,
        )
        Text(
            text = stringResource(R.string.legal_agreement_dialog_message),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onErrorContainer,
        )
        TextButton(onClick = onDismiss, modifier = Modifier.align(Alignment.End)) {
            Text(text = stringResource(R.string.action_confirm))
        }
    }
}

/** The two languages; choosing the other one recreates the activity. */
@Composable
private fun LanguageSetting() {
    val activity = LocalContext.current as? Activity
    Text(text = stringResource(R.string.settings_language), style = MaterialTheme.typography.bodyLarge)
    LanguageManager.AppLanguage.entries.forEach { language ->
        val selected = LanguageManager.currentLanguage == language
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = !selected && activity != null) {
                    if (activity != null) LanguageManager.setLanguage(activity, language)
                },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RadioButton(selected = selected, onClick = null)
            Text(
                text = stringResource(
                    when (language) {
                        LanguageManager.AppLanguage.Chinese -> R.string.language_chinese
                        LanguageManager.AppLanguage.English -> R.string.language_english
                    },
                ),
                modifier = Modifier.padding(start = 8.dp),
            )
        }
    }
}

/**
 * Presets through [ThemeColorPicker]; a custom colour through [ColorPicker] (drag, applied by
 * [ThemeColorPickerCallback1]) or a typed hex value (applied by [ThemeColorPickerCallback2]).
 */
@Composable
private fun ThemeSetting() {
    val pickerColor = remember { mutableStateOf(ThemeColorManager.themeColor) }
    val onPickerChanged = remember(pickerColor) { ThemeColorPickerCallback1(pickerColor) }
    val onHexApplied = remember(pickerColor) { ThemeColorPickerCallback2(pickerColor) }
    var showCustom by remember { mutableStateOf(false) }
    var hexText by remember { mutableStateOf("") }
    var hexInvalid by remember { mutableStateOf(false) }

    Text(text = stringResource(R.string.settings_theme), style = MaterialTheme.typography.bodyLarge)
    ThemeColorPicker()
    TextButton(onClick = { showCustom = !showCustom }) {
        Text(text = stringResource(R.string.theme_custom_color))
    }
    if (showCustom) {
        ColorPicker(initialColor = pickerColor.value, onColorChanged = onPickerChanged)
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = hexText,
                onValueChange = {
                    hexText = it
                    hexInvalid = false
                },
                label = { Text(text = stringResource(R.string.theme_input_color_value)) },
                placeholder = { Text(text = stringResource(R.string.theme_color_format_hint)) },
                isError = hexInvalid,
                supportingText = if (hexInvalid) {
                    { Text(text = stringResource(R.string.theme_invalid_color)) }
                } else {
                    null
                },
                singleLine = true,
                modifier = Modifier.weight(1f),
            )
            TextButton(
                onClick = {
                    val color = parseHexColor(hexText)
                    if (color != null) onHexApplied(color) else hexInvalid = true
                },
            ) {
                Text(text = stringResource(R.string.action_apply))
            }
        }
    }
}

/** "#RRGGBB" or "#AARRGGBB", the "#" optional; null when it is neither. */
private fun parseHexColor(text: String): Color? {
    val hex = text.trim().removePrefix("#")
    if (hex.length != 6 && hex.length != 8) return null
    val value = hex.toLongOrNull(16) ?: return null
    return Color(if (hex.length == 6) value or 0xFF000000L else value)
}

/** Min/max seconds; 0 as max means no upper bound. */
@Composable
private fun DurationFilterSetting(onDurationFilterChanged: () -> Unit) {
    var minText by remember { mutableStateOf(DurationFilterManager.minDurationSec.toString()) }
    var maxText by remember { mutableStateOf(DurationFilterManager.maxDurationSec.toString()) }
    val seconds = stringResource(R.string.settings_unit_seconds)

    Text(text = stringResource(R.string.settings_duration_range), style = MaterialTheme.typography.bodyLarge)
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            value = minText,
            onValueChange = { minText = it.filter(Char::isDigit) },
            label = { Text(text = stringResource(R.string.settings_duration_min)) },
            suffix = { Text(text = seconds) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.weight(1f),
        )
        Text(
            text = stringResource(R.string.settings_duration_to),
            modifier = Modifier.padding(horizontal = 8.dp),
        )
        OutlinedTextField(
            value = maxText,
            onValueChange = { maxText = it.filter(Char::isDigit) },
            label = { Text(text = stringResource(R.string.settings_duration_max)) },
            suffix = { Text(text = seconds) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.weight(1f),
        )
    }
    Button(
        onClick = {
            DurationFilterManager.setRange(minText.toIntOrNull() ?: 0, maxText.toIntOrNull() ?: 0)
            onDurationFilterChanged()
        },
    ) {
        Text(text = stringResource(R.string.action_apply))
    }
}

/** The current storage folder, a field to move it, and a rescan of the library. */
@Composable
private fun StorageSetting(onPathSwitchFullRescan: () -> Unit, onIncrementalRescan: () -> Unit) {
    val context = LocalContext.current
    var pathText by remember { mutableStateOf("") }

    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text(text = stringResource(R.string.settings_storage_location), style = MaterialTheme.typography.bodyLarge)
            Text(
                text = FileStorageManager.storagePath,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        IconButton(onClick = onIncrementalRescan) {
            Icon(imageVector = Icons.Filled.Refresh, contentDescription = stringResource(R.string.cd_scan))
        }
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            value = pathText,
            onValueChange = { pathText = it },
            placeholder = { Text(text = stringResource(R.string.settings_storage_path_hint)) },
            singleLine = true,
            modifier = Modifier.weight(1f),
        )
        TextButton(
            onClick = {
                val path = pathText.trim()
                val message = when {
                    path.isEmpty() -> R.string.settings_storage_path_empty
                    FileStorageManager.setStoragePath(path) -> {
                        pathText = ""
                        onPathSwitchFullRescan()
                        R.string.settings_storage_moved
                    }
                    else -> R.string.settings_storage_path_create_failed
                }
                Toast.makeText(context, context.getString(message), Toast.LENGTH_SHORT).show()
            },
        ) {
            Text(text = stringResource(R.string.action_apply))
        }
    }
}

/** Stops playback and forgets the saved queue ("continue playback"). */
@Composable
private fun ClearCachesSetting(onClearCaches: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = stringResource(R.string.settings_clear_caches),
            style = MaterialTheme.typography.bodyLarge,
            modifier = Modifier.weight(1f),
        )
        OutlinedButton(onClick = onClearCaches) {
            Text(text = stringResource(R.string.action_delete))
        }
    }
}

/**
 * Minutes and a start button; while the timer runs, the time left and a cancel button. The home
 * screen ticks the timer.
 */
@Composable
private fun SleepTimerSetting() {
    var minutesText by remember { mutableStateOf("30") }

    if (SleepTimerManager.isRunning()) {
        Text(text = stringResource(R.string.settings_timer_enabled), style = MaterialTheme.typography.bodyLarge)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = stringResource(
                    R.string.settings_timer_remaining,
                    (SleepTimerManager.remainingSeconds * 1000L).formatDurationMs(),
                ),
                modifier = Modifier.weight(1f),
            )
            OutlinedButton(onClick = { SleepTimerManager.cancel() }) {
                Text(text = stringResource(R.string.settings_timer_cancel))
            }
        }
    } else {
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = minutesText,
                onValueChange = { minutesText = it.filter(Char::isDigit).take(4) },
                label = { Text(text = stringResource(R.string.settings_timer_duration)) },
                suffix = { Text(text = stringResource(R.string.settings_unit_minutes)) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.weight(1f),
            )
            Spacer(modifier = Modifier.width(8.dp))
            val minutes = minutesText.toIntOrNull() ?: 0
            Button(onClick = { SleepTimerManager.start(minutes) }, enabled = minutes > 0) {
                Text(text = stringResource(R.string.action_apply))
            }
        }
    }
}

/**
 * The user agreement and its agree button: the only place that sets
 * [LegalAgreementCache.hasAgreed]. Once agreed, the button stays disabled.
 */
@Composable
private fun AgreementSetting() {
    val agreed = LegalAgreementCache.hasAgreed
    Text(text = stringResource(R.string.legal_section_agreement), style = MaterialTheme.typography.bodyLarge)
    Text(
        text = stringResource(R.string.legal_agreement_content),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    Button(onClick = { LegalAgreementCache.agree() }, enabled = !agreed) {
        Text(text = stringResource(R.string.legal_agreement_dialog_confirm))
    }
}

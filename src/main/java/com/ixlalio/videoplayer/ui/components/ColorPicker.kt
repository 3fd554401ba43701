/*
 * Edits a color as hue, saturation, value and alpha held in remembered float states, seeded from
 * initialColor and re-seeded whenever initialColor changes. Three child controls (a
 * saturation/value panel, a hue bar and an alpha bar) each record their own pixel size through
 * onGloballyPositioned. They use that size both to place a handle and to turn touch positions into
 * normalized values, which they report back. Every report goes through updateColor, which writes
 * all four states and then emits the combined Color to onColorChanged; a checkerboard sits under
 * anything translucent. ThemeColorPicker is separate: it shows each ThemeColorManager preset as a
 * circle, marks the one whose displayName equals currentPresetName, and calls applyPreset on
 * click.
 */
package com.ixlalio.videoplayer.ui.components

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixlalio.videoplayer.ui.theme.ThemeColorManager
import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * 简洁的颜色选择器组件
 */
@Composable
fun ColorPicker(
    initialColor: Color = Color(0xFF4F46E5),
    onColorChanged: (Color) -> Unit,
    modifier: Modifier = Modifier
) {
    // 将当前颜色转换为 HSV
    val hsv = FloatArray(3)
    // colorToHSV fills hsv with hue in degrees [0, 360) and saturation and value in [0, 1]; it
    // runs on every recomposition, but only the first result reaches the states below.
    AndroidColor.colorToHSV(initialColor.toArgb(), hsv)

    // remember keeps these states across recompositions, so the hsv above seeds them only once; a
    // later initialColor reaches them only through the LaunchedEffect below.
    val hue = remember { mutableFloatStateOf(hsv[0]) }
    val saturation = remember { mutableFloatStateOf(hsv[1]) }
    val value = remember { mutableFloatStateOf(hsv[2]) }
    val alpha = remember { mutableFloatStateOf(initialColor.alpha) }

    // 监听初始颜色变化
    LaunchedEffect(initialColor) {
        // Runs again each time initialColor differs from the previous key, replacing local edits.
        // For an achromatic color such as gray or black, colorToHSV gives saturation 0 and hue 0,
        // so the hue resets to red's position.
        val newHsv = FloatArray(3)
        AndroidColor.colorToHSV(initialColor.toArgb(), newHsv)
        hue.floatValue = newHsv[0]
        saturation.floatValue = newHsv[1]
        value.floatValue = newHsv[2]
        // HSV carries no opacity, so alpha is copied from the Color itself.
        alpha.floatValue = initialColor.alpha
    }

    // 当前选中的颜色
    val currentColor: Color = Color(
        AndroidColor.HSVToColor(floatArrayOf(hue.floatValue, saturation.floatValue, value.floatValue))
    ).copy(alpha = alpha.floatValue)

    // All four states are written before onColorChanged, so the callback and the next
    // recomposition see the same color. The default for a keeps the current opacity when only hue
    // or saturation/value move. Example: hue 0 with s = 1, v = 1 and a = 0.5 emits red at half
    // alpha.
    fun updateColor(h: Float, s: Float, v: Float, a: Float = alpha.floatValue) {
        hue.floatValue = h
        saturation.floatValue = s
        value.floatValue = v
        alpha.floatValue = a
        // HSVToColor always returns an opaque ARGB int, so copy puts the requested alpha back on.
        val newColor: Color = Color(AndroidColor.HSVToColor(floatArrayOf(h, s, v))).copy(alpha = a)
        onColorChanged(newColor)
    }

    // The column stacks, in order: the saturation/value panel for the current hue, the hue bar,
    // the alpha bar, then a preview with hex and percentage text.
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 饱和度/明度面板
        SaturationValuePanel(
            hue = hue.floatValue,
            saturation = saturation.floatValue,
            value = value.floatValue,
            onSaturationValueChanged = { s, v ->
                updateColor(hue.floatValue, s, v)
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(200.dp)
                .clip(RoundedCornerShape(12.dp))
        )

        Spacer(modifier = Modifier.height(16.dp))

        // 色相条
        HueBar(
            hue = hue.floatValue,
            onHueChanged = { h ->
                updateColor(h, saturation.floatValue, value.floatValue)
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(32.dp)
                .clip(RoundedCornerShape(16.dp))
        )

        // The alpha bar below gets the current color forced opaque, so its gradient always runs
        // from fully clear to fully solid in the same RGB, whatever the current alpha.
        Spacer(modifier = Modifier.height(16.dp))

        // 透明度条
        AlphaBar(
            alpha = alpha.floatValue,
            color = currentColor.copy(alpha = 1f),
            onAlphaChanged = { a ->
                updateColor(hue.floatValue, saturation.floatValue, value.floatValue, a)
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(32.dp)
                .clip(RoundedCornerShape(16.dp))
        )

        Spacer(modifier = Modifier.height(16.dp))

        // 当前颜色预览和信息
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 颜色预览方块（带透明度背景）
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(RoundedCornerShape(8.dp))
            ) {
                // The checkerboard is laid down first so that a translucent currentColor on top
                // lets it show through.
                CheckerboardBackground(modifier = Modifier.matchParentSize())
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .background(currentColor)
                        .border(1.dp, Color.White.copy(alpha = 0.3f), RoundedCornerShape(8.dp))
                )
            }

            Spacer(modifier = Modifier.width(12.dp))

            Column(
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "当前颜色",
                    color = Color.Gray,
                    fontSize = 12.sp
                )
                // Example: half-transparent red has alpha 0.5, and 0.5 * 255 = 127.5 rounds to
                // 128, giving "80" and the text "#80FF0000"; at full alpha the else branch gives
                // "#FF0000". padStart keeps low alphas two digits wide, such as "05".
                val hexString = if (alpha.floatValue < 1f) {
                    // 带透明度时显示 AARRGGBB 格式
                    val alphaHex = Integer.toString((alpha.floatValue * 255).roundToInt(), 16).padStart(2, '0').uppercase()
                    // toHexString drops leading zeros. OR-ing in 0xFF000000 makes the string
                    // always eight digits, so substring(2) removes exactly the alpha byte and
                    // leaves RRGGBB.
                    val rgbHex = Integer.toHexString(currentColor.toArgb() or 0xFF000000.toInt()).substring(2).uppercase()
                    "#$alphaHex$rgbHex"
                } else {
                    "#${Integer.toHexString(currentColor.toArgb()).substring(2).uppercase()}"
                }
                Text(
                    text = hexString,
                    color = Color(0xFF181445),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )
                // 透明度百分比提示
                Text(
                    text = "透明度: ${(alpha.floatValue * 100).roundToInt()}%",
                    color = Color.Gray,
                    fontSize = 12.sp
                )
            }
        }
    }
}

// ========== 透明度条 ==========

@Composable
private fun AlphaBar(
    alpha: Float,
    color: Color,
    onAlphaChanged: (Float) -> Unit,
    modifier: Modifier = Modifier
) {
    // Density converts the handle's half-width from dp to pixels, matching the pixel width
    // measured below.
    val density = LocalDensity.current
    // Holds the bar's laid-out width in pixels; it is 0 until the first layout pass reports a
    // size.
    val barWidth = remember { mutableStateOf(0) }

    // The measured width is shared by the handle position and by both touch handlers.
    Box(
        modifier = modifier
            .onGloballyPositioned { barWidth.value = it.size.width }
    ) {
        // 棋盘格背景（表示透明度）
        Box(
            modifier = Modifier
                .matchParentSize()
                .clip(RoundedCornerShape(16.dp))
        ) {
            CheckerboardBackground(modifier = Modifier.matchParentSize())
        }

        // 透明度渐变（从完全透明到完全不透明）
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(
                    Brush.horizontalGradient(
                        listOf(
                            color.copy(alpha = 0f),
                            color.copy(alpha = 1f)
                        )
                    )
                )
        )

        // 拖动手柄
        val handleSize = with(density) { 8.dp.toPx() }.roundToInt()
        // The handle is 16dp wide, so subtracting its 8dp half centres it on alpha * width.
        // Example: at density 2 a 1000px bar with alpha 0.5 gives handleSize 16 and handleX 484,
        // so the 32px handle spans 484 to 516 around 500.
        val handleX = (alpha * barWidth.value).roundToInt() - handleSize

        // CenterStart places the handle vertically in the middle; the offset only moves it
        // horizontally.
        Box(
            modifier = Modifier
                .offset { IntOffset(handleX, 0) }
                .size(16.dp)
                .shadow(4.dp, CircleShape)
                .background(Color.White, CircleShape)
                .border(2.dp, Color.White.copy(alpha = 0.8f), CircleShape)
                .align(Alignment.CenterStart)
        )

        // 触摸区域
        Box(
            modifier = Modifier
                .matchParentSize()
                .pointerInput(Unit) {
                    // The touch box matches the parent size, so pointer x divided by the measured
                    // width is the new alpha. Drags and taps go to separate pointerInput blocks so
                    // a press without movement still sets a value.
                    detectDragGestures { change, _ ->
                        change.consume()
                        // Example: on an 800px bar, x = 200 gives 0.25. A drag past either end
                        // gives a ratio outside [0, 1], which coerceIn clamps to 0 or 1.
                        val newAlpha = (change.position.x / barWidth.value).coerceIn(0f, 1f)
                        onAlphaChanged(newAlpha)
                    }
                }
                .pointerInput(Unit) {
                    detectTapGestures { offset ->
                        val newAlpha = (offset.x / barWidth.value).coerceIn(0f, 1f)
                        // Taps use the same mapping as drags, so tapping jumps the handle straight
                        // to the touched point.
                        onAlphaChanged(newAlpha)
                    }
                }
        )
    }
}

/**
 * 棋盘格背景，用于透明度条和颜色预览
 */
@Composable
private fun CheckerboardBackground(modifier: Modifier = Modifier) {
    // Light and dark cells alternate; both are opaque, so whatever is drawn on top sets how much
    // of the pattern shows.
    val colorLight = Color(0xFFFFFFFF)
    val colorDark = Color(0xFFE0E0E0)
    val checkerSize = 8.dp

    // BoxWithConstraints exposes the available maxWidth and maxHeight in dp, which size the grid;
    // clipping rounds the corners and trims overflow.
    BoxWithConstraints(modifier = modifier.clip(RoundedCornerShape(8.dp))) {
        // Cells of 8dp fill the whole parent: the 48dp preview square or the full-width alpha bar.
        val rows = ceil(maxHeight / checkerSize).toInt()
        // Dp divided by Dp gives a plain float, and ceil rounds up so partial cells still cover
        // the edge. A 48dp square gives exactly 6 by 6 cells; a 330dp bar gives 41.25, which
        // becomes 42 columns, and the excess is clipped.
        val columns = ceil(maxWidth / checkerSize).toInt()
        Column(
            horizontalAlignment = Alignment.Start
        ) {
            // (row + col) % 2 alternates colors along both axes; the top-left cell (0, 0) is
            // light.
            repeat(rows) { row ->
                Row(
                    verticalAlignment = Alignment.Top
                ) {
                    repeat(columns) { col ->
                        Box(
                            modifier = Modifier
                                .size(checkerSize)
                                .background(
                                    if ((row + col) % 2 == 0) colorLight else colorDark
                                )
                        )
                    }
                }
            }
        }
    }
}

// ========== 饱和度/明度面板 ==========
@Composable
private fun SaturationValuePanel(
    hue: Float,
    saturation: Float,
    value: Float,
    onSaturationValueChanged: (Float, Float) -> Unit,
    modifier: Modifier = Modifier
) {
    // Density converts the 12dp handle half-size to pixels for centering.
    val density = LocalDensity.current
    // Holds the panel's pixel size; it is IntSize.Zero until the first layout.
    val size = remember { mutableStateOf(IntSize.Zero) }

    // A horizontal white-to-pure-hue gradient gives saturation left to right. A
    // transparent-to-black gradient on top darkens toward the bottom for value.
    Box(
        modifier = modifier
            .onGloballyPositioned { size.value = it.size }
    ) {
        // 背景渐变（白到纯色）
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(
                    Brush.horizontalGradient(
                        listOf(
                            Color.White,
                            Color(AndroidColor.HSVToColor(floatArrayOf(hue, 1f, 1f)))
                        )
                    )
                )
        )

        // 透明到黑的渐变
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color.Transparent,
                            Color.Black
                        )
                    )
                )
        )

        // 拖动手柄
        val handleSize = with(density) { 12.dp.toPx() }.roundToInt()
        // The 24dp handle is shifted back by its 12dp half on both axes so its centre lands on (s
        // * width, (1 - v) * height).
        val handleX = (saturation * size.value.width).roundToInt() - handleSize
        // Value runs upward: v = 1 is the top edge. Example: a 600 by 400 panel with s = 0.5 and v
        // = 0.25 centres the handle at (300, 300).
        val handleY = ((1 - value) * size.value.height).roundToInt() - handleSize

        Box(
            modifier = Modifier
                .offset { IntOffset(handleX, handleY) }
                .size(24.dp)
                .shadow(4.dp, CircleShape)
                .background(Color.White, CircleShape)
                .border(2.dp, Color.White.copy(alpha = 0.8f), CircleShape)
        )

        // 触摸区域
        Box(
            modifier = Modifier
                .matchParentSize()
                .pointerInput(Unit) {
                    // Drag positions are relative to the touch box, which has the measured panel
                    // size, so x and y become fractions of the panel.
                    detectDragGestures { change, _ ->
                        change.consume()
                        val newSaturation = (change.position.x / size.value.width).coerceIn(0f, 1f)
                        // y is clamped, then inverted, so value always stays in [0, 1]. Example:
                        // on a 400px-high panel, y = 100 gives 1 - 0.25 = 0.75.
                        val newValue = 1f - (change.position.y / size.value.height).coerceIn(0f, 1f)
                        onSaturationValueChanged(newSaturation, newValue)
                    }
                }
                .pointerInput(Unit) {
                    detectTapGestures { offset ->
                        val newSaturation = (offset.x / size.value.width).coerceIn(0f, 1f)
                        val newValue = 1f - (offset.y / size.value.height).coerceIn(0f, 1f)
                        // Taps use the same mapping as drags, so one tap sets both saturation and
                        // value at once.
                        onSaturationValueChanged(newSaturation, newValue)
                    }
                }
        )
    }
}

// ========== 色相条 ==========
@Composable
private fun HueBar(
    hue: Float,
    onHueChanged: (Float) -> Unit,
    modifier: Modifier = Modifier
) {
    val density = LocalDensity.current

    // Holds the bar width in pixels. The remembered gradient below has 13 stops from 0 to 360
    // degrees in 30-degree steps, evenly spaced, so hue maps linearly onto x, and both ends are
    // red.
    val width = remember { mutableStateOf(0) }

    // 彩虹渐变
    val hueColors = remember {
        (0..360 step 30).map { deg ->
            Color(AndroidColor.HSVToColor(floatArrayOf(deg.toFloat(), 1f, 1f)))
        }
    }

    Box(
        modifier = modifier
            .onGloballyPositioned { width.value = it.size.width }
    ) {
        // 彩虹渐变
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(Brush.horizontalGradient(hueColors))
        )

        // 拖动手柄
        val handleSize = with(density) { 8.dp.toPx() }.roundToInt()
        // Hue in degrees becomes a pixel position and is centred like the alpha handle. Example:
        // hue 180 on a 720px bar puts the handle centre at 360.
        val handleX = (hue / 360f * width.value).roundToInt() - handleSize

        Box(
            modifier = Modifier
                .offset { IntOffset(handleX, 0) }
                .size(16.dp)
                .shadow(4.dp, CircleShape)
                .background(Color.White, CircleShape)
                .border(2.dp, Color.White.copy(alpha = 0.8f), CircleShape)
                .align(Alignment.CenterStart)
        )

        // 触摸区域
        Box(
            modifier = Modifier
                .matchParentSize()
                .pointerInput(Unit) {
                    detectDragGestures { change, _ ->
                        change.consume()
                        // Example: x = 540 on a 720px bar gives 270 degrees. The upper bound is
                        // 360 rather than just below it; HSVToColor treats 360 like 0, so both
                        // ends give red.
                        val newHue = (change.position.x / width.value * 360f).coerceIn(0f, 360f)
                        onHueChanged(newHue)
                    }
                }
                .pointerInput(Unit) {
                    detectTapGestures { offset ->
                        val newHue = (offset.x / width.value * 360f).coerceIn(0f, 360f)
                        onHueChanged(newHue)
                    }
                }
        )
    }
}

/**
 * 主题颜色选择器组件
 * 让用户选择预设主题色
 */
@Composable
fun ThemeColorPicker(
    modifier: Modifier = Modifier
) {
    // The 16dp padding applies around both the title and the row of swatches.
    Column(
        modifier = modifier.padding(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "主题颜色",
            color = Color(0xFF181445),
            style = MaterialTheme.typography.bodyMedium
        )

        Spacer(modifier = Modifier.height(12.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Swatches follow the declaration order of PresetTheme.entries. Selection compares
            // currentPresetName with displayName, so at most one swatch is marked per distinct
            // name.
            ThemeColorManager.PresetTheme.entries.forEach { theme ->
                val selected = ThemeColorManager.currentPresetName == theme.displayName
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .background(theme.container)
                        .then(
                            if (selected) {
                                // Both borders occupy the same 3dp ring, so the half-transparent
                                // container color is drawn over the white, tinting the selection
                                // ring.
                                Modifier
                                    .border(3.dp, Color.White, CircleShape)
                                    .border(3.dp, theme.container.copy(alpha = 0.5f), CircleShape)
                            } else {
                                Modifier
                            }
                        )
                        .clickable {
                            // The picker keeps no selection state of its own; it hands the chosen
                            // preset to ThemeColorManager and reads selection back from
                            // currentPresetName.
                            ThemeColorManager.applyPreset(theme)
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // Only the selected swatch gets the white check mark, centred by
                    // contentAlignment.
                    if (selected) {
                        Icon(
                            imageVector = Icons.Filled.Check,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = Color.White
                        )
                    }
                }
            }
        }
    }
}

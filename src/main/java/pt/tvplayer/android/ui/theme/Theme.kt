/*
 * Defines a fixed dark Material 3 color scheme and a composable wrapper that applies it to
 * whatever content it wraps.
 */
package pt.tvplayer.android.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Only the listed color roles are set; every other role keeps the darkColorScheme default.
 */
private val TvColors = darkColorScheme(
    primary = Color(0xFF5B8CFF),
    onPrimary = Color.White,
    secondary = Color(0xFF56D6C9),
    tertiary = Color(0xFFFFC857),
    background = Color(0xFF080B12),
    onBackground = Color.White,
    surface = Color(0xFF121722),
    onSurface = Color.White,
    surfaceVariant = Color(0xFF1B2330)
)

@Composable
fun TVPlayerTheme(content: @Composable () -> Unit) {
    // Every call uses this same scheme, with no light or dynamic alternative.
    MaterialTheme(colorScheme = TvColors, content = content)
}

/*
 * Builds the app's Material 3 dark color scheme from the theme colors and wraps content in
 * MaterialTheme. Accents map to primary, secondary and tertiary, with black text drawn on them,
 * while the dark backgrounds map to background, surface and container roles.
 */
package com.example.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val DarkColorScheme = darkColorScheme(
    primary = CyanAccent,
    onPrimary = Color.Black,
    primaryContainer = DarkSurfaceElevated,
    onPrimaryContainer = CyanAccent,

    secondary = OrangeAccent,
    onSecondary = Color.Black,
    secondaryContainer = DarkSurfaceElevated,
    onSecondaryContainer = OrangeAccent,

    tertiary = GreenActive,
    onTertiary = Color.Black,

    background = DarkBg,
    onBackground = TextPrimary,

    surface = DarkSurface,
    onSurface = TextPrimary,
    surfaceVariant = DarkSurfaceElevated,
    onSurfaceVariant = TextSecondary,

    error = RedWarning,
    onError = Color.White,

    outline = DarkSurfaceBorder,
)

@Composable
fun MyApplicationTheme(
    darkTheme: Boolean = true,
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // The same DarkColorScheme is passed whatever arguments the caller gives.
    MaterialTheme(
        colorScheme = DarkColorScheme,
        typography = Typography,
        content = content
    )
}

/*
 * Fixed ARGB colors for the app's dark theme, used by the color scheme and screens.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// ── Dark Theme Colors ──

val CyanAccent = Color(0xFF00E5FF)
val CyanGlow = Color(0xFF18FFFF)
val OrangeAccent = Color(0xFFFF6D00)
val GreenActive = Color(0xFF00E676)
val RedWarning = Color(0xFFFF1744)

val DarkBg = Color(0xFF080D1A)
val DarkSurface = Color(0xFF101728)
val DarkSurfaceElevated = Color(0xFF192238)
val DarkSurfaceBorder = Color(0xFF263554)

/**
 * These two OSD colors have an alpha byte below FF, unlike the rest, so video behind the overlay
 * shows through.
 */
val OsdBackground = Color(0xEB0A0E1A)
val OsdSurface = Color(0xD912192B)

val FocusHighlight = Color(0xFF00E5FF)
val TextPrimary = Color(0xFFF8FAFC)
val TextSecondary = Color(0xFF94A3B8)
val TextMuted = Color(0xFF64748B)

package com.galtenor.ui.theme

import android.app.Activity
import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Keeps the brand primary, secondary and accent, and only darkens background and surface.
 */
private val DarkColorScheme = darkColorScheme(
    primary = primary,
    onPrimary = Color.White,
    primaryContainer = primaryDark,
    onPrimaryContainer = Color.White,
    secondary = secondary,
    onSecondary = Color.White,
    tertiary = accent,
    onTertiary = Color.White,
    background = Color(0xFF121212),        // Very dark background
    onBackground = Color(0xFFF5F7F9),      // Light text on dark
    surface = Color(0xFF1E1E1E),           // Dark surface
    onSurface = Color(0xFFF5F7F9),         // Light text on dark
    surfaceVariant = Color(0xFF2E2E2E),    // Dark surface variant
    onSurfaceVariant = textSecondary
)

private val LightColorScheme = lightColorScheme(
    primary = primary,
    onPrimary = Color.White,
    primaryContainer = primaryDark,
    onPrimaryContainer = Color.White,
    secondary = secondary,
    onSecondary = Color.White,
    tertiary = accent,
    onTertiary = Color.White,
    background = background,              // Light background (#F5F7F9)
    onBackground = textPrimary,           // Dark text (#1F2933)
    surface = surface,                    // White surface (#FFFFFF)
    onSurface = textPrimary,              // Dark text (#1F2933)
    surfaceVariant = Color(0xFFF0F2F4),   // Light gray variant
    onSurfaceVariant = textSecondary,     // Gray text (#6B7280)
    outline = Color(0xFFE5E7EB),
    outlineVariant = Color(0xFFD1D5DB)
)

@Composable
fun GalteNorTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Use dynamic color on Android 12+
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        // Dynamic schemes exist only on API 31+, so older devices use the static schemes even when
        // dynamicColor is true. The wallpaper-based scheme replaces the brand palette, but
        // CardColors still use fixed values.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }

        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }
    val view = LocalView.current
    // Previews run in edit mode, where the view context is not an Activity and there is no window
    // to change.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so the window follows changes to
        // darkTheme.
        SideEffect {
            // Requires the view context to be the Activity itself, otherwise this cast throws.
            val window = (view.context as Activity).window
            // Status bar uses the scheme's primary in dark theme, primaryDark otherwise; both are
            // teal, so its icons are light in either theme.
            window.statusBarColor = if (darkTheme) colorScheme.primary.toArgb() else primaryDark.toArgb()
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = false
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}

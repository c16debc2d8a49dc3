package com.galtenor.ui.theme

import androidx.compose.ui.graphics.Color

// Material Design 3 themed colors

// Primary brand colors
val primary = Color(0xFF069494)        // rgb(6, 148, 148)
/**
 * Also sets the light-theme status bar, even when dynamic color is active.
 */
val primaryDark = Color(0xFF044E54)    // rgb(4, 78, 84)

// Background and surface
val background = Color(0xFFF5F7F9)     // rgb(245, 247, 249)
val surface = Color(0xFFFFFFFF)        // rgb(255, 255, 255)

// Secondary and accent colors
val secondary = Color(0xFF6BBF8F)      // rgb(107, 191, 143)
val accent = Color(0xFFFF6F61)         // rgb(255, 111, 97)

// Text colors
val textPrimary = Color(0xFF1F2933)    // rgb(31, 41, 51)
val textSecondary = Color(0xFF6B7280)  // rgb(107, 114, 128)

// Supporting colors
val error = Color(0xFFFF3B30)          // rgb(255, 59, 48)
/**
 * Aliases secondary, so changing secondary also changes success, cardGreen and both color schemes.
 */
val success = secondary
val warning = Color(0xFFFF9500)        // rgb(255, 149, 0)

// Gray tones
val grayLight = Color(0xFFE5E5EA)      // rgb(229, 229, 234)
val grayMedium = Color(0xFFC7C7CC)     // rgb(199, 199, 204)
/**
 * Same value as textSecondary and cardGray.
 */
val grayDark = Color(0xFF6B7280)       // rgb(107, 114, 128)

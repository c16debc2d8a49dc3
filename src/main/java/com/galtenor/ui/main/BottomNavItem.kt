/*
 * Immutable value pairing a route string and a label with a Compose vector icon, compared by all
 * three.
 */
package com.galtenor.ui.main

import androidx.compose.ui.graphics.vector.ImageVector

data class BottomNavItem(val route: String, val label: String, val icon: ImageVector)

/*
 * Draws the text of a bottom-bar tab from its BottomNavItem.
 */
package com.galtenor.ui.main

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun BottomNavItemLabel(item: BottomNavItem, selected: Boolean) {
    // A semi-bold label marks the selected tab.
    Text(
        text = item.label,
        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal
    )
}

/*
 * Draws a bottom-bar tab's icon from its BottomNavItem; the icon is the same whether or not the
 * tab is selected.
 */
package com.galtenor.ui.main

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * The label beside it already names the tab, so the icon carries no content description.
 */
@Composable
internal fun BottomNavItemIcon(item: BottomNavItem, selected: Boolean) {
    Icon(
        imageVector = item.icon,
        contentDescription = null
    )
}

/*
 * Draws one navigation bar item per entry in items, marks an item selected when the current
 * destination or any parent matches its route, and navigates to that route on click. The caller
 * supplies the RowScope that NavigationBarItem needs.
 */
package com.galtenor.ui.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState

internal class MainAppScreenNavigationBarContent(
    private val navController: NavHostController,
    private val items: List<BottomNavItem>,
) {
    @Composable
    fun invoke(
        navigationBar: RowScope,
    ) {
        // Reading the back stack as state makes the bar recompose after each navigation.
        val currentBackStackEntry = navController.currentBackStackEntryAsState().value
        val currentDestination = currentBackStackEntry?.destination
        items.forEach { item ->
            val selected = currentDestination?.hierarchy?.any { dest -> dest.route == item.route } == true

            // The click lambda is rebuilt only when the destination, item or controller changes.
            val onClick = remember(
                currentDestination,
                item,
                navController,
            ) {
                {
                    // Tapping the item whose route is already current does nothing.
                    if (currentDestination?.route != item.route) {
                        navController.navigate(item.route) {
                            // Popping to the start destination keeps the stack shallow, and
                            // saveState with restoreState keeps each item's own stack.
                            popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                            launchSingleTop = true
                            restoreState = true
                        }
                    }
                }
            }

            navigationBar.NavigationBarItem(
                selected = selected,
                onClick = onClick,
                icon = { BottomNavItemIcon(item, selected = selected) },
                label = { BottomNavItemLabel(item, selected = selected) },
            )
        }
    }
}

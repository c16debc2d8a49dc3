/*
 * Wires DashboardScreen into the NavHost and gives it a notifications action that pushes the
 * Notifications route on the controller from MainAppScreen.
 */
package com.galtenor.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtenor.ui.main.dashboard.DashboardScreen
import com.galtenor.ui.navigation.Screen

/**
 * Built anew on each composition of its route; it holds nothing but the controller.
 */
internal class DashboardDestination(
    private val navController: NavHostController,
) {
    @Composable
    fun invoke(
        contentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Remembered per controller so DashboardScreen gets the same lambda across recompositions
        // instead of a new instance each time.
        val onNotificationsClick = remember(navController) {
            {
                // Pushed on top of Dashboard, so back from Notifications returns here.
                navController.navigate(Screen.Notifications.route)
            }
        }
        DashboardScreen(
            onNotificationsClick = onNotificationsClick,
        )
    }
}

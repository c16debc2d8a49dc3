/*
 * Shows the about screen as a navigation destination whose back action pops the controller's back
 * stack.
 */
package com.galtenor.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galtenor.ui.main.about.AboutScreen

internal class AboutDestination(
    private val navController: NavHostController
) {

    @Composable
    fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // Keyed on navController, remember returns the same back lambda on each recomposition
        // until the controller changes.
        AboutScreen(
            onNavigateBack = remember(navController) { { navController.popBackStack() } }
        )
    }
}

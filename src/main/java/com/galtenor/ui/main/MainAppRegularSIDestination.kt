/*
 * Shows RegularSIScreen for a back-stack entry, passes it the entry's activityId argument, and
 * pops the back stack when the screen asks to go back.
 */
package com.galtenor.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galtenor.ui.main.activities.RegularSIScreen

class MainAppRegularSIDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // This is null when the entry has no arguments bundle or no string under activityId, and
        // the screen gets that null unchanged.
        val activityId = backStackEntry.arguments?.getString("activityId")
        RegularSIScreen(
            activityId = activityId,
            onNavigateBack = { navController.popBackStack() }
        )
    }
}

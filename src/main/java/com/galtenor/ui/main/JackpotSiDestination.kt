/*
 * Opens JackpotSIScreen for the activity id found in the back-stack entry, with back popping the
 * stack.
 */
package com.galtenor.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galtenor.ui.main.activities.JackpotSIScreen

internal class JackpotSiDestination(
    private val navController: NavHostController
) {

    @Composable
    fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // Unlike the tracking destination, a missing id is passed on as null rather than replaced
        // with an empty string.
        val activityId = backStackEntry.arguments?.getString("activityId")
        JackpotSIScreen(
            activityId = activityId,
            onNavigateBack = remember(navController) { { navController.popBackStack() } }
        )
    }
}

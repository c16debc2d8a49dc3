/*
 * Reads the activity id from the back-stack entry and shows the tracking screen, where both
 * leaving and finishing an activity pop the back stack.
 */
package com.galtenor.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galtenor.ui.main.activities.ActivityTrackingScreen

internal class ActivityTrackingDestination(
    private val navController: NavHostController
) {

    @Composable
    fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // A missing arguments bundle or missing key yields an empty id rather than null, so the
        // screen always gets a String.
        val activityId = backStackEntry.arguments?.getString("activityId") ?: ""

        ActivityTrackingScreen(
            activityId = activityId,
            onNavigateBack = remember(navController) { { navController.popBackStack() } },
            onActivityCompleted = remember(navController) { { navController.popBackStack() } }
        )
    }
}

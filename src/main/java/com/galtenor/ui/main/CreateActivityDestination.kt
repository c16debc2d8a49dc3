/*
 * Turns an optional activity-type route argument into an ActivityType and opens the create screen
 * with it, popping the back stack on back.
 */
package com.galtenor.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galtenor.data.models.ActivityType
import com.galtenor.ui.main.activities.CreateActivityScreen

internal class CreateActivityDestination(
    private val navController: NavHostController
) {

    @Composable
    fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        val activityTypeString = backStackEntry.arguments?.getString("activityType")
        // A missing argument also ends at REGULAR through the elvis below.
        val activityType = activityTypeString?.let {
            try {
                // Matching ignores case because the text is uppercased first, so "regular" becomes
                // REGULAR; any name valueOf rejects falls back to REGULAR.
                ActivityType.valueOf(it.uppercase())
            } catch (e: Exception) {
                ActivityType.REGULAR
            }
        } ?: ActivityType.REGULAR

        CreateActivityScreen(
            initialActivityType = activityType,
            onNavigateBack = remember(navController) { { navController.popBackStack() } }
        )
    }
}

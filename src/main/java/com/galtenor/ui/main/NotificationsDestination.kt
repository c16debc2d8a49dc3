/*
 * Builds the content of the notifications route by giving NotificationsScreen a back callback that
 * pops the navigation stack.
 */
package com.galtenor.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtenor.ui.main.notifications.NotificationsScreen

internal class NotificationsDestination(
    private val navController: NavHostController,
) {
    @Composable
    fun invoke(
        contentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Pops this screen off the stack, returning to whatever opened it, such as the dashboard's
        // notifications button.
        val onBack: () -> Unit = remember(navController) {
            {
                // The lambda is remembered against navController, so recompositions pass the same
                // instance to NotificationsScreen until the controller itself changes.
                navController.popBackStack()
            }
        }
        NotificationsScreen(
            onBack = onBack,
        )
    }
}

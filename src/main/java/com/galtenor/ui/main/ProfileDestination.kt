/*
 * Shows the profile screen, passing logout straight to the caller-supplied callback and routing
 * income change and about to other destinations on the shared controller.
 */
package com.galtenor.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galtenor.ui.main.profile.ProfileScreen
import com.galtenor.ui.navigation.Screen

internal class ProfileDestination(
    private val onLogout: () -> Unit,
    private val navController: NavHostController
) {

    @Composable
    fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // Income setup is reached with the query fromProfile=true appended to its route, while
        // About uses its bare route.
        ProfileScreen(
            onLogout = onLogout,
            onChangeIncome = remember(navController) { { navController.navigate("${Screen.IncomeSetup.route}?fromProfile=true") } },
            onNavigateToAbout = remember(navController) { { navController.navigate(Screen.About.route) } }
        )
    }
}

/*
 * Wires ContractSigningScreen into the NavHost: it reads fromProfile from the back stack entry and
 * builds the next and back actions. Next returns to Profile or continues onboarding.
 */
package com.galtenor.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtenor.ui.navigation.Screen
import com.galtenor.ui.onboarding.ContractSigningScreen

internal class ContractSigningDestination(
    private val navController: NavHostController,
) {
    @Composable
    fun invoke(
        contentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // A missing argument counts as false, the normal onboarding path.
        val fromProfile = backStackEntry.arguments?.getBoolean("fromProfile") ?: false
        // Rebuilt only when fromProfile or the controller changes. If Profile is not on the back
        // stack, popBackStack returns false and nothing is popped.
        val onNext: () -> Unit = remember(fromProfile, navController) {
            {
                // With inclusive set to false, Profile stays on the stack and every setup screen
                // above it is removed in one step, rather than popping them one by one.
                if (fromProfile) {
                    // Come back to Profile screen
                    navController.popBackStack(Screen.Profile.route, false)
                } else {
                    // Go to SIS rate setup
                    navController.navigate(Screen.SISRateSetup.route)
                }
            }
        }

        val onBack: () -> Unit = remember(navController) {
            {
                // Pops only this screen, whichever path led here.
                navController.popBackStack()
            }
        }

        ContractSigningScreen(
            onNext = onNext,
            onBack = onBack,
        )
    }
}

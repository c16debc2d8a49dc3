/*
 * Shows the SIS rate setup screen for two callers, onboarding and the profile, told apart by the
 * "fromProfile" argument of the back stack entry. That one flag decides where Next goes, whether
 * Back does anything and whether the back button is drawn.
 */
package com.galtenor.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtenor.ui.navigation.Screen
import com.galtenor.ui.onboarding.SISRateSetupScreen

internal class SisRateSetupDestination(
    private val navController: NavHostController,
) {
    @Composable
    fun invoke(
        contentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // A missing argument counts as false, the normal onboarding path.
        val fromProfile = backStackEntry.arguments?.getBoolean("fromProfile") ?: false
        // Keyed on fromProfile and navController, so the remembered lambda is rebuilt when either
        // changes instead of keeping an old flag.
        val onNext = remember(fromProfile, navController) {
            {
                // The flag is passed on so contract signing knows to return to the profile when
                // finished.
                if (fromProfile) {
                    navController.navigate("${Screen.ContractSigning.route}?fromProfile=true")
                } else {
                    navController.navigate(Screen.ContractSigning.route)
                }
            }
        }

        val onBack = remember(fromProfile, navController) {
            {
                // Only pops when opened from the profile; in onboarding the button is hidden and
                // this does nothing.
                if (fromProfile) {
                    navController.popBackStack()
                }
            }
        }

        // showBackButton follows the same flag as onBack, so the button only appears when pressing
        // it actually pops.
        SISRateSetupScreen(
            onNext = onNext,
            onBack = onBack,
            showBackButton = fromProfile,
        )
    }
}

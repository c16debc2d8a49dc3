/*
 * Wires IncomeSetupScreen into the NavHost for two uses. During onboarding it moves on to SIP
 * calculation and shows no back button; when opened from Profile it continues to SIS rate setup
 * and can go back.
 */
package com.galtenor.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtenor.ui.navigation.Screen
import com.galtenor.ui.onboarding.IncomeSetupScreen

internal class IncomeSetupDestination(
    private val navController: NavHostController,
) {
    @Composable
    fun invoke(
        contentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // A missing argument counts as false, the normal onboarding path.
        val fromProfile = backStackEntry.arguments?.getBoolean("fromProfile") ?: false
        val onNext = remember(fromProfile, navController) {
            {
                // From the profile, the flag is carried on to SIS rate setup; in onboarding the
                // flow goes to SIP calculation instead.
                if (fromProfile) {
                    // Builds the query form that MainAppScreen registers for SIS rate setup, so
                    // that destination reads fromProfile as true.
                    navController.navigate("${Screen.SISRateSetup.route}?fromProfile=true")
                } else {
                    // A plain route with no query, so no fromProfile flag is passed on.
                    navController.navigate(Screen.SIPCalculation.route)
                }
            }
        }

        val onBack = remember(fromProfile, navController) {
            {
                // In onboarding there is nothing to return to, so back does nothing and the button
                // is hidden.
                if (fromProfile) {
                    navController.popBackStack()
                }
            }
        }

        // showBackButton follows the same flag that makes onBack act, so a shown button always
        // pops.
        IncomeSetupScreen(
            onNext = onNext,
            onBack = onBack,
            showBackButton = fromProfile
        )
    }
}

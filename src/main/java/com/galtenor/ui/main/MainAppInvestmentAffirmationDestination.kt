/*
 * Shows InvestmentAffirmationScreen as a navigation destination and reads no route arguments. Its
 * only wiring is going back, which pops the top entry off the NavHostController's back stack.
 */
package com.galtenor.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galtenor.ui.main.activities.InvestmentAffirmationScreen

class MainAppInvestmentAffirmationDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        InvestmentAffirmationScreen(
            onNavigateBack = { navController.popBackStack() }
        )
    }
}

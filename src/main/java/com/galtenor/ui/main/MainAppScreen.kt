/*
 * Builds the signed-in shell: a Scaffold whose bottom NavigationBar and NavHost share one
 * navController, so tab taps and in-screen actions move through the same back stack. Each route
 * builds a destination object with that controller, and only ProfileDestination also receives
 * onLogout.
 */
package com.galtenor.ui.main

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.galtenor.ui.main.history.HistoryScreen
import com.galtenor.ui.navigation.Screen

/**
 * The signed-in app: a bottom bar over Dashboard, Activities, History and Profile, and one NavHost
 * holding every screen reachable from them.
 */
@Composable
fun MainAppScreen(
    onLogout: () -> Unit
) {
    // Created here and remembered, so recomposition keeps the same back stack.
    val navController = rememberNavController()
    // Built once for this composable's lifetime; each entry pairs a route with the label and icon
    // its tab shows.
    val items = remember {
        listOf(
            BottomNavItem(Screen.Dashboard.route, "Dashboard", Icons.Filled.Dashboard),
            BottomNavItem(Screen.Activities.route, "Activities", Icons.AutoMirrored.Filled.List),
            BottomNavItem(Screen.History.route, "History", Icons.Filled.History),
            BottomNavItem(Screen.Profile.route, "Profile", Icons.Filled.Person)
        )
    }

    Scaffold(
        bottomBar = {
            NavigationBar {
                // this is the NavigationBar's RowScope, handed on so the tab items are placed in
                // the bar's row.
                MainAppScreenNavigationBarContent(navController, items).invoke(this)
            }
        }
    ) { paddingValues ->
        // Optional query arguments: absent ids and types arrive as null, fromProfile as false.
        val activityIdArgument = listOf(
            navArgument("activityId") { type = NavType.StringType; nullable = true; defaultValue = null }
        )
        // Shared by the three setup routes that Profile can reopen. A plain route without the
        // query still matches them, and then fromProfile is false.
        val fromProfileArgument = listOf(
            navArgument("fromProfile") { type = NavType.BoolType; defaultValue = false }
        )

        // Padded by the Scaffold so no screen is drawn under the bottom bar; Dashboard is where
        // the stack starts.
        NavHost(
            navController = navController,
            startDestination = Screen.Dashboard.route,
            modifier = Modifier.padding(paddingValues)
        ) {
            composable(Screen.Dashboard.route) {
                // Destinations receive this AnimatedContentScope and the back stack entry; a new
                // destination object is made on each composition of the route.
                DashboardDestination(navController).invoke(this, it)
            }
            composable(Screen.Activities.route) {
                MainAppActivitiesDestination(navController)(this, it)
            }
            composable(Screen.History.route) {
                // History needs no navigation actions, so it is composed directly.
                HistoryScreen()
            }
            composable(Screen.Profile.route) {
                // The logout callback reaches only this destination.
                with(ProfileDestination(onLogout, navController)) { invoke(it) }
            }
            composable(Screen.About.route) {
                with(AboutDestination(navController)) { invoke(it) }
            }
            composable(Screen.Notifications.route) {
                NotificationsDestination(navController).invoke(this, it)
            }
            // activityType is optional: the route opens without it and then reads it as null.
            composable(
                Screen.CreateActivity.route,
                arguments = listOf(
                    navArgument("activityType") { type = NavType.StringType; nullable = true; defaultValue = null }
                )
            ) {
                with(CreateActivityDestination(navController)) { invoke(it) }
            }
            // activityId is required here: it is not nullable and has no default, so a navigation
            // without it does not match this route.
            composable(
                Screen.ActivityTracking.route,
                arguments = listOf(navArgument("activityId") { type = NavType.StringType })
            ) {
                with(ActivityTrackingDestination(navController)) { invoke(it) }
            }
            composable(Screen.RegularSI.route, arguments = activityIdArgument) {
                MainAppRegularSIDestination(navController)(this, it)
            }
            composable(Screen.BonusSI.route, arguments = activityIdArgument) {
                MainAppBonusSIDestination(navController)(this, it)
            }
            composable(Screen.JackpotSI.route, arguments = activityIdArgument) {
                with(JackpotSiDestination(navController)) { invoke(it) }
            }
            composable(Screen.RealityIncome.route) {
                MainAppRealityIncomeDestination(navController)(this, it)
            }
            composable(Screen.Gratitude.route) {
                MainAppGratitudeDestination(navController)(this, it)
            }
            composable(Screen.InvestmentAffirmation.route) {
                MainAppInvestmentAffirmationDestination(navController)(this, it)
            }
            // Income, SIS rates and contract again from Profile ("...?fromProfile=true").
            composable("${Screen.IncomeSetup.route}?fromProfile={fromProfile}", arguments = fromProfileArgument) {
                // Each of these three reads fromProfile itself and picks its next and back targets
                // from it.
                IncomeSetupDestination(navController).invoke(this, it)
            }
            composable("${Screen.SISRateSetup.route}?fromProfile={fromProfile}", arguments = fromProfileArgument) {
                SisRateSetupDestination(navController).invoke(this, it)
            }
            composable("${Screen.ContractSigning.route}?fromProfile={fromProfile}", arguments = fromProfileArgument) {
                // From Profile, contract signing ends by popping back to Profile, which removes
                // the setup screens opened above it.
                ContractSigningDestination(navController).invoke(this, it)
            }
        }
    }
}

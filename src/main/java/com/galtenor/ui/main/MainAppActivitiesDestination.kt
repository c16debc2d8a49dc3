/*
 * Shows the activities list and turns each of its callbacks into a navigate call on the held
 * NavHostController. Adding an activity picks one of three SI screens by ActivityType. Clicking an
 * existing activity opens that type's SI screen with the activity id once it is completed, and
 * ActivityTracking with the id otherwise. The three selection callbacks go to fixed routes that
 * take no arguments.
 */
package com.galtenor.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galtenor.data.models.Activity
import com.galtenor.data.models.ActivityStatus
import com.galtenor.data.models.ActivityType
import com.galtenor.ui.main.activities.ActivitiesScreen
import com.galtenor.ui.navigation.Screen

class MainAppActivitiesDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        ActivitiesScreen(
            onAddActivity = { activityType ->
                when (activityType) {
                    // The add path calls createRoute with no id, unlike the click path below,
                    // which always passes activity.id.
                    ActivityType.REGULAR -> navController.navigate(Screen.RegularSI.createRoute())
                    ActivityType.BONUS -> navController.navigate(Screen.BonusSI.createRoute())
                    // Any other ActivityType value falls to else and navigates nowhere.
                    ActivityType.JACKPOT -> navController.navigate(Screen.JackpotSI.createRoute())
                    else -> Unit
                }
            },
            onActivityClick = { activity: Activity ->
                when {
                    // Navigate to existing SI if REGULAR and completed
                    activity.type == ActivityType.REGULAR &&
                            activity.status == ActivityStatus.COMPLETED -> {
                        // Each completed check must come before the plain type check for the same
                        // type. With them swapped, a REGULAR activity with status COMPLETED would
                        // match the type-only branch and open tracking instead of its SI screen.
                        navController.navigate(
                            Screen.RegularSI.createRoute(activity.id)
                        )
                    }
                    // Navigate to tracking for REGULAR that's not completed
                    activity.type == ActivityType.REGULAR -> {
                        // Reached by a REGULAR activity with any status other than COMPLETED,
                        // including statuses added later.
                        navController.navigate(
                            Screen.ActivityTracking.createRoute(activity.id)
                        )
                    }
                    // Navigate to existing SI if BONUS and completed
                    activity.type == ActivityType.BONUS &&
                            activity.status == ActivityStatus.COMPLETED -> {
                        navController.navigate(
                            Screen.BonusSI.createRoute(activity.id)
                        )
                    }
                    // Navigate to tracking for BONUS that's not completed
                    activity.type == ActivityType.BONUS -> {
                        navController.navigate(
                            Screen.ActivityTracking.createRoute(activity.id)
                        )
                    }
                    // Navigate to existing SI if JACKPOT and completed
                    activity.type == ActivityType.JACKPOT &&
                            activity.status == ActivityStatus.COMPLETED -> {
                        navController.navigate(
                            Screen.JackpotSI.createRoute(activity.id)
                        )
                    }
                    // Navigate to tracking for JACKPOT that's not completed
                    activity.type == ActivityType.JACKPOT -> {
                        // This when has no else, so a clicked activity whose type is none of these
                        // three does nothing.
                        navController.navigate(
                            Screen.ActivityTracking.createRoute(activity.id)
                        )
                    }
                }
            },
            onRealityIncomeSelected = {
                navController.navigate(Screen.RealityIncome.route)
            },
            onGratitudeSelected = {
                navController.navigate(Screen.Gratitude.route)
            },
            onInvestmentAffirmationSelected = {
                navController.navigate(Screen.InvestmentAffirmation.route)
            }
        )
    }
}

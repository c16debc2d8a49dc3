package com.galtenor.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.google.firebase.auth.FirebaseAuth
import com.galtenor.data.repository.UserRepository
import com.galtenor.ui.onboarding.ContractSigningScreen
import com.galtenor.ui.onboarding.IncomeSetupScreen
import com.galtenor.ui.onboarding.SIPCalculationScreen
import com.galtenor.ui.onboarding.SISRateSetupScreen
import com.galtenor.ui.onboarding.WelcomeScreen
import kotlinx.coroutines.launch

/**
 * Onboarding navigation graph - handles first-time user setup flow
 *
 * Flow: Welcome → Income Setup → SIP Calculation → Contract Signing → SIS Rate Setup → onComplete
 */
@Composable
fun OnboardingNavigation(
    navController: NavHostController,
    onComplete: () -> Unit
) {
    NavHost(
        navController = navController,
        startDestination = Screen.Welcome.route
    ) {
        // Welcome Screen
        composable(route = Screen.Welcome.route) {
            WelcomeScreen(
                onNext = {
                    navController.navigate(Screen.IncomeSetup.route)
                }
            )
        }

        // Income Setup
        composable(route = Screen.IncomeSetup.route) {
            IncomeSetupScreen(
                onNext = {
                    navController.navigate(Screen.SIPCalculation.route)
                }
            )
        }

        // SIP Calculation
        composable(route = Screen.SIPCalculation.route) {
            SIPCalculationScreen(
                onNext = {
                    navController.navigate(Screen.ContractSigning.route)
                }
            )
        }

        // Contract Signing
        composable(route = Screen.ContractSigning.route) {
            ContractSigningScreen(
                onNext = {
                    navController.navigate(Screen.SISRateSetup.route)
                }
            )
        }

        // SIS Rate Setup - final onboarding step
        composable(route = Screen.SISRateSetup.route) {
            // The last step hands off to the caller and leaves the back stack as it is.
            SISRateSetupScreen(
                onNext = {
                    // Complete onboarding
                    onComplete()
                }
            )
        }
    }
}

/**
 * Helper function to check if user has completed onboarding
 * Returns null while checking, then true/false based on hasCompletedOnboarding field
 */
@Composable
fun rememberOnboardingStatus(): Boolean? {
    val context = LocalContext.current
    // Remembered so the repository is created once, not on each recomposition.
    val userRepository = remember { UserRepository.create(context) }
    val auth = FirebaseAuth.getInstance()
    val currentUser = auth.currentUser
    val userId = currentUser?.uid

    // Null means still checking. Keyed on the uid, so a new user starts as unknown instead of
    // inheriting the previous user's answer until the new fetch sets one.
    var onboardingCompleted by remember(userId) { mutableStateOf<Boolean?>(null) }
    val scope = rememberCoroutineScope()

    // Fetch user data to check onboarding status
    LaunchedEffect(userId) {
        if (userId != null) {
            scope.launch {
                val result = userRepository.getUser(userId)
                // A failed fetch or a missing user record both count as not completed, so the
                // caller shows onboarding again.
                onboardingCompleted = result.getOrNull()?.hasCompletedOnboarding ?: false
            }
        } else {
            // No signed-in user gives false at once, with no fetch.
            onboardingCompleted = false
        }
    }

    return onboardingCompleted
}

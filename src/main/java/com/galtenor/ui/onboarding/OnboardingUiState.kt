/*
 * Models the onboarding request states: idle, loading, success with an optional message, or an
 * error with its text.
 */
package com.galtenor.ui.onboarding

/**
 * UI State for Onboarding screens
 */
sealed class OnboardingUiState {
    object Idle : OnboardingUiState()
    object Loading : OnboardingUiState()
    data class Success(val message: String? = null) : OnboardingUiState()
    data class Error(val message: String) : OnboardingUiState()
}

/*
 * Sends onboarding field updates for the signed-in user to the update use case and reports
 * progress through a state flow. Each updateUserData call sets Loading, reads the current user id,
 * then maps the use case's result to Success or Error. The UI learns the outcome by observing
 * uiState, not from a return value.
 */
package com.galtenor.ui.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.auth.FirebaseAuth
import com.galtenor.domain.usecase.UpdateUserUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel for Onboarding screens
 * Handles user data updates during onboarding flow
 */
@HiltViewModel
class OnboardingViewModel @Inject constructor(
    private val updateUserUseCase: UpdateUserUseCase
) : ViewModel() {

    /**
     * Taken from the Firebase singleton, so the current user is read afresh on each update call.
     */
    private val auth = FirebaseAuth.getInstance()

    /**
     * Starts as Idle; only updateUserData changes it.
     */
    private val _uiState = MutableStateFlow<OnboardingUiState>(OnboardingUiState.Idle)
    val uiState: StateFlow<OnboardingUiState> = _uiState.asStateFlow()

    /**
     * Update user data during onboarding
     */
    fun updateUserData(updates: Map<String, Any>) {
        viewModelScope.launch {
            _uiState.value = OnboardingUiState.Loading
            
            // With no signed-in user the coroutine ends here with an error.
            val currentUserId = auth.currentUser?.uid ?: run {
                _uiState.value = OnboardingUiState.Error("User not authenticated")
                return@launch
            }

            // A failure whose exception has no message falls back to a fixed error text.
            updateUserUseCase(currentUserId, updates)
                .onSuccess {
                    _uiState.value = OnboardingUiState.Success()
                }
                .onFailure { error ->
                    _uiState.value = OnboardingUiState.Error(error.message ?: "Failed to update user data")
                }
        }
    }

    /**
     * Check if onboarding is complete
     */
    fun checkOnboardingStatus(): Boolean {
        return false
    }
}

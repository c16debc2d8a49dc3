/*
 * Runs login, registration and password reset through their use cases and publishes progress as
 * one AuthUiState flow. Each call first checks its fields locally, then sets Loading, and finally
 * sets Success, PasswordResetSent or Error from the returned Result.
 */
package com.galtenor.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galtenor.domain.usecase.LoginUseCase
import com.galtenor.domain.usecase.RegisterUseCase
import com.galtenor.domain.usecase.ResetPasswordUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ViewModel for the authentication screens.
 * Each screen gets its own instance, so one screen's error never shows on another.
 *
 * Firebase reports a sign-in as soon as the account is signed in, before the use case returns, and
 * AppNavigation then leaves the screen, which clears this view model. Login and registration
 * therefore finish in a NonCancellable block and call their onSuccess themselves, so the caller's
 * follow-up (saving the login state, the user document) runs even when the screen is already gone.
 */
@HiltViewModel
class AuthViewModel @Inject constructor(
    private val loginUseCase: LoginUseCase,
    private val registerUseCase: RegisterUseCase,
    private val resetPasswordUseCase: ResetPasswordUseCase
) : ViewModel() {

    /**
     * Starts as Idle; only this class writes it, and the screens read uiState.
     */
    private val _uiState = MutableStateFlow<AuthUiState>(AuthUiState.Idle)
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    fun login(email: String, password: String, onSuccess: () -> Unit) {
        // Checked before any request; the password is not trimmed, so only an empty one is refused
        // here.
        if (email.isBlank() || password.isEmpty()) {
            _uiState.value = AuthUiState.Error("Please enter your email and password")
            return
        }
        viewModelScope.launch {
            // Set before the request so the screens disable their fields and buttons while it
            // runs.
            _uiState.value = AuthUiState.Loading
            // NonCancellable replaces only the Job, so the block still runs on the scope's main
            // dispatcher and onSuccess is called there.
            withContext(NonCancellable) {
                loginUseCase(email.trim(), password)
                    .onSuccess {
                        _uiState.value = AuthUiState.Success
                        onSuccess()
                    }
                    .onFailure { error ->
                        _uiState.value = AuthUiState.Error(error.message ?: "Login failed")
                    }
            }
        }
    }

    fun register(name: String, email: String, password: String, onSuccess: () -> Unit) {
        // Only name and email are checked here; the password goes to registerUseCase as typed.
        if (name.isBlank() || email.isBlank()) {
            _uiState.value = AuthUiState.Error("Please enter your name and email")
            return
        }
        viewModelScope.launch {
            _uiState.value = AuthUiState.Loading
            withContext(NonCancellable) {
                registerUseCase(email.trim(), password, name.trim())
                    .onSuccess {
                        _uiState.value = AuthUiState.Success
                        onSuccess()
                    }
                    .onFailure { error ->
                        _uiState.value = AuthUiState.Error(error.message ?: "Registration failed")
                    }
            }
        }
    }

    fun resetPassword(email: String) {
        if (email.isBlank()) {
            _uiState.value = AuthUiState.Error("Please enter your email")
            return
        }
        // Not NonCancellable: the forgot-password screen stays open, and if the view model is
        // cleared first, no state is set.
        viewModelScope.launch {
            _uiState.value = AuthUiState.Loading
            // Trimmed once and reused, so the confirmation shows exactly the address that was
            // sent.
            val trimmedEmail = email.trim()
            resetPasswordUseCase(trimmedEmail)
                .onSuccess { _uiState.value = AuthUiState.PasswordResetSent(trimmedEmail) }
                .onFailure { error ->
                    _uiState.value = AuthUiState.Error(error.message ?: "Failed to send reset email")
                }
        }
    }

    /**
     * Back to Idle, e.g. once the user edits a field after an error.
     */
    fun clearError() {
        // Only an Error goes back to Idle. Loading and PasswordResetSent stay, so typing during a
        // request or after a reset link keeps that state.
        if (_uiState.value is AuthUiState.Error) {
            _uiState.value = AuthUiState.Idle
        }
    }
}

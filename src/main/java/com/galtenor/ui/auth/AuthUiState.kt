/*
 * States the auth screens switch on; only PasswordResetSent and Error carry data.
 */
package com.galtenor.ui.auth

/**
 * UI State for the Login, Register and Forgot Password screens
 */
sealed class AuthUiState {
    object Idle : AuthUiState()
    object Loading : AuthUiState()
    /**
     * Login or registration succeeded; the user is signed in.
     */
    object Success : AuthUiState()
    /**
     * Keeps the trimmed email so the confirmation names it.
     */
    data class PasswordResetSent(val email: String) : AuthUiState()
    data class Error(val message: String) : AuthUiState()
}

/*
 * Binds one email field to AuthViewModel: the button calls resetPassword, and the shared uiState
 * drives the disabled inputs, the error line and the sent confirmation.
 */
package com.galtenor.ui.auth

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.hilt.navigation.compose.hiltViewModel

/**
 * Sends a password reset email. The screen stays open and shows a confirmation or the error.
 */
@Composable
fun ForgotPasswordScreen(
    viewModel: AuthViewModel = hiltViewModel(),
    onNavigateToLogin: () -> Unit
) {
    var email by remember { mutableStateOf("") }
    val uiState by viewModel.uiState.collectAsState()
    // Loading disables the field and both buttons, so a second request cannot start.
    val isLoading = uiState is AuthUiState.Loading

    AuthFormColumn("Reset Password", "Enter your email and we'll send you a link to reset your password") {
        // Each keystroke clears a shown error, but not a sent confirmation.
        AuthTextField(email, { email = it; viewModel.clearError() }, "Email", !isLoading, KeyboardType.Email)

        AuthErrorText(uiState)

        // Copied to a local val because uiState is a delegated property, which the compiler cannot
        // smart-cast.
        val sentState = uiState
        if (sentState is AuthUiState.PasswordResetSent) {
            Text(
                text = "A password reset link has been sent to ${sentState.email}",
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodyMedium
            )
        }

        // Sends the email as typed; resetPassword trims it and refuses a blank one.
        AuthSubmitButton("Send Reset Link", isLoading) { viewModel.resetPassword(email) }

        TextButton(onClick = onNavigateToLogin, enabled = !isLoading) {
            Text("Back to Sign In")
        }
    }
}

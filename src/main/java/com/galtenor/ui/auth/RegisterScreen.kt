/*
 * Collects name, email and password and hands them to AuthViewModel.register with
 * onRegistrationSuccess. The shared uiState disables the fields while a request runs and shows any
 * error under them.
 */
package com.galtenor.ui.auth

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.KeyboardType
import androidx.hilt.navigation.compose.hiltViewModel
import com.galtenor.utils.PasswordValidator

/**
 * Create an account with name, email and password. A password that breaks the PasswordValidator
 * rules is refused with the list of its issues.
 */
@Composable
fun RegisterScreen(
    viewModel: AuthViewModel = hiltViewModel(),
    onNavigateToLogin: () -> Unit,
    onRegistrationSuccess: () -> Unit
) {
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    val uiState by viewModel.uiState.collectAsState()
    val isLoading = uiState is AuthUiState.Loading

    // No subtitle is passed, so only the title heads this form.
    AuthFormColumn("Create Account") {
        // Every field's change handler also calls clearError, so editing any field removes an old
        // message.
        AuthTextField(name, { name = it; viewModel.clearError() }, "Full Name", !isLoading)
        AuthTextField(email, { email = it; viewModel.clearError() }, "Email", !isLoading, KeyboardType.Email)
        // The hint reads its minimum length from PasswordValidator.MIN_LENGTH, so it follows that
        // constant.
        AuthTextField(
            password, { password = it; viewModel.clearError() }, "Password", !isLoading, KeyboardType.Password,
            "At least ${PasswordValidator.MIN_LENGTH} characters with upper and lower case letters, a number and a special character"
        )

        AuthErrorText(uiState)

        // register trims and checks name and email; the password is passed as typed.
        AuthSubmitButton("Sign Up", isLoading) { viewModel.register(name, email, password, onRegistrationSuccess) }

        TextButton(onClick = onNavigateToLogin, enabled = !isLoading) {
            Text("Already have an account? Sign In")
        }
    }
}

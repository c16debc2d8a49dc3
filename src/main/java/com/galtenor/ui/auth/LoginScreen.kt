/*
 * Draws the sign-in form and the layout pieces that all three auth screens share. The fields, the
 * button and the error line all read one AuthUiState from AuthViewModel, and the Sign In button
 * hands the typed email and password to login together with onLoginSuccess.
 */
package com.galtenor.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

/**
 * Sign in with email and password. On success AuthViewModel calls onLoginSuccess, even if the
 * screen is gone by then; AppNavigation moves on once Firebase Auth reports the signed-in user.
 */
@Composable
fun LoginScreen(
    viewModel: AuthViewModel = hiltViewModel(),
    onNavigateToRegister: () -> Unit,
    onNavigateToForgotPassword: () -> Unit,
    onLoginSuccess: () -> Unit
) {
    // Field text is kept with remember, so it lasts only while this composable stays in the
    // composition.
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    val uiState by viewModel.uiState.collectAsState()
    // True only while a request runs; it disables every input and link below.
    val isLoading = uiState is AuthUiState.Loading

    AuthFormColumn("GalteNor", "Sign in to continue") {
        // An extra gap under the subtitle, on top of the column's 16dp spacing.
        Spacer(modifier = Modifier.height(8.dp))

        AuthTextField(email, { email = it; viewModel.clearError() }, "Email", !isLoading, KeyboardType.Email)
        // KeyboardType.Password is what makes AuthTextField mask this field.
        AuthTextField(password, { password = it; viewModel.clearError() }, "Password", !isLoading, KeyboardType.Password)

        AuthErrorText(uiState)

        // Checks happen inside login; an empty email or password becomes an Error that
        // AuthErrorText shows above.
        AuthSubmitButton("Sign In", isLoading) { viewModel.login(email, password, onLoginSuccess) }

        // The links are disabled during a request too, so this screen cannot be left from here
        // mid-request.
        TextButton(onClick = onNavigateToForgotPassword, enabled = !isLoading) {
            Text("Forgot Password?")
        }
        TextButton(onClick = onNavigateToRegister, enabled = !isLoading) {
            Text("Don't have an account? Sign Up")
        }
    }
}

/**
 * The auth screens' layout: a scrolling column, centred, under the screen's title and subtitle.
 */
@Composable
internal fun AuthFormColumn(title: String, subtitle: String? = null, content: @Composable ColumnScope.() -> Unit) {
    // Surface fills the screen with the theme's surface colour behind the form.
    Surface(modifier = Modifier.fillMaxSize()) {
        // Scrolling keeps the form reachable when it is taller than the screen, e.g. with the
        // keyboard open. The padding sits inside the scroll, so it scrolls with the content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.headlineLarge,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primary
            )
            // RegisterScreen passes no subtitle, so its title stands alone.
            if (subtitle != null) {
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // Screen-specific content follows the title and subtitle, spaced 16dp like them.
            content()
        }
    }
}

/**
 * A single-line field of the auth screens, disabled while a request runs; a password field hides
 * what is typed.
 */
@Composable
internal fun AuthTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    enabled: Boolean,
    keyboardType: KeyboardType = KeyboardType.Text,
    supportingText: String? = null
) {
    // A non-null supportingText is wrapped in a Text slot, while null leaves the slot out. Masking
    // follows keyboardType alone, so any field given KeyboardType.Password is masked.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        supportingText = supportingText?.let { { Text(it) } },
        visualTransformation = if (keyboardType == KeyboardType.Password) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = true,
        enabled = enabled
    )
}

/**
 * The auth screens' main button: a small spinner in place of its text, and disabled, while a
 * request runs.
 */
@Composable
internal fun AuthSubmitButton(text: String, isLoading: Boolean, onClick: () -> Unit) {
    // Disabled while loading, so repeated taps cannot start a second request.
    Button(onClick = onClick, modifier = Modifier.fillMaxWidth(), enabled = !isLoading) {
        // The spinner replaces the text rather than sitting beside it, so the button's width and
        // layout stay the same.
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                strokeWidth = 2.dp,
                color = MaterialTheme.colorScheme.onPrimary
            )
        } else {
            Text(text)
        }
    }
}

/**
 * Shows the message of an Error state; nothing for any other state.
 */
@Composable
internal fun AuthErrorText(uiState: AuthUiState) {
    // Any state other than Error, including Loading, draws nothing, so a new request hides the
    // previous message.
    if (uiState is AuthUiState.Error) {
        Text(
            text = uiState.message,
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/*
 * Small stateless composables that IncomeSetupScreen places into its top bar, chips, fields,
 * button and error card. Two of them read the OnboardingUiState so the button label and the error
 * text follow the save. Loading swaps the label for a spinner and Error shows its message. Every
 * other state falls back to the plain label or to nothing.
 */
package com.galtenor.ui.onboarding

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.galtenor.R

/**
 * The small pieces IncomeSetupScreen is built from: its title, back icon, chip and field labels,
 * the field icons, the continue label and the error card text.
 */
@Composable
internal fun IncomeSetupTitle() {
    Text("Income Setup")
}

@Composable
internal fun BackNavigationIcon(onClick: () -> Unit) {
    // The click goes straight to the caller; this icon does not navigate by itself.
    IconButton(onClick = onClick) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }
}

/**
 * "Monthly" or "Yearly", from the enum name.
 */
@Composable
internal fun IncomeFrequencyLabel(frequency: IncomeFrequency) {
    // Lowercases the whole name, then capitalises only its first character, e.g. MONTHLY becomes
    // "monthly" and then "Monthly".
    Text(frequency.name.lowercase().replaceFirstChar { it.uppercase() })
}

@Composable
internal fun CurrentIncomeLabel() {
    Text("Current Income")
}

@Composable
internal fun CurrentIncomeLeadingIcon() {
    // A null contentDescription marks the icon as decorative, so accessibility services skip it
    // and read only the field's label.
    Icon(
        painter = painterResource(id = R.drawable.taka),
        contentDescription = null,
        modifier = Modifier.size(16.dp)
    )
}

@Composable
internal fun TargetIncomeLabel() {
    Text("Target Income")
}

/** The same currency icon as the current income field's. */
@Composable
internal fun TargetIncomeLeadingIcon() = CurrentIncomeLeadingIcon()

/**
 * A 20dp spinner while the save is Loading, otherwise "Continue".
 */
@Composable
internal fun ContinueButtonLabel(uiState: OnboardingUiState) {
    if (uiState is OnboardingUiState.Loading) {
        // onPrimary keeps the spinner visible against the button's primary-coloured background.
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = MaterialTheme.colorScheme.onPrimary
        )
    } else {
        Text("Continue")
    }
}

/**
 * The message of an Error state; any other state shows nothing.
 */
@Composable
internal fun ErrorCardContent(uiState: OnboardingUiState) {
    if (uiState is OnboardingUiState.Error) {
        Text(
            text = uiState.message,
            modifier = Modifier.padding(16.dp),
            color = MaterialTheme.colorScheme.onErrorContainer,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/*
 * Fills a button row with either the "Complete Contract" label or a 20 dp progress spinner drawn
 * in the theme's onPrimary color.
 */
package com.galtenor.ui.onboarding

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun RowScope.ContractButtonContent(
    isLoading: MutableState<Boolean>,
    uiState: State<OnboardingUiState>
) {
    // Both loading signals are checked. The spinner shows if either the local upload flag or the
    // view model's Loading state is active, and the label needs both to be idle.
    if (!isLoading.value && uiState.value !is OnboardingUiState.Loading) {
        Text("Complete Contract")
    } else {
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = MaterialTheme.colorScheme.onPrimary
        )
    }
}

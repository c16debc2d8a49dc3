/*
 * Collects a user's current and target income plus a monthly or yearly frequency, and prefills
 * those fields from the stored user record when the screen is opened from the profile. Typed text
 * lives in local remembered state. The Continue button converts it to doubles and passes a map to
 * the view model's updateUserData. The screen then follows the view model's uiState: Loading
 * disables the button, Error shows a card, and Success triggers onNext after a short delay, so
 * navigation depends on the view model reaching Success rather than on the click itself.
 */
package com.galtenor.ui.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.compose.runtime.collectAsState
import com.google.firebase.auth.FirebaseAuth
import com.galtenor.data.repository.UserRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * fromProfile defaults to showBackButton, so a caller that shows the back button also gets the
 * profile prefill unless it passes fromProfile explicitly.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun IncomeSetupScreen(
    viewModel: OnboardingViewModel = hiltViewModel(),
    onNext: () -> Unit,
    onBack: (() -> Unit)? = null,
    showBackButton: Boolean = false,
    fromProfile: Boolean = showBackButton
) {
    val context = LocalContext.current
    // remember keeps one repository across recompositions, while the FirebaseAuth lookup below
    // runs again on every recomposition.
    val userRepository = remember { UserRepository.create(context) }
    val auth = FirebaseAuth.getInstance()
    // A null id, meaning nobody is signed in, skips the prefill entirely.
    val currentUserId = auth.currentUser?.uid
    val scope = rememberCoroutineScope()
    
    // Both amounts are held as raw digit strings, with empty meaning not entered; they are parsed
    // only when the button state and click are computed.
    var currentIncome by remember { mutableStateOf("") }
    var targetIncome by remember { mutableStateOf("") }
    var frequency by remember { mutableStateOf(IncomeFrequency.MONTHLY) }
    // Each new uiState value recomposes the screen and restarts the navigation effect keyed on it.
    val uiState by viewModel.uiState.collectAsState()

    // Load existing data if coming from profile
    LaunchedEffect(currentUserId, fromProfile) {
        if (fromProfile && currentUserId != null) {
            // The load runs in the composable's scope rather than the effect's own coroutine, so a
            // change of keys cancels the effect but not a load already in flight; leaving
            // composition still cancels it.
            scope.launch {
                try {
                    // getOrNull turns a failed Result into null, which leaves the fields
                    // untouched; the catch below covers exceptions thrown outside that Result.
                    val user = userRepository.getUser(currentUserId).getOrNull()
                    user?.let {
                        // Pre-fill with existing data; the fields take digits only, so whole
                        // amounts are shown (50000.0 as "50000").
                        if (it.currentIncome != null && it.currentIncome > 0) {
                            currentIncome = it.currentIncome.toLong().toString()
                        }
                        if (it.targetIncome != null && it.targetIncome > 0) {
                            targetIncome = it.targetIncome.toLong().toString()
                        }
                        // Any stored value other than "yearly", including null, selects MONTHLY,
                        // and this overwrites whatever chip the user may already have tapped.
                        frequency = if (it.incomeFrequency == "yearly") IncomeFrequency.YEARLY else IncomeFrequency.MONTHLY
                    }
                } catch (e: Exception) {
                    // Ignored; the fields stay as they are
                }
            }
        }
    }

    // Handle navigation on success - react to state change
    LaunchedEffect(uiState) {
        if (uiState is OnboardingUiState.Success) {
            // Navigation happens 300 ms after Success is seen. The effect is keyed on uiState, so
            // if the state changes during the wait, this run is cancelled and onNext is
            // not called for it.
            delay(300)
            android.util.Log.d("IncomeSetup", "Navigation triggered after success")
            onNext()
        }
    }


    Scaffold(
        topBar = {
            TopAppBar(
                title = { IncomeSetupTitle() },
                navigationIcon = {
                    if (onBack != null && showBackButton) {
                        // The icon appears only when onBack is non-null and showBackButton is
                        // true; either one alone shows nothing.
                        BackNavigationIcon { onBack() }
                    }
                }
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Let's set up your current and target income to calculate your SIP",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge
            )


            // Frequency selector
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // selected is derived from the single frequency state, so the two chips behave as
                // a one-of-two choice and tapping one deselects the other.
                FilterChip(
                    selected = frequency == IncomeFrequency.MONTHLY,
                    onClick = { frequency = IncomeFrequency.MONTHLY },
                    label = { IncomeFrequencyLabel(IncomeFrequency.MONTHLY) },
                    modifier = Modifier.weight(1f)
                )
                FilterChip(
                    selected = frequency == IncomeFrequency.YEARLY,
                    onClick = { frequency = IncomeFrequency.YEARLY },
                    label = { IncomeFrequencyLabel(IncomeFrequency.YEARLY) },
                    modifier = Modifier.weight(1f)
                )
            }

            // Current income input
            OutlinedTextField(
                value = currentIncome,
                onValueChange = { if (it.all { c -> c.isDigit() }) currentIncome = it },
                modifier = Modifier.fillMaxWidth(),
                label = { CurrentIncomeLabel() },
                leadingIcon = { CurrentIncomeLeadingIcon() },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true
            )

            // Target income input
            OutlinedTextField(
                value = targetIncome,
                onValueChange = { if (it.all { c -> c.isDigit() }) targetIncome = it },
                modifier = Modifier.fillMaxWidth(),
                label = { TargetIncomeLabel() },
                leadingIcon = { TargetIncomeLeadingIcon() },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true
            )

            // Continue below is enabled only when both fields parse as a Long greater than zero
            // and no save is loading. "", "0", or twenty digits (beyond Long range, so
            // toLongOrNull gives null) all disable it. The fields reject any edit containing a
            // non-digit, so pasting "5,000" leaves the old value in place.
            Spacer(modifier = Modifier.height(16.dp))

            // Continue button
            val canContinue = currentIncome.toLongOrNull()?.let { it > 0 } == true &&
                    targetIncome.toLongOrNull()?.let { it > 0 } == true &&
                    uiState !is OnboardingUiState.Loading

            // The click repeats the positive check with 0.0 as the fallback, so an empty or zero
            // field sends nothing even if the click fires. Otherwise "50000" is sent as 50000.0.
            Button(
                onClick = {
                    val current = currentIncome.toLongOrNull()?.toDouble() ?: 0.0
                    val target = targetIncome.toLongOrNull()?.toDouble() ?: 0.0
                    if (current > 0 && target > 0) {
                        android.util.Log.d("IncomeSetup", "Saving income data - frequency: ${frequency.name.lowercase()}")
                        // The frequency is stored as its lowercase enum name, for example YEARLY
                        // becomes "yearly". That is the exact string the profile prefill compares
                        // against, so the two must stay in step.
                        viewModel.updateUserData(mapOf(
                            "currentIncome" to current,
                            "targetIncome" to target,
                            "incomeFrequency" to frequency.name.lowercase()
                        ))
                        // Navigation will happen in LaunchedEffect when success state is received
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = canContinue
            ) {
                ContinueButtonLabel(uiState)
            }

            // Only Loading disables the button, so in the Error state the card shows while
            // Continue stays usable for another attempt.
            if (uiState is OnboardingUiState.Error) {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.errorContainer
                    )
                ) {
                    // The card receives the whole uiState, which is already known to be Error at
                    // this point.
                    ErrorCardContent(uiState)
                }
            }
        }
    }
}

/*
 * Shows the signed-in user's target income and frequency, works out two figures from them, and
 * lets the user send those figures on to finish onboarding. The income is read through the
 * repository into two shared state holders, which the loading helpers write and this screen reads.
 * A spinner covers the screen until loading ends, then either a card with the figures or a
 * no-income card with a reload control appears. The button passes the figures to the view model,
 * and when its state turns to Success, onNext is called.
 */
package com.galtenor.ui.onboarding

import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.google.firebase.auth.FirebaseAuth
import com.galtenor.data.models.User
import com.galtenor.data.repository.UserRepository
import com.galtenor.utils.formatCurrency
import kotlinx.coroutines.launch

/**
 * Works on two state sources: local holders for the loaded user and loading flag, and the view
 * model's uiState, which only controls submitting and navigating on.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SIPCalculationScreen(
    viewModel: OnboardingViewModel = hiltViewModel(),
    onNext: () -> Unit
) {
    val context = LocalContext.current
    // remember builds the repository once for this screen's stay in composition instead of on
    // every recomposition.
    val userRepository = remember { UserRepository.create(context) }
    // This is read again on every recomposition and is null when no one is signed in.
    val currentUser = FirebaseAuth.getInstance().currentUser
    val userId = currentUser?.uid
    // The holders are kept as MutableState objects, not just delegates, so they can be handed to
    // the loading helpers, which update them from outside.
    val userDataState = remember { mutableStateOf<User?>(null) }
    val userData by userDataState
    // This starts true so the spinner shows before the first load begins; the no-user branch below
    // is the only place here that clears it directly.
    val isLoadingDataState = remember { mutableStateOf(true) }
    var isLoadingData by isLoadingDataState
    val scope = rememberCoroutineScope()
    
    val uiState by viewModel.uiState.collectAsState()
    
    // This is keyed on userId, so it runs again if the signed-in user changes. With no user it
    // skips loading, and the zero income fallback leads to the no-income card.
    LaunchedEffect(userId) {
        if (userId != null) {
            scope.launch {
                // The spinner stays until the income has been read, retrying while the income
                // saved on the previous step is not there yet.
                loadUserDataWithRetries(userId, userRepository, isLoadingDataState, userDataState)
            }
        } else {
            isLoadingData = false
        }
    }
    
    // This runs again each time uiState changes, so onNext fires when the state becomes Success,
    // not on every recomposition while it stays Success.
    LaunchedEffect(uiState) {
        if (uiState is OnboardingUiState.Success) {
            onNext()
        }
    }
    
    // Calculate SIP Target and Hourly SIP Payout based on targetIncome and frequency
    val targetIncome = userData?.targetIncome ?: 0.0
    // Missing data falls back to "monthly". Any other stored string, whatever it is, takes the
    // else branch of the hourly division below.
    val frequency = userData?.incomeFrequency ?: "monthly"
    
    // Debug logging
    Log.d("SIPCalculation", "Calculating SIP - targetIncome: $targetIncome, frequency: $frequency")
    
    // Example: a targetIncome of 40000 gives a sipTarget of 160000, whatever the frequency.
    val sipTarget = targetIncome * 4
    
    // Calculate hourly SIP payout for portfolio growth
    val hourlySipPayout = if (frequency == "monthly") {
        // Example: 40000 monthly gives 50. In the other branch, 480000 / 9600 also gives 50.
        targetIncome / 800
    } else {
        targetIncome / 9600
    }
    
    // Both log calls run on every recomposition, not only when the figures change.
    Log.d("SIPCalculation", "Calculated - sipTarget: $sipTarget, hourlySipPayout: $hourlySipPayout")
    
    Scaffold(
        topBar = {
            TopAppBar(title = { Text("SIP Calculation") })
        }
    ) { paddingValues ->
        if (isLoadingData) {
            // Show loading while fetching user data
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                contentAlignment = Alignment.Center
            ) {
                // This is shown until the load clears the flag. For a signed-in user, that happens
                // only through the helper.
                CircularProgressIndicator()
            }
        } else {
            // The scaffold padding comes before verticalScroll, so the bar insets stay outside the
            // scrolled area. The 24dp padding after it applies inside the scrolled content.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .verticalScroll(rememberScrollState())
                    .padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(24.dp)
            ) {
            Text(
                text = "Based on your target income, here's your calculated SIP details",
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            
            // This catches a zero income from missing data or no user, and also any negative
            // stored value.
            if (targetIncome <= 0) {
                // Show zero income message
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.errorContainer
                    )
                ) {
                    Column(
                        modifier = Modifier.padding(24.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        Text(
                            text = "No Income Detected",
                            style = MaterialTheme.typography.titleLarge,
                            color = MaterialTheme.colorScheme.onErrorContainer,
                            fontWeight = FontWeight.Bold
                        )
                        
                        Text(
                            text = "You have no user with target income available. Please set up your income details first.",
                            style = MaterialTheme.typography.bodyLarge,
                            color = MaterialTheme.colorScheme.onErrorContainer
                        )
                        
                        Text(
                            text = "Let's get back to the income setup to define your earning goals and create your personalized SIP plan.",
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onErrorContainer
                        )
                        
                        // Reload the user's income details
                        IncomeRetryContent(scope, userId, userRepository, isLoadingDataState, userDataState)
                    }
                }
            } else {
                // Show SIP details for target > 0
                Card(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Column(
                        modifier = Modifier.padding(24.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        // The frequency is shown as the raw stored string, with no formatting.
                        DetailRow("Your Income Preference:", frequency)
                        DetailRow("Total Target Income:", targetIncome.formatCurrency())
                        Text(
                            text = "SIP Target:",
                            style = MaterialTheme.typography.bodyLarge,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                        // The figure here is always targetIncome * 12, whatever the frequency. For
                        // 40000 it shows 480000.
                        Text(
                            text = "Managing 4 Months of your income is the magic number now we'll raise your capital 3x to ${(targetIncome * 12).formatCurrency()} in 3-4 years, so that GalteNor's mutual funds can safely follow your payouts by the same amount as above",
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                        
                        DetailRow("SIP Target Amount:", sipTarget.formatCurrency())
                        
                        DetailRow("Your Hourly SIP Payout:", hourlySipPayout.formatCurrency())
                        // The stored frequency string is put straight into the sentence.
                        Text(
                            text = "Like $frequency payouts, the organization will follow a 25% hourly rate for growing your portfolio which fits right in imaginary rent calculation (Rent per month / 800 hours * 15 + Housing Electricity Bill / 200 + Groceries / 400 + Developing Skills). Here's how...",
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }
            
            // The button below sends the two figures under the keys "sipTarget" and
            // "hourlySipPayout", using the values from the last recomposition. It is enabled only
            // when income is positive and no update is in progress, so the no-income card cannot
            // finish onboarding.
            Spacer(modifier = Modifier.height(16.dp))
            
            // Complete Onboarding Button
            Button(
                onClick = {
                    val updates = mapOf(
                        "sipTarget" to sipTarget,
                        "hourlySipPayout" to hourlySipPayout
                    )
                    viewModel.updateUserData(updates)
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = targetIncome > 0 && uiState !is OnboardingUiState.Loading
            ) {
                // While the update is loading, the label becomes a small spinner, and the button
                // is also disabled, which blocks a second submit.
                if (uiState is OnboardingUiState.Loading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = MaterialTheme.colorScheme.onPrimary
                    )
                } else {
                    // After a failed update, this label comes back because uiState is no longer
                    // Loading, so the user can press the button again.
                    Text("Complete Onboarding")
                }
            }
        }
    }
}
}

/**
 * Lays out one label and value pair across the full width. The label sits at the start and the
 * value at the end.
 */
@Composable
fun DetailRow(label: String, value: String) {
    // With SpaceBetween, the two texts are pushed to opposite edges. Top alignment keeps them
    // level at the top if one wraps onto more lines.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // The label uses the muted body style, so the values stand out against it.
        Text(
            text = label,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // The value gets the primary colour and a semi-bold weight.
        Text(
            text = value,
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.SemiBold
        )
    }
}

/*
 * Shows a form of six rate fields that starts empty. When opened from the profile, it fills them
 * from the stored user. On save it turns the strings into an SISRates value and passes it, with a
 * setup flag, to the view model as a field map. A separate effect watches the view model's state
 * and moves on through onNext when that state becomes Success. RateSection owns no state: it draws
 * one card with two digit-only fields and reports each accepted edit to the screen, which holds
 * all six strings.
 */
package com.galtenor.ui.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.google.firebase.auth.FirebaseAuth
import com.galtenor.R
import com.galtenor.data.models.SISRates
import com.galtenor.data.models.User
import com.galtenor.data.repository.UserRepository
import kotlinx.coroutines.launch
import kotlin.math.round

/**
 * Collects six rates (hourly and fixed for regular, bonus and jackpot SIS) and saves them through
 * the view model. onNext is called once the save reports Success.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SISRateSetupScreen(
    viewModel: OnboardingViewModel = hiltViewModel(),
    onNext: () -> Unit,
    onBack: (() -> Unit)? = null,
    showBackButton: Boolean = false,
    fromProfile: Boolean = showBackButton
) {
    // Rates are held as strings so a field can be blank. remember keeps them across
    // recompositions. A blank or unparsable string later counts as 0.0, which keeps the save
    // button disabled.
    var regularHourly by remember { mutableStateOf("") }
    var regularFixed by remember { mutableStateOf("") }
    var bonusHourly by remember { mutableStateOf("") }
    var bonusFixed by remember { mutableStateOf("") }
    var jackpotHourly by remember { mutableStateOf("") }
    var jackpotFixed by remember { mutableStateOf("") }

    val context = LocalContext.current
    // Remembered so the repository is created once per time the screen enters composition, not on
    // every recomposition.
    val userRepository = remember { UserRepository.create(context) }
    // Read again on every recomposition rather than remembered. FirebaseAuth gives null here when
    // nobody is signed in.
    val firebaseUser = FirebaseAuth.getInstance().currentUser
    val firebaseUserId = firebaseUser?.uid
    // Holds the loaded user. It stays null until the fetch finishes, and also when the fetch
    // fails.
    val userData = remember { mutableStateOf<User?>(null) }
    val scope = rememberCoroutineScope()

    // Load existing user data
    LaunchedEffect(firebaseUserId, fromProfile) {
        // Without a signed-in uid nothing is loaded and every field stays blank.
        if (firebaseUserId != null) {
            // Load user data asynchronously
            scope.launch {
                // getOrNull turns a failed fetch into null, so on failure the fields keep whatever
                // they already hold.
                val user = userRepository.getUser(firebaseUserId).getOrNull()
                userData.value = user
                // Only the profile path prefills. During onboarding the fields start blank even if
                // rates are already stored.
                if (fromProfile) {
                    // toInt drops any fraction toward zero, for example 150.0 gives "150" and 12.7
                    // gives "12". The result holds no decimal point, so it passes the digit-only
                    // filter in RateSection.
                    user?.sisRates?.let { rates ->
                        regularHourly = rates.regularHourly.toInt().toString()
                        regularFixed = rates.regularFixed.toInt().toString()
                        bonusHourly = rates.bonusHourly.toInt().toString()
                        bonusFixed = rates.bonusFixed.toInt().toString()
                        jackpotHourly = rates.jackpotHourly.toInt().toString()
                        jackpotFixed = rates.jackpotFixed.toInt().toString()
                    }
                }
            }
        }
    }

    // collectAsState recomposes the screen each time the view model emits a new state.
    val uiState by viewModel.uiState.collectAsState()

    // Finish once the rates are saved
    LaunchedEffect(uiState) {
        // The effect restarts on every change of uiState. Only Success acts here; Loading and
        // Error are shown by the button and the error text below.
        when (uiState) {
            is OnboardingUiState.Success -> {
                onNext()
            }
            else -> {}
        }
    }

    // The top bar carries the title and the optional back arrow. The body gets the scaffold's
    // insets through paddingValues.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        // Title and subtitle are stacked in a Column inside the app bar's title
                        // slot.
                        Text("Setup SIS Rates")
                        Text(
                            "Set your investment rates for growth tracking",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                },
                navigationIcon = {
                    if (onBack != null && showBackButton) {
                        // The back button appears only when a back callback is supplied and asked for.
                        IconButton(onClick = onBack) {
                            // "Back" is the content description read out by screen readers.
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
                        }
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
            verticalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            // Description
            Text(
                text = "Configure investment rates for activities",
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )

            // Regular SIS Rates
            RateSection(
                title = "Regular SIS",
                description = "Daily self-investments for consistent growth",
                hourlyValue = regularHourly,
                fixedValue = regularFixed,
                onHourlyChange = { regularHourly = it },
                onFixedChange = { regularFixed = it }
            )

            // Bonus SIS Rates
            RateSection(
                title = "Bonus SIS",
                description = "Special achievements with enhanced rewards",
                hourlyValue = bonusHourly,
                fixedValue = bonusFixed,
                onHourlyChange = { bonusHourly = it },
                onFixedChange = { bonusFixed = it }
            )

            // Jackpot SIS Rates
            RateSection(
                title = "Jackpot SIS",
                description = "Major milestones with significant rewards",
                hourlyValue = jackpotHourly,
                fixedValue = jackpotFixed,
                onHourlyChange = { jackpotHourly = it },
                onFixedChange = { jackpotFixed = it }
            )

            // This adds to the column's 24dp spacedBy gaps on both sides, so the last card and the
            // button sit 24 + 16 + 24 = 64dp apart.
            Spacer(modifier = Modifier.height(16.dp))

            // Save Button
            Button(
                onClick = {
                    val sisRates = SISRates(
                        regularHourly = round(regularHourly.toDoubleOrNull() ?: 0.0),
                        regularFixed = round(regularFixed.toDoubleOrNull() ?: 0.0),
                        bonusHourly = round(bonusHourly.toDoubleOrNull() ?: 0.0),
                        bonusFixed = round(bonusFixed.toDoubleOrNull() ?: 0.0),
                        jackpotHourly = round(jackpotHourly.toDoubleOrNull() ?: 0.0),
                        jackpotFixed = round(jackpotFixed.toDoubleOrNull() ?: 0.0)
                    )

                    val updateData = mapOf<String, Any>(
                        "sisRates" to sisRates,
                        "hasSetupSISRates" to true
                    )

                    viewModel.updateUserData(updateData)
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = (regularHourly.toDoubleOrNull() ?: 0.0) > 0.0 &&
                        (regularFixed.toDoubleOrNull() ?: 0.0) > 0.0 &&
                        (bonusHourly.toDoubleOrNull() ?: 0.0) > 0.0 &&
                        (bonusFixed.toDoubleOrNull() ?: 0.0) > 0.0 &&
                        (jackpotHourly.toDoubleOrNull() ?: 0.0) > 0.0 &&
                        (jackpotFixed.toDoubleOrNull() ?: 0.0) > 0.0 &&
                        uiState !is OnboardingUiState.Loading
            ) {
                // The button is enabled only when all six strings parse to a value above 0.0 and
                // no save is loading. "0" or a blank field disables it. Because the fields accept
                // digits only, each parsed value is already whole, so round leaves it unchanged;
                // "250" is saved as 250.0. While loading, the label is replaced by a spinner.
                when (uiState) {
                    is OnboardingUiState.Loading -> {
                        // A 16dp spinner with a 2dp stroke fits inside the button in place of its
                        // label text.
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            strokeWidth = 2.dp
                        )
                    }
                    else -> Text("Save SIS Rates")
                }
            }

            // Error display
            if (uiState is OnboardingUiState.Error) {
                // uiState is a delegated property, so Kotlin cannot smart-cast it after the
                // is-check, and the explicit cast is needed to read message.
                Text(
                    text = (uiState as OnboardingUiState.Error).message,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

/**
 * Draws one titled card with an hourly field and a fixed field. It keeps no state: values come in
 * from the caller and edits go back out through the two callbacks, so a field shows a change only
 * after the caller stores it.
 */
@Composable
fun RateSection(
    title: String,
    description: String,
    hourlyValue: String,
    fixedValue: String,
    onHourlyChange: (String) -> Unit,
    onFixedChange: (String) -> Unit
) {
    // The card spans the full width and groups the header with the two inputs, 16dp apart inside.
    Card(
        modifier = Modifier.fillMaxWidth()
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Header
            Column {
                // The section title is semi-bold to set it apart from the smaller description
                // below.
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold
                )
                // The description uses the muted onSurfaceVariant color, as the screen's other
                // secondary texts do.
                Text(
                    text = description,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }

            // Rate inputs
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // An edit is forwarded only if every character is a digit; otherwise the field
                // keeps its old value, so typing "1.5" or "-3" changes nothing. all is true for an
                // empty string, so clearing the field is allowed. isDigit accepts any Unicode
                // decimal digit, not only 0 to 9.
                OutlinedTextField(
                    value = hourlyValue,
                    onValueChange = {
                        if (it.all { char -> char.isDigit() }) {
                            onHourlyChange(it)
                        }
                    },
                    label = {
                        Column {
                            // The label has two lines, the unit name and a muted hint saying the
                            // rate applies per hour.
                            Text("Hourly", style = MaterialTheme.typography.labelSmall)
                            Text("(Per Hour)", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }

                    },
                    leadingIcon = {
                        Icon(
                            painter = painterResource(id = R.drawable.taka),
                            contentDescription = null,
                            modifier = Modifier.size(16.dp)
                        )
                    },
                    modifier = Modifier.weight(1f),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )

                // Applies the same digit-only rule as the hourly field, but reports through
                // onFixedChange. Both fields take weight 1f, so they split the row equally.
                OutlinedTextField(
                    value = fixedValue,
                    onValueChange = {
                        if (it.all { char -> char.isDigit() }) {
                            onFixedChange(it)
                        }
                    },
                    label = {
                        Column {
                            // The label text starts with two spaces, so "Fixed" renders indented
                            // against the "(Per Task)" line under it.
                            Text("  Fixed", style = MaterialTheme.typography.labelSmall)
                            Text("(Per Task)", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)

                        }
                           },
                    leadingIcon = {
                        Icon(
                            painter = painterResource(id = R.drawable.taka),
                            contentDescription = null,
                            modifier = Modifier.size(16.dp)
                        )
                    },
                    modifier = Modifier.weight(1f),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )
            }
        }
    }
}

/*
 * Three journal-style screens, Reality Income, Gratitude and Investment Affirmation, share one
 * private entry form that differs only in activity type, labels and whether a number is asked for.
 * The form validates locally, builds a completed Activity and passes it to
 * ActivitiesViewModel.createActivity. The view model's uiState then decides the outcome:
 * ActivityCreated leaves the screen and Error shows its message. The save button is disabled while
 * the state is Loading, so no second save starts meanwhile.
 */
package com.galtenor.ui.main.activities

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.hilt.navigation.compose.hiltViewModel
import com.google.firebase.auth.FirebaseAuth
import com.galtenor.data.models.Activity
import com.galtenor.data.models.ActivityStatus
import com.galtenor.data.models.ActivityType
import com.galtenor.ui.theme.Spacing
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Only Reality Income asks for a value; the other two entries are text alone.
 */
@Composable
fun RealityIncomeScreen(
    viewModel: ActivitiesViewModel = hiltViewModel(),
    onNavigateBack: () -> Unit
) = ActivityEntryScreen(
    viewModel, ActivityType.REALITY_INCOME, "Reality Income",
    "What income did you receive?", withValue = true, onNavigateBack = onNavigateBack
)

@Composable
fun GratitudeScreen(
    viewModel: ActivitiesViewModel = hiltViewModel(),
    onNavigateBack: () -> Unit
) = ActivityEntryScreen(
    viewModel, ActivityType.GRATITUDE, "Gratitude",
    "What are you grateful for today?", withValue = false, onNavigateBack = onNavigateBack
)

@Composable
fun InvestmentAffirmationScreen(
    viewModel: ActivitiesViewModel = hiltViewModel(),
    onNavigateBack: () -> Unit
) = ActivityEntryScreen(
    viewModel, ActivityType.INVESTMENT_AFFIRMATION, "Investment Affirmation",
    "Write your investment affirmation", withValue = false, onNavigateBack = onNavigateBack
)

/**
 * A dated entry of [type], saved through the view model as a completed activity with its text as
 * content (and description, which the list shows) and today's entryDate (yyyy-MM-dd, the key the
 * history groups by). Reality income also takes a value, stored as targetAmount, which the
 * repository then records as that entry's earnings.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ActivityEntryScreen(
    viewModel: ActivitiesViewModel,
    type: ActivityType,
    label: String,
    prompt: String,
    withValue: Boolean,
    onNavigateBack: () -> Unit
) {
    // The signed-in user's uid becomes the new entry's userId. It is read on each recomposition
    // rather than remembered.
    val userId = FirebaseAuth.getInstance().currentUser?.uid ?: ""
    val uiState by viewModel.uiState.collectAsState()
    var content by remember { mutableStateOf("") }
    var value by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    // Remembered once, so the date is fixed when the screen first composes: a screen opened before
    // midnight and saved after it still records the earlier day.
    val entryDate = remember { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date()) }

    // The effect restarts whenever uiState changes. On success the state is cleared before
    // navigating back. On error the message is first copied into the local error, so it stays
    // visible after uiState moves on.
    LaunchedEffect(uiState) {
        when (val state = uiState) {
            is ActivitiesUiState.ActivityCreated -> {
                viewModel.clearState()
                onNavigateBack()
            }
            is ActivitiesUiState.Error -> {
                error = state.message
                viewModel.clearState()
            }
            else -> {}
        }
    }

    // The top bar's back icon calls onNavigateBack directly, leaving without saving.
    Scaffold(
        topBar = {
            TopAppBar(title = { Text(label) }, navigationIcon = { NavigationIcon(onNavigateBack) })
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(Spacing.md),
            verticalArrangement = Arrangement.spacedBy(Spacing.md)
        ) {
            Text("Date: $entryDate", style = MaterialTheme.typography.bodyMedium)
            OutlinedTextField(
                value = content,
                onValueChange = { content = it },
                label = { Text(prompt) },
                modifier = Modifier.fillMaxWidth(),
                minLines = 3
            )
            if (withValue) {
                // The filter allows only digits and dots. "1.2.3" can be typed but parses to null
                // and fails as "Value must be greater than 0", while signs and commas are refused
                // outright.
                OutlinedTextField(
                    value = value,
                    onValueChange = { input -> if (input.all { it.isDigit() || it == '.' }) value = input },
                    label = { Text("Value *") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )
            }
            // This one error slot shows both local validation messages and view-model errors, and
            // the next submit replaces it.
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Button(
                onClick = {
                    val amount = value.toDoubleOrNull()
                    error = when {
                        // Content is checked first, so a blank entry with a valid value reports
                        // only the missing text.
                        content.isBlank() -> "Please write your entry"
                        // withValue short-circuits, so entries without a value skip this check
                        // entirely.
                        withValue && (amount ?: 0.0) <= 0.0 -> "Value must be greater than 0"
                        else -> null
                    }
                    if (error == null) {
                        // One timestamp, milliseconds as a string, is shared by completedAt,
                        // createdAt and updatedAt, so a new entry's three times are equal.
                        val now = System.currentTimeMillis().toString()
                        // targetAmount is null for entries without a value, so they never carry an
                        // amount.
                        viewModel.createActivity(
                            Activity(
                                userId = userId,
                                title = label,
                                description = content.trim(),
                                type = type,
                                status = ActivityStatus.COMPLETED,
                                targetAmount = if (withValue) amount else null,
                                completedAt = now,
                                createdAt = now,
                                updatedAt = now,
                                entryDate = entryDate,
                                content = content.trim()
                            )
                        )
                    }
                },
                enabled = uiState !is ActivitiesUiState.Loading,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Save Entry")
            }
        }
    }
}

/*
 * Renders the Jackpot SI form from state its caller owns. The text fields, completion flag and
 * error are MutableState objects read and written here, so the caller sees every edit and can set
 * them; the milestone list and the dropdown's open flag are local. Submitting validates the form,
 * then either builds a new JACKPOT activity for the view model or sends field updates and
 * milestones through saveActivityEdits on the caller's coroutine scope. isLoading replaces the
 * whole form with a spinner, and the view model's Loading state disables the submit button.
 */
package com.galtenor.ui.main.activities

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.galtenor.data.models.Activity
import com.galtenor.data.models.ActivityStatus
import com.galtenor.data.models.ActivityType
import com.galtenor.data.models.Milestone
import com.galtenor.data.repository.ActivityRepository
import com.galtenor.ui.theme.Spacing
import com.galtenor.utils.formatCurrency
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The Jackpot SI form: title, description, category, amount, milestones (each can be ticked
 * done), completion and a payout preview, which is 1.5x the amount when every milestone is done.
 * A new jackpot is created through the view model (its ActivityCreated state leaves the screen);
 * an existing one is written with [saveActivityEdits] and the screen is left on success.
 */
@Composable
internal fun JackpotSIScreenContent(
    innerPadding: PaddingValues,
    isLoading: Boolean,
    userId: String,
    scope: CoroutineScope,
    activityRepository: ActivityRepository,
    onNavigateBack: () -> Unit,
    viewModel: ActivitiesViewModel,
    title: MutableState<String>,
    description: MutableState<String>,
    category: MutableState<String>,
    categories: List<String>,
    targetAmount: MutableState<String>,
    markAsCompleted: MutableState<Boolean>,
    showError: MutableState<String?>,
    existingActivity: Activity?,
    uiState: ActivitiesUiState
) {
    // The early return comes before any remember, so the local milestone state is first created
    // once loading ends, when existingActivity is available to seed it.
    if (isLoading) {
        Box(modifier = Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        return
    }
    // Keyed on existingActivity, so a different activity object resets the list to its stored
    // milestones and discards unsaved milestone edits.
    val milestones = remember(existingActivity) { mutableStateOf(existingActivity?.milestones ?: emptyList()) }
    val categoryExpanded = remember { mutableStateOf(false) }
    // Recomputed on each composition from the field text. An empty field gives 0.0, and since the
    // field takes only digits, amounts are whole numbers.
    val amount = targetAmount.value.toDoubleOrNull() ?: 0.0
    // An empty list never counts as all done, so a jackpot without milestones never earns 1.5x.
    // Two of three ticked also gives the plain amount.
    val allDone = milestones.value.isNotEmpty() && milestones.value.all { it.completed }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .verticalScroll(rememberScrollState())
            .padding(Spacing.md),
        verticalArrangement = Arrangement.spacedBy(Spacing.md)
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
        ) {
            Text(
                "A Jackpot marks a major milestone achievement. Complete every milestone to earn 1.5x.",
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(Spacing.sm)
            )
        }
        OutlinedTextField(
            value = title.value,
            onValueChange = { title.value = it },
            label = { Text("Activity Title *") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )
        OutlinedTextField(
            value = description.value,
            onValueChange = { description.value = it },
            label = { Text("Description *") },
            modifier = Modifier.fillMaxWidth(),
            minLines = 3
        )
        // The Box anchors the DropdownMenu to the category text, so the menu opens there when the
        // text is tapped.
        Box(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = "Category: " + category.value.ifEmpty { "Select category" },
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { categoryExpanded.value = true }
                    .padding(vertical = Spacing.sm)
            )
            DropdownMenu(
                expanded = categoryExpanded.value,
                onDismissRequest = { categoryExpanded.value = false }
            ) {
                CategoryDropdownItems(category, categories, categoryExpanded)
            }
        }
        // Input with any non-digit is rejected whole, so decimals and separators cannot be
        // entered, though the field can be cleared.
        OutlinedTextField(
            value = targetAmount.value,
            onValueChange = { input -> if (input.all { it.isDigit() }) targetAmount.value = input },
            label = { Text("Jackpot Amount *") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Milestones", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            // Appends a default Milestone. Building a new list instead of changing the old one is
            // what makes the state change and recompose.
            IconButton(onClick = { milestones.value = milestones.value + Milestone() }) {
                Icon(Icons.Default.Add, contentDescription = "Add Milestone")
            }
        }
        // Rows are addressed by index: each callback captures this composition's milestone and
        // index and writes a copy back to that slot.
        milestones.value.forEachIndexed { index, milestone ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(
                    checked = milestone.completed,
                    onCheckedChange = { done ->
                        milestones.value = milestones.value.toMutableList().also {
                            // Ticking stamps completedAt with the current millis as a string, and
                            // unticking clears it to null.
                            it[index] = milestone.copy(
                                completed = done,
                                completedAt = if (done) System.currentTimeMillis().toString() else null
                            )
                        }
                    }
                )
                OutlinedTextField(
                    value = milestone.title,
                    onValueChange = { newTitle ->
                        milestones.value = milestones.value.toMutableList().also {
                            // Every keystroke replaces the whole list with a copy in which only
                            // this milestone's title differs.
                            it[index] = milestone.copy(title = newTitle)
                        }
                    },
                    label = { Text("Milestone ${index + 1}") },
                    modifier = Modifier.weight(1f),
                    singleLine = true
                )
                // Deleting shifts later milestones down one index, so their labels renumber:
                // deleting Milestone 1 of three turns the old 2 and 3 into 1 and 2.
                IconButton(onClick = { milestones.value = milestones.value.filterIndexed { i, _ -> i != index } }) {
                    Icon(Icons.Default.Delete, contentDescription = "Delete Milestone")
                }
            }
        }
        MarkAsCompletedCard(markAsCompleted)
        // The preview appears only for a positive amount. An amount of 2000 with every milestone
        // ticked previews 3000; with any unticked, or with no milestones, it previews 2000.
        if (amount > 0.0) {
            Text(
                text = "Jackpot payout: " + formatCurrency(if (allDone) amount * 1.5 else amount),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold
            )
        }
        // Validation messages and edit failures both land in showError, so one card shows either
        // kind.
        showError.value?.let { error ->
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)
            ) {
                ErrorCard(error)
            }
        }
        // Checks stop at the first failure, in the order title, description, amount. Any failure
        // returns before a timestamp is taken or anything is written.
        Button(
            onClick = {
                showError.value = when {
                    title.value.isBlank() -> "Title is required"
                    description.value.isBlank() -> "Description is required"
                    amount <= 0.0 -> "Jackpot amount must be greater than 0"
                    else -> null
                }
                if (showError.value != null) return@Button
                val now = System.currentTimeMillis().toString()
                val existing = existingActivity
                if (existing == null) {
                    // A new jackpot is PENDING unless marked completed, and completedAt is set
                    // only in that case. A blank category is stored as null, and the milestone
                    // list goes in as it stands.
                    viewModel.createActivity(
                        Activity(
                            userId = userId,
                            title = title.value.trim(),
                            description = description.value.trim(),
                            type = ActivityType.JACKPOT,
                            status = if (markAsCompleted.value) ActivityStatus.COMPLETED else ActivityStatus.PENDING,
                            targetAmount = amount,
                            category = category.value.ifBlank { null },
                            milestones = milestones.value,
                            completedAt = if (markAsCompleted.value) now else null,
                            createdAt = now,
                            updatedAt = now
                        )
                    )
                } else scope.launch {
                    // Milestones are flattened into plain maps for the update, with a null
                    // completedAt written as an empty string, while the typed list also goes to
                    // completion as objects. On success the screen is left. On failure the
                    // repository's message, or a fixed fallback when it has none, appears in the
                    // error card and the form stays.
                    saveActivityEdits(
                        activityRepository, existing,
                        mapOf(
                            "title" to title.value.trim(),
                            "description" to description.value.trim(),
                            "category" to category.value,
                            "targetAmount" to amount,
                            "milestones" to milestones.value.map {
                                mapOf("title" to it.title, "completed" to it.completed, "completedAt" to (it.completedAt ?: ""))
                            }
                        ),
                        markAsCompleted.value, userId, milestones.value
                    ).onSuccess { onNavigateBack() }
                        .onFailure { showError.value = it.message ?: "Failed to update activity" }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = uiState !is ActivitiesUiState.Loading
        ) {
            // While the view model is Loading, the label becomes a small spinner tinted onPrimary;
            // the same condition disables the button above.
            if (uiState is ActivitiesUiState.Loading) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = MaterialTheme.colorScheme.onPrimary)
            } else {
                Text(if (existingActivity == null) "Save Jackpot" else "Update Jackpot")
            }
        }
    }
}

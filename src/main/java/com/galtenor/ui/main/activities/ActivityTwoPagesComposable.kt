/*
 * Collects activity details through a two-page form and hands them back as ActivityData; it saves
 * nothing itself. The field values and the current page live in remembered state, seeded once from
 * existingActivity or the defaults, so later changes to those parameters do not refill the fields.
 * Validation runs only from the submit button, and the caller's errorMessage shows until a local
 * validation error replaces it. saveActivityEdits is the write path for edits: it applies the
 * updates through ActivityRepository, then completes the activity only when asked and only if it
 * is not already completed.
 */
package com.galtenor.ui.main.activities

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import com.galtenor.data.models.Activity
import com.galtenor.data.models.ActivityStatus
import com.galtenor.data.models.Milestone
import com.galtenor.data.repository.ActivityRepository
import com.galtenor.ui.theme.Spacing

/**
 * What the form page submits. [targetAmount] is null unless the form asked for it.
 */
data class ActivityData(
    val title: String,
    val description: String,
    val category: String,
    val isCompleted: Boolean,
    val targetAmount: Double? = null
)

/**
 * Holds the form modes of [ActivityTwoPagesComposable]; the composable itself is the function of
 * the same name below.
 */
object ActivityTwoPagesComposable {
    /** Which optional field the form page adds to title, description, category and completion. */
    enum class FormFieldMode { NONE, TARGET_AMOUNT }
}

/**
 * An intro page (description, self-assessment, Continue), then the form page, which submits an
 * [ActivityData]. Editing an existing activity opens on the form, prefilled from it.
 */
@Composable
fun ActivityTwoPagesComposable(
    paddingValues: PaddingValues,
    existingActivity: Activity?,
    defaultTitle: String,
    introDescription: String,
    introAssessmentText: String,
    defaultCategory: String,
    formFieldMode: ActivityTwoPagesComposable.FormFieldMode,
    onActivitySubmitted: (ActivityData) -> Unit,
    errorMessage: String? = null
) {
    // Page 0 is the intro and page 1 the form, and an edit starts on 1, skipping the intro.
    var page by remember { mutableStateOf(if (existingActivity != null) 1 else 0) }
    var title by remember { mutableStateOf(existingActivity?.title ?: defaultTitle) }
    var description by remember { mutableStateOf(existingActivity?.description ?: "") }
    var category by remember { mutableStateOf(existingActivity?.category ?: defaultCategory) }
    // The prefill drops any fraction through toLong, so a stored 1500.75 appears as "1500"; the
    // field accepts only digits anyway.
    var amount by remember { mutableStateOf(existingActivity?.targetAmount?.toLong()?.toString() ?: "") }
    var completed by remember {
        // A new activity starts ticked as completed, while an existing one starts ticked only if
        // its status is COMPLETED.
        mutableStateOf(existingActivity?.let { it.status == ActivityStatus.COMPLETED } ?: true)
    }
    var formError by remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues)
            .verticalScroll(rememberScrollState())
            .padding(Spacing.md),
        verticalArrangement = Arrangement.spacedBy(Spacing.md)
    ) {
        // Edits never reach this page: they start on the form and get no Back button.
        if (page == 0) {
            Text(defaultTitle, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            Text(introDescription, style = MaterialTheme.typography.bodyLarge)
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
            ) {
                Text(introAssessmentText, modifier = Modifier.padding(Spacing.md))
            }
            // This is the only way onto the form. Typed fields stay in state, so going Back and
            // then Continue returns to the same values.
            Button(onClick = { page = 1 }, modifier = Modifier.fillMaxWidth()) {
                Text("Continue")
            }
        } else {
            OutlinedTextField(
                value = title,
                onValueChange = { title = it },
                label = { Text("Activity Title *") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true
            )
            OutlinedTextField(
                value = description,
                onValueChange = { description = it },
                label = { Text("Description *") },
                modifier = Modifier.fillMaxWidth(),
                minLines = 3
            )
            OutlinedTextField(
                value = category,
                onValueChange = { category = it },
                label = { Text("Category") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true
            )
            if (formFieldMode == ActivityTwoPagesComposable.FormFieldMode.TARGET_AMOUNT) {
                // Input containing any non-digit is dropped whole, so pasting "1,000" leaves the
                // field unchanged. The empty string passes, which lets the field be cleared.
                OutlinedTextField(
                    value = amount,
                    onValueChange = { input -> if (input.all { it.isDigit() }) amount = input },
                    label = { Text("Target Amount *") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = completed, onCheckedChange = { completed = it })
                Text("Mark as completed")
            }
            (formError ?: errorMessage)?.let { error ->
                Text(error, color = MaterialTheme.colorScheme.error)
            }
            // Checks run in order, and only the first failure is shown: a blank title is reported
            // even when the description is blank too. A blank amount parses to null, which counts
            // as 0.0, so it fails the amount check.
            Button(
                onClick = {
                    formError = when {
                        title.isBlank() -> "Title is required"
                        description.isBlank() -> "Description is required"
                        // The amount rule applies only in TARGET_AMOUNT mode, and in NONE mode the
                        // amount text is ignored.
                        formFieldMode == ActivityTwoPagesComposable.FormFieldMode.TARGET_AMOUNT &&
                                (amount.toDoubleOrNull() ?: 0.0) <= 0.0 -> "Target amount must be greater than 0"
                        else -> null
                    }
                    if (formError == null) {
                        // Text fields are trimmed on submit after an isBlank check, so "  x "
                        // passes and is sent as "x". targetAmount is null in NONE mode whatever
                        // the field holds; in TARGET_AMOUNT mode it is the validated positive
                        // number.
                        onActivitySubmitted(
                            ActivityData(
                                title = title.trim(),
                                description = description.trim(),
                                category = category.trim(),
                                isCompleted = completed,
                                targetAmount = amount.toDoubleOrNull()
                                    .takeIf { formFieldMode == ActivityTwoPagesComposable.FormFieldMode.TARGET_AMOUNT }
                            )
                        )
                    }
                },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(if (existingActivity != null) "Update Activity" else "Save Activity")
            }
            // The Back button exists only for new activities, since edits have no intro page to
            // return to.
            if (existingActivity == null) {
                OutlinedButton(onClick = { page = 0 }, modifier = Modifier.fillMaxWidth()) {
                    Text("Back")
                }
            }
        }
    }
}

/**
 * Writes an edited Bonus or Jackpot activity ([updates] carry no status). It is completed (status,
 * earnings and a completion record) only when [complete] is set and it was not completed before,
 * so re-saving never pays twice, and unticking never reverts a completion.
 */
internal suspend fun saveActivityEdits(
    activityRepository: ActivityRepository,
    existing: Activity,
    updates: Map<String, Any>,
    complete: Boolean,
    userId: String,
    milestones: List<Milestone> = emptyList()
): Result<Unit> {
    // onFailure's lambda is inline, so this return leaves saveActivityEdits itself. A failed
    // update therefore stops before any completion is tried, and its error is passed back
    // unchanged.
    activityRepository.updateActivity(existing.id, updates).onFailure { return Result.failure(it) }
    // For example, saving an already completed activity with complete set only runs the update,
    // while saving a pending one with complete set runs both calls.
    if (complete && existing.status != ActivityStatus.COMPLETED) {
        // If the update succeeded but completion fails, the field changes stay written and the
        // result is still a failure.
        activityRepository.completeActivity(existing.id, userId, null, milestones)
            .onFailure { return Result.failure(it) }
    }
    return Result.success(Unit)
}

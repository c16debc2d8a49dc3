/*
 * Shows a form for creating or editing a regular, time-tracked activity, drawn by calling invoke
 * with the scaffold padding. Every input reads and writes a MutableState passed in by the caller,
 * and the save button calls saveActivity. saveActivity builds an Activity from those states and
 * validates it. It then either updates through the repository in the caller's scope or creates
 * through the view model. isLoading decides whether the form or a spinner is shown, while uiState
 * from the view model only disables the save button and changes its content. Helper composables
 * from the parts file draw the dropdown items, duration picker, checkbox, cost preview, error and
 * button label.
 */
package com.galtenor.ui.main.activities

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Title
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.input.KeyboardType
import com.galtenor.data.models.Activity
import com.galtenor.data.models.ActivityStatus
import com.galtenor.data.models.ActivityType
import com.galtenor.data.repository.ActivityRepository
import com.galtenor.ui.theme.Elevation
import com.galtenor.ui.theme.Spacing
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every editable value is a MutableState supplied by the caller, so this class holds no form state
 * of its own. Edits survive as long as the caller keeps those states.
 */
internal class RegularSIScreenContent(
    private val isLoading: MutableState<Boolean>,
    private val userId: String,
    private val scope: CoroutineScope,
    private val activityRepository: ActivityRepository,
    private val onNavigateBack: () -> Unit,
    private val viewModel: ActivitiesViewModel,
    private val title: MutableState<String>,
    private val description: MutableState<String>,
    private val category: MutableState<String>,
    private val categories: List<String>,
    private val durationHours: MutableState<Int>,
    private val durationMinutes: MutableState<Int>,
    private val hourlyRate: MutableState<String>,
    private val markAsCompleted: MutableState<Boolean>,
    private val showError: MutableState<String?>,
    private val existingActivity: MutableState<Activity?>,
    private val uiState: State<ActivitiesUiState>
) {

    /**
     * Builds the Activity before validating, but it is only sent when every check passes. Updates
     * go straight to the repository and navigate back here. New activities go through
     * viewModel.createActivity, and this method does not navigate for them.
     */
    private fun saveActivity() {
        // Clears the previous message so a stale error does not stay on screen during a new
        // attempt.
        showError.value = null
        // One timestamp, epoch milliseconds as a decimal string, is taken once and reused for
        // completedAt, for createdAt on a new activity and for updatedAt, so all of them match
        // within a single save.
        val currentTime = System.currentTimeMillis().toString()
        // Ticking the box forces COMPLETED. Unticking it does not revert an existing status: a
        // stored COMPLETED stays COMPLETED, and only a new activity falls back to PENDING.
        val status = if (markAsCompleted.value) {
            ActivityStatus.COMPLETED
        } else {
            existingActivity.value?.status ?: ActivityStatus.PENDING
        }
        // Example: 2 hours and 30 minutes gives 150 minutes.
        val totalDurationMinutes = (durationHours.value * 60) + durationMinutes.value
        // A new activity gets an empty id. createdAt is kept from the existing activity and only
        // set to now for a new one.
        val activity =
            Activity(
                id = existingActivity.value?.id ?: "",
                userId =
                    userId,
                title =
                    title.value
                        .trim(),
                description =
                    description
                        .value
                        .trim(),
                type =
                    ActivityType
                        .REGULAR,
                status = status,
                duration =
                    totalDurationMinutes.toLong(),
                targetAmount =
                    hourlyRate
                        .value
                        .toLongOrNull()
                        ?.toDouble(),
                completedAt =
                    if (markAsCompleted.value
                    ) {
                        // Re-saving with the box ticked overwrites an earlier completion time with
                        // the current time.
                        currentTime
                    } else {
                        // With the box unticked, any stored completion time is carried over
                        // unchanged.
                        existingActivity.value
                            ?.completedAt
                    },
                category =
                    category.value
                        .takeIf { it.isNotBlank() },
                createdAt = existingActivity.value?.createdAt ?: currentTime,
                updatedAt = currentTime
            )

        // Only the first failing check sets showError, so the user sees one message at a time, in
        // this order.
        when {
            // isBlank treats whitespace-only input as empty, which matches the trim used when the
            // Activity was built, so a title of only spaces is rejected rather than saved as an
            // empty string.
            title.value.isBlank() -> showError.value = "Title is required"
            // The check runs on the raw value, but the stored description is the trimmed copy
            // already placed in activity.
            description.value.isBlank() -> showError.value = "Description is required"
            // Zero hours and zero minutes give a total of 0, so save stops here with this message.
            totalDurationMinutes <= 0 -> showError.value = "Duration must be greater than 0"
            // The field accepts digits only, so null here means the rate is empty or too long to
            // fit in a Long. Both cases get the same message as a zero rate.
            hourlyRate.value.toLongOrNull() == null -> showError.value = "Hourly rate must be greater than 0"
            // Catches rates that parse to zero, such as "0" or "000".
            hourlyRate.value.toLongOrNull()?.let { it <= 0L } == true -> showError.value = "Hourly rate must be greater than 0"
            else -> {
                // A non-null existingActivity means edit mode, and the update runs in the caller's
                // scope rather than through the view model.
                // updateActivityAndNavigate writes the fields and completes the activity (earnings
                // and a completion record) only when it was not completed before.
                if (existingActivity.value != null) {
                    // The launched coroutine runs after saveActivity has returned, so nothing
                    // below this point waits for the update to finish.
                    scope.launch {
                        // activity already carries the computed status and completedAt.
                        // currentTime is passed separately so the update step can use the same
                        // timestamp. showError and onNavigateBack are handed over so it can report
                        // into the same error card or leave the screen.
                        updateActivityAndNavigate(
                            activity, currentTime, activityRepository, existingActivity,
                            markAsCompleted, userId, onNavigateBack, showError
                        )
                    }
                } else viewModel.createActivity(activity)
            }
        }
    }

    /**
     * Renders the form. The save button is disabled while the view model reports Loading.
     */
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {

        // The outer Box fills the screen, and its only child is either the spinner or the
        // scrolling form, never both at once.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // While loading, the whole form is replaced by a centred spinner, so no input or save
            // is possible.
            if (isLoading.value) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // align(Center) overrides the TopStart alignment of the enclosing Box for this
                    // child only, so the spinner sits in the middle of the screen.
                    CircularProgressIndicator(
                        modifier = Modifier.align(
                            Alignment.Center
                        )
                    )
                }
            } else {
                // Scrolling is applied before the padding, so the padding scrolls with the content
                // instead of staying fixed around it.
                Column(
                    modifier =
                        Modifier
                            .fillMaxSize()
                            .verticalScroll(
                                rememberScrollState()
                            ).padding(paddingValues).padding(
                                Spacing.md
                            ),
                    verticalArrangement = Arrangement.spacedBy(
                        Spacing.md
                    ),
                    horizontalAlignment = Alignment.Start
                ) {
// Info Card
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
                        elevation = CardDefaults.cardElevation(defaultElevation = Elevation.low)
                    ) {
                        // Static help text with no state behind it, shown above the inputs
                        // whenever the form is visible.
                        Text(
                            text =
                                "Regular activities track time spent. Calculate total cost based on your hourly rate.",
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.padding(Spacing.sm)
                        )
                    }
// Title
                    OutlinedTextField(
                        value = title.value,
                        onValueChange = { title.value = it },
                        label = { Text("Activity Title *") },
                        leadingIcon = {
                            Icon(
                                Icons.Default.Title,
                                contentDescription =
                                    null
                            )
                        },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )
// Description
                    OutlinedTextField(
                        value = description.value,
                        onValueChange = { description.value = it },
                        label = { Text("Description *") },
                        leadingIcon = {
                            Icon(
                                Icons.Default.Description,
                                contentDescription =
                                    null
                            )
                        },
                        modifier = Modifier.fillMaxWidth(),
                        maxLines = 5,
                        minLines = 3
                    )
                    // Held only while the form is composed. When isLoading swaps the form for the
                    // spinner, this state is dropped and the menu comes back closed.
                    val categoryExpanded = remember { mutableStateOf(false) }
// Category
                    // Category Dropdown
                    Box(modifier = Modifier.fillMaxWidth()) {
                        // Disabled so it neither takes focus nor opens the keyboard. The disabled
                        // colours make it look active. Taps are caught by the overlay Box drawn
                        // above it, which opens the menu.
                        OutlinedTextField(
                            value = category.value,
                            onValueChange = {},
                            modifier = Modifier.fillMaxWidth(),
                            readOnly = true,
                            enabled = false,
                            label = { Text("Category") },
                            leadingIcon = {
                                Icon(
                                    Icons.Default.Category,
                                    contentDescription = null
                                )
                            },
                            trailingIcon = {
                                Icon(
                                    Icons.Default.KeyboardArrowDown,
                                    contentDescription = null
                                )
                            },
                            singleLine = true,
                            colors = OutlinedTextFieldDefaults.colors(
                                disabledTextColor = MaterialTheme.colorScheme.onSurface,
                                disabledLabelColor = MaterialTheme.colorScheme.onSurfaceVariant,
                                disabledBorderColor = MaterialTheme.colorScheme.outline,
                                disabledLeadingIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                                disabledTrailingIconColor = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        )

                        // Clickable overlay
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(56.dp)
                                .clickable { categoryExpanded.value = true }
                        )

                        // The menu is anchored to the surrounding Box, and its width is capped at
                        // 280dp so long category names do not stretch it.
                        DropdownMenu(
                            expanded = categoryExpanded.value,
                            onDismissRequest = { categoryExpanded.value = false },
                            modifier = Modifier.widthIn(max = 280.dp)
                        ) {
                            // Gets the same category and categoryExpanded states as the field and
                            // overlay above, so a pick updates the shown text and closes this menu
                            // in one step.
                            CategoryDropdownItems(
                                category = category,
                                categories = categories,
                                categoryExpanded = categoryExpanded
                            )
                        }
                    }
                    // Time Duration
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
                        elevation = CardDefaults.cardElevation(defaultElevation = Elevation.low)
                    ) {
                        // The picker writes straight into durationHours and durationMinutes.
                        // saveActivity and the cost preview below both read these states, so a
                        // change here recomputes the preview on the next recomposition.
                        DurationCard(
                            durationHours = durationHours,
                            durationMinutes = durationMinutes
                        )
                    }
// Hourly Rate
                    OutlinedTextField(
                        value = hourlyRate.value,
                        onValueChange = { if (it.all { c -> c.isDigit() }) hourlyRate.value = it },
                        label = { Text("Hourly Rate (₱) *") },
                        leadingIcon = {
                            Icon(
                                Icons.Default.AttachMoney,
                                contentDescription =
                                    null
                            )
                        },
                        modifier = Modifier.fillMaxWidth(),
                        keyboardOptions =
                            KeyboardOptions(
                                keyboardType =
                                    KeyboardType
                                        .Number
                            ),
                        singleLine = true
                    )
// Mark as Completed
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
                        elevation = CardDefaults.cardElevation(defaultElevation = Elevation.low)
                    ) {
                        // Toggling the box recomposes the form. It shows or hides the cost preview
                        // below, and for a new activity it switches the save label between Save &
                        // Complete and Save Activity.
                        MarkAsCompletedCard(
                            markAsCompleted = markAsCompleted
                        )
                    }
// Total Cost Preview
                    val totalMinutes =
                        (durationHours.value * 60) + durationMinutes.value
                    // The cost preview appears only for completed activities with a positive
                    // duration and a rate that parses.
                    if (markAsCompleted.value &&
                        totalMinutes > 0 &&
                        hourlyRate.value.toLongOrNull() != null
                    ) {
                        // hourlyRate holds digits only, so toLongOrNull gives null only for an
                        // empty or overlong entry. That case hides the preview instead of showing
                        // a wrong total.
                        val rate = hourlyRate.value.toLongOrNull()
                        // Excludes a rate of zero, matching the save validation.
                        if (rate != null && rate > 0) {
                            // Dividing by 60.0 keeps fractional hours. Example: 150 minutes is 2.5
                            // hours, and at a rate of 200 that gives a total of 500.0. Integer
                            // division would give 2 hours and a total of 400.
                            val hours = totalMinutes / 60.0
                            // A Long times a Double gives a Double, so the fraction is kept and
                            // passed unrounded to TotalCostCard, which does the formatting.
                            val totalCost = rate * hours
                            // secondaryContainer sets the preview apart from the surfaceVariant
                            // cards used for the duration and the checkbox.
                            Card(
                                modifier = Modifier.fillMaxWidth(),
                                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer),
                                elevation = CardDefaults.cardElevation(defaultElevation = Elevation.low)
                            ) {
                                TotalCostCard(
                                    totalCost = totalCost
                                )
                            }
                        }
                    }
// Error
                    showError.value?.let { error ->
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)
                        ) {
                            // Shown whenever showError holds a message, whether from the
                            // validation in saveActivity or from the update step that receives
                            // showError. Clearing it to null at the start of each save removes
                            // this card.
                            ErrorCard(
                                error = error
                            )
                        }
                    }
// Save Button
                    Button(
                        onClick = { saveActivity() },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = uiState.value !is ActivitiesUiState.Loading
                    ) {
                        // Receives the live states, so the button content follows loading, edit
                        // mode and the completed checkbox.
                        SaveButtonContent(uiState, existingActivity, markAsCompleted)
                    }
                }
            }
        }
    }
}

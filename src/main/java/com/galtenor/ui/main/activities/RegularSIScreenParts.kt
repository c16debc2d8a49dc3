/*
 * Holds the loader and the small composables behind the regular activity form. loadActivityData is
 * a suspend function that reads the user and an optional activity through their repositories. It
 * pushes each value out through its own callback, so the caller decides where the values live. The
 * composables take the same MutableStates the form class holds and write user changes straight
 * back into them. SaveButtonContent reads the view model's ui state to choose between a spinner
 * and a label.
 */
package com.galtenor.ui.main.activities

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galtenor.data.models.Activity
import com.galtenor.data.models.ActivityStatus
import com.galtenor.data.models.User
import com.galtenor.data.repository.ActivityRepository
import com.galtenor.data.repository.UserRepository
import com.galtenor.ui.theme.Spacing
import com.galtenor.utils.formatCurrency

/**
 * Loads the user (its regular hourly rate prefills the form) and, when [activityId] is given, the
 * activity to edit, whose own values then replace the prefill. Loading ends whatever the outcome.
 */
internal suspend fun loadActivityData(
    userRepository: UserRepository,
    userId: String,
    activityId: String?,
    activityRepository: ActivityRepository,
    onUserData: (User?) -> Unit,
    onHourlyRate: (String) -> Unit,
    onExistingActivity: (Activity?) -> Unit,
    onTitle: (String) -> Unit,
    onDescription: (String) -> Unit,
    onCategory: (String) -> Unit,
    onDurationHours: (Int) -> Unit,
    onDurationMinutes: (Int) -> Unit,
    onMarkAsCompleted: (Boolean) -> Unit,
    onIsLoading: (Boolean) -> Unit
) {
    // A failed getUser calls neither onUserData nor onHourlyRate, and loading still continues.
    // toLong drops any fraction, so a rate of 150.75 is shown as "150". A rate of 0 or less leaves
    // the field as the caller had it.
    userRepository.getUser(userId).onSuccess { user ->
        onUserData(user)
        // The rate field takes digits only, so the rate is shown as a whole number.
        user?.sisRates?.regularHourly?.takeIf { it > 0.0 }?.let { onHourlyRate(it.toLong().toString()) }
    }
    // Without an id, onExistingActivity is never called, so the form stays in create mode.
    if (activityId != null) {
        // A failed load or a null activity leaves the form holding only the user's prefill.
        activityRepository.getActivity(activityId).onSuccess { activity ->
            if (activity != null) {
                // Handing over the activity first is what switches saving to the update path,
                // because saveActivity treats a non-null existing activity as edit mode.
                onExistingActivity(activity)
                onTitle(activity.title)
                onDescription(activity.description)
                // A missing category shows as an empty field, which saveActivity turns back into
                // null through takeIf isNotBlank.
                onCategory(activity.category ?: "")
                // Duration is stored in minutes: 150 becomes 2 hours and 30 minutes.
                val minutes = activity.duration ?: 0L
                onDurationHours((minutes / 60).toInt())
                // The remainder keeps the minutes part between 0 and 59 for non-negative
                // durations.
                onDurationMinutes((minutes % 60).toInt())
                // targetAmount holds the hourly rate. A null amount keeps the user's rate from the
                // prefill, and a stored one replaces it with its whole-number part.
                activity.targetAmount?.let { onHourlyRate(it.toLong().toString()) }
                // Any other status leaves the box unticked, and saveActivity then keeps the stored
                // status unless the box is ticked again.
                onMarkAsCompleted(activity.status == ActivityStatus.COMPLETED)
            }
        }
    }
    // Reached after both lookups whether they succeeded or not. Setting false makes the form class
    // swap its spinner for the form.
    onIsLoading(false)
}

/**
 * Back arrow that only forwards taps to onNavigateBack and keeps no state of its own.
 */
@Composable
internal fun NavigationIcon(onNavigateBack: () -> Unit) {
    IconButton(onClick = onNavigateBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }
}

/**
 * The menu items of the category dropdown; picking one stores it and closes the menu.
 */
@Composable
internal fun CategoryDropdownItems(
    category: MutableState<String>,
    categories: List<String>,
    categoryExpanded: MutableState<Boolean>
) {
    // Items appear in list order, and an empty list gives an open menu with no items.
    categories.forEach { item ->
        DropdownMenuItem(
            text = { Text(item) },
            onClick = {
                category.value = item
                categoryExpanded.value = false
            }
        )
    }
}

/**
 * Body of the duration card. The picker gets both values and writes each change back to its own
 * state, so hours and minutes update independently.
 */
@Composable
internal fun DurationCard(
    durationHours: MutableState<Int>,
    durationMinutes: MutableState<Int>
) {
    Column(
        modifier = Modifier.padding(Spacing.md),
        verticalArrangement = Arrangement.spacedBy(Spacing.sm)
    ) {
        Text(
            text = "Time Duration *",
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold
        )
        DurationPicker(
            hours = durationHours.value,
            minutes = durationMinutes.value,
            onHoursChange = { durationHours.value = it },
            onMinutesChange = { durationMinutes.value = it },
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/**
 * Checkbox row bound to markAsCompleted. Only the box toggles the value, because neither the Row
 * nor the label is clickable.
 */
@Composable
internal fun MarkAsCompletedCard(markAsCompleted: MutableState<Boolean>) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(Spacing.sm),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Checkbox(
            checked = markAsCompleted.value,
            onCheckedChange = { markAsCompleted.value = it }
        )
        Text(
            text = "Mark as completed",
            style = MaterialTheme.typography.bodyLarge
        )
    }
}

/**
 * Shows the earnings preview; [totalCost] is the total (hours x hourly rate).
 */
@Composable
internal fun TotalCostCard(totalCost: Double) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(Spacing.md),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text("Total Cost", style = MaterialTheme.typography.titleMedium)
        // formatCurrency decides how the amount is shown. The value arrives unrounded from the
        // form's rate multiplied by fractional hours.
        Text(
            text = formatCurrency(totalCost),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Plain message text. The errorContainer card around it is supplied by the form.
 */
@Composable
internal fun ErrorCard(error: String) {
    Text(
        text = error,
        modifier = Modifier.padding(Spacing.md),
        color = MaterialTheme.colorScheme.onErrorContainer
    )
}

/**
 * A spinner while the view model is Loading, otherwise a label for creating or updating.
 */
@Composable
internal fun SaveButtonContent(
    uiState: State<ActivitiesUiState>,
    existingActivity: MutableState<Activity?>,
    markAsCompleted: MutableState<Boolean>
) {
    // Order matters here. Loading wins over both labels, and edit mode wins over the checkbox, so
    // editing a completed activity still reads Update Activity.
    when {
        // Sized to 24dp and drawn in onPrimary so it fits inside the button in place of the label
        // text.
        uiState.value is ActivitiesUiState.Loading -> CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = MaterialTheme.colorScheme.onPrimary
        )
        existingActivity.value != null -> Text("Update Activity")
        markAsCompleted.value -> Text("Save & Complete")
        else -> Text("Save Activity")
    }
}
